/*
 * Inflates R.layout.qr_code and adds nothing beyond BaseActivity.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;

import com.galleren.meeting.app.R;

public class QrCodeActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code);
	}

}
