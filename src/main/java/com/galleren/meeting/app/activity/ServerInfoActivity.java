/*
 * Shows the static server_info layout, the terms-of-service page, with no other logic.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;

import com.galleren.meeting.app.R;

/**
 * 服务条款
 */
public class ServerInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_info);
	}
}
