// Stand-in for the WeChat SDK's openapi.IWXAPI (WXAPIFactory makes the one implementation).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
