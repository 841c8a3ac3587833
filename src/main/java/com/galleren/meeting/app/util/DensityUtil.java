/*
 * Converts a pixel size to density-independent pixels, rounding to the nearest whole number: 30px
 * at density 2.0 gives 15.5, which becomes 15.
 */
package com.galleren.meeting.app.util;

import android.content.Context;

public class DensityUtil {

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
