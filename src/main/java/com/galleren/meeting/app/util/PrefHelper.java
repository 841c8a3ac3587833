/*
 * Reads and writes single string, int and boolean settings, all in the one private preferences
 * file "meeting_setting", so a key written by a setter is read back by the matching getter.
 */
package com.galleren.meeting.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {

	public static String getStringValue(Context context, String prefKey) {
		SharedPreferences preferences = context.getSharedPreferences(
				"meeting_setting", Context.MODE_PRIVATE);
		// Missing keys give defaults: the getters return "", 0 and false, so a stored empty
		// string, zero or false cannot be told apart from an absent key.
		return preferences.getString(prefKey, "");
	}

	public static int getIntValue(Context context, String prefKey) {
		SharedPreferences preferences = context.getSharedPreferences(
				"meeting_setting", Context.MODE_PRIVATE);
		return preferences.getInt(prefKey, 0);
	}

	public static boolean getBooleanValue(Context context, String prefKey) {
		SharedPreferences preferences = context.getSharedPreferences(
				"meeting_setting", Context.MODE_PRIVATE);
		return preferences.getBoolean(prefKey, false);
	}

	public static void setStringValue(Context context, String prefKey,
			String prefVal) {
		SharedPreferences preferences = context.getSharedPreferences(
				"meeting_setting", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		preferences.edit().putString(prefKey, prefVal).commit();
	}

	public static void setIntValue(Context context, String prefKey, int prefVal) {
		SharedPreferences preferences = context.getSharedPreferences(
				"meeting_setting", Context.MODE_PRIVATE);
		preferences.edit().putInt(prefKey, prefVal).commit();
	}

	public static void setBooleanValue(Context context, String prefKey,
			boolean prefVal) {
		SharedPreferences preferences = context.getSharedPreferences(
				"meeting_setting", Context.MODE_PRIVATE);
		preferences.edit().putBoolean(prefKey, prefVal).commit();
	}

}
