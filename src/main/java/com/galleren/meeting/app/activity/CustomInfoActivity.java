/*
 * Displays HTML passed in the url extra inside a ProgressWebView, or leaves a no-information text
 * when that extra is empty or missing. initView sets the web view to fit wide pages and allow
 * zooming. It then loads the markup against a fixed base URL, so relative links in the page
 * resolve against that server.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.view.ProgressWebView;

public class CustomInfoActivity extends BaseActivity {
	/**
	 * Holds page markup rather than an address, despite the extra's name; it is loaded as data.
	 */
	private String html;
	private TextView noLocalInfoText;
	private ProgressWebView localInfoText;
	private TextView top_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_info);
		html = getIntent().getStringExtra("url");
		initView();
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
	}

	public void initView() {
		noLocalInfoText = (TextView) findViewById(R.id.no_local_info_text);
		localInfoText = (ProgressWebView) findViewById(R.id.local_info_text);
		// 设置自适应大小
		WebSettings webSettings = localInfoText.getSettings();
		// A wide viewport combined with overview mode scales the page to the screen width on load,
		// and the zoom settings let the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Only non-empty markup switches the two views; otherwise their layout visibility stays as
		// it is.
		if (!TextUtils.isEmpty(html)) {
			noLocalInfoText.setVisibility(View.GONE);
			localInfoText.setVisibility(View.VISIBLE);
			// ".+?" stops at the first "</style>" and does not cross newlines. Each style block on
			// one line is replaced by a viewport tag; a multi-line block is kept.
			localInfoText.loadDataWithBaseURL(
					"http://meeting.example:80/meeting/",
					html
							.replaceAll(
									"<style.+?</style>",
									"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=5.0, user-scalable=yes\">"),
					"text/html", "utf-8", null);
		}
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
	}
}
