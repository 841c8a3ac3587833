/*
 * Displays the text passed in the "detail" intent extra and adds no behaviour of its own beyond
 * BaseActivity.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galleren.meeting.app.R;

public class PromotionDetailsActivity extends BaseActivity {

	private TextView detailTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_details_activity);
		detailTextView = (TextView) findViewById(R.id.promotion_detail);
		// Set directly from the intent; PromotionListActivity supplies it from the clicked
		// promotion's content.
		String detail = getIntent().getStringExtra("detail");
		detailTextView.setText(detail);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
