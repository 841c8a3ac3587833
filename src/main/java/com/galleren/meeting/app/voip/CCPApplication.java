/*
 * Stores itself statically in onCreate so that code without a Context can reach it; getInstance
 * returns null before then.
 */
package com.galleren.meeting.app.voip;

import android.app.Application;

/**
 * 应用
 */
public class CCPApplication extends Application {

	private static CCPApplication instance;

	public static CCPApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
