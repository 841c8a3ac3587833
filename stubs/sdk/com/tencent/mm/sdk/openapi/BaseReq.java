// Stand-in for the WeChat SDK's openapi.BaseReq: a request to WeChat, tagged by its transaction.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
