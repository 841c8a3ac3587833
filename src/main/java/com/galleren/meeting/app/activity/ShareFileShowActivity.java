/*
 * Shows a seating or table chart in a WebView, with JavaScript, zoom controls and overview-width
 * layout enabled. The page comes from the server base plus the relative url from the intent.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galleren.meeting.app.R;

/**
 * 座次图、桌位图显示，url 为相对服务器地址的预览页
 */
public class ShareFileShowActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_file_show);
		webView = (WebView) findViewById(R.id.share_file_show_web);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			// The base comes from the meeting.server system property, with a built-in default when
			// it is not set. With no url extra, the page stays blank.
			webView.loadUrl(System.getProperty("meeting.server", "http://meeting.example:80/meeting") + "/" + url);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity goes.
		webView.destroy();
		super.onDestroy();
	}
}
