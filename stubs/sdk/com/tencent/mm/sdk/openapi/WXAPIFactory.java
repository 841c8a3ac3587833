// Stand-in for the WeChat SDK's openapi.WXAPIFactory: the IWXAPI it makes plays an installed WeChat client
// that supports timeline shares (API level 0x21020001), takes every request (sendReq answers true) and
// keeps the last one, which getLastReq returns.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	private static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}

	public static BaseReq getLastReq() {
		return lastReq;
	}
}
