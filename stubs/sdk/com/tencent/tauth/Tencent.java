// Stand-in for the QQ connect SDK's tauth.Tencent: plays an installed QQ that takes every share, so
// shareToQzone answers the listener's onComplete at once (response {"ret":0}).
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
		}
		if (listener != null) {
			listener.onComplete(response);
		}
	}
}
