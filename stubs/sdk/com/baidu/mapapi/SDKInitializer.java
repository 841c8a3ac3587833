// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is served by no registry): nothing to load, so
// initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
