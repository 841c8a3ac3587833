/*
 * Supplies the two texts for the login dynamic-password countdown. CountdownService receives a
 * start count of 60, the PrefHelper flag key and LoginActivity's action, and calls tickText and
 * doneText.
 */
package com.galleren.meeting.app.service;

import com.galleren.meeting.app.activity.LoginActivity;
import com.galleren.meeting.app.util.Constants;

/**
 * Dynamic-password countdown: broadcasts the seconds left each second, then "获取动态密码".
 * Constants.PASSWORD_DATE is true while it runs.
 */
public class PassWordService extends CountdownService {

	public PassWordService() {
		super(60, Constants.PASSWORD_DATE, LoginActivity.ACTION);
	}

	@Override
	protected String tickText(int count) {
		// The bare number is shown, so a count of 42 gives "42".
		return String.valueOf(count);
	}

	@Override
	protected String doneText() {
		return "获取动态密码";
	}
}
