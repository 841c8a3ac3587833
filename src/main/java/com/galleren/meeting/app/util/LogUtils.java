/*
 * Sends messages to the Android log under one tag, so all of the app's output can be filtered
 * together.
 */
package com.galleren.meeting.app.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
	private static final String TAG = "Meeting";

	public static void i(String msg) {
		// String.valueOf turns a null message into "null" instead of failing.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
