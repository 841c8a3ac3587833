/*
 * Supplies the texts for the SMS-code countdown. CountdownService receives a start count of 30,
 * the VALIDATE flag key and RegisterActivity's action.
 */
package com.galleren.meeting.app.service;

import com.galleren.meeting.app.activity.RegisterActivity;
import com.galleren.meeting.app.util.Constants;

/**
 * SMS-code countdown for register and forgotten password: broadcasts the button text each second,
 * then "重新获取". Constants.VALIDATE is true while it runs.
 */
public class ValidateService extends CountdownService {

	public ValidateService() {
		super(30, Constants.VALIDATE, RegisterActivity.ACTION);
	}

	@Override
	protected String tickText(int count) {
		// For example, a count of 12 gives "12秒后重新获取".
		return count + "秒后重新获取";
	}

	@Override
	protected String doneText() {
		return "重新获取";
	}
}
