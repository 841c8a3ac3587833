// Stand-in for the WeChat SDK's openapi.WXWebpageObject: a shared web page, by its URL.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
