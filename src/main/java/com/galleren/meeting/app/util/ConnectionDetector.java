/*
 * Reports whether the device has a connected network. One shared instance is created on the first
 * getInstance call.
 */
package com.galleren.meeting.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

	private static ConnectionDetector instance;

	private Context context;

	private ConnectionDetector(Context context) {
		// The singleton keeps the application context rather than the caller's, so it does not
		// hold on to the activity that created it.
		this.context = context.getApplicationContext();
	}

	public static synchronized ConnectionDetector getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionDetector(context);
		}
		return instance;
	}

	public boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and so false. A network that is present but still
		// connecting also gives false.
		return info != null && info.isConnected();
	}
}
