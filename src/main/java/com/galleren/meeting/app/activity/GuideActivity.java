/*
 * Shows the activity_guide layout and closes as soon as the guide_layout view is tapped, which
 * returns to the screen underneath.
 */
package com.galleren.meeting.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galleren.meeting.app.R;

/**
 * First-run guide over the main screen: how to reach the menu. Any tap closes it.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing is the only exit this screen offers besides the Back key.
				finish();
			}
		});
	}
}
