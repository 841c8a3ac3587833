/*
 * Hosts a full-screen WebView that loads the "url" intent extra and shows progress, title, loading
 * and error states around it. Each load clears WebView cookies, installs the cookies supplied by
 * MyCookieManager for that URL, and appends a fresh random_str parameter. Link clicks are routed
 * back through the same random parameter step, so currentUrl always tracks the last page asked
 * for. Titles are cached per URL with random_str stripped. When the activity is destroyed, a
 * background thread copies the WebView cookies for currentUrl back to MyCookieManager and then
 * clears them.
 */
package com.galleren.meeting.app.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.util.ConnectionDetector;
import com.galleren.meeting.app.util.LogUtils;
import com.galleren.meeting.app.util.MyCookieManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MyBrowerActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private static final int MSG_WHAT_LOADING_PROGRESS = 1;
	private ProgressBar loadingHorizontalProgressbar;
	private TextView webTitleView;
	private View topHorizontalLine;
	private Button topBackBtn;

	/* cache */
	private static final String WEB_CACHE_DIRNAME = "/webcache";

	/**
	 * Shown as the title whenever isError is set, by both onReceivedTitle and showError, so a
	 * failed page's own title never replaces it.
	 */
	private static final String ERROR_Title = "出错了";

	// 刚开始没数据的时候显示
	private TextView loadingText;
	// 网络交互中出现错误时显示
	private TextView errorText;

	// 页面刷新按钮
	private Button refreshBtn;

	// 顶端加载进度
	private ProgressBar loadingProgress;

	// 当前的链接
	private String currentUrl;

	private View headerBar;

	private ConnectionDetector CD;

	public Context context;
	public Resources res;

	/**
	 * The two states accepted by progressSwitch; any other value falls through the switch and
	 * changes nothing.
	 */
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;

	// 请求时是否出错
	private boolean isError = false;

	/**
	 * 去掉随机参数后的 URL 与页面标题的对应关系
	 */
	private Map<String, String> urlTitleMap = new HashMap<String, String>();

	/**
	 * Read from the intent in onCreate and used only to hide the header bar in initView.
	 */
	private boolean isFullScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		res = getResources();
		setContentView(R.layout.activity_mybrower);
		// May be null when the intent carries no "url" extra; loadPage then shows the loading text
		// but loads nothing.
		currentUrl = this.getIntent().getStringExtra("url");
		isFullScreen = getIntent().getBooleanExtra("isFullScreen", false);
		CD = ConnectionDetector.getInstance(context);

		initView();
		loadPage();
	}

	private void initView() {
		headerBar = findViewById(R.id.head_bar);
		if(isFullScreen){
			headerBar.setVisibility(View.GONE);
		}
		topHorizontalLine = findViewById(R.id.head_horizontal_line);
		loadingHorizontalProgressbar = (ProgressBar) findViewById(R.id.progressbar_loading_horizontal);
		loadingProgress = (ProgressBar) findViewById(R.id.head_bar_progress);
		mWebView = (WebView) findViewById(R.id.webView);
		webTitleView = (TextView) findViewById(R.id.head_bar_title);
		webTitleView.setText("正在加载中..");
		loadingText = (TextView) findViewById(R.id.text_loading);
		errorText = (TextView) findViewById(R.id.text_error);
		errorText.setOnClickListener(this);
		topBackBtn = (Button) findViewById(R.id.topbak);
		topBackBtn.setOnClickListener(this);
		
		
		refreshBtn = (Button) findViewById(R.id.btn_refresh);
		refreshBtn.setOnClickListener(this);
		
		
		mWebView.getSettings().setJavaScriptEnabled(true);

		/**
		 * WebView scrolling bar
		 */
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.requestFocus();

		/**
		 * 缓存设置[HTTP cache]
		 */
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		/**
		 * LocalStorage 缓存设置[添加对 Web 存储 API 的支持]
		 */
		mWebView.getSettings().setDomStorageEnabled(true);

		/**
		 * WebViewDatabase 缓存设置
		 */
		mWebView.getSettings().setDatabaseEnabled(true);

		/**
		 * Zoom 控制支持
		 */
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);

		// clearWebViewCache deletes this same directory, so both places must build the path from
		// getFilesDir() and WEB_CACHE_DIRNAME.
		String appCachePath = getFilesDir().getAbsolutePath() + WEB_CACHE_DIRNAME;
		// 设置缓存路径
		mWebView.getSettings().setAppCachePath(appCachePath);
		// 设置是否允许缓存
		mWebView.getSettings().setAppCacheEnabled(true);

		WebChromeClient chrome = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (isError) {
					setTitle(ERROR_Title);
				} else {
					// Titles are stored under the URL with random_str removed, so a later visit to
					// the same page can reuse the first title it received.
					if (!urlTitleMap.containsKey(view.getUrl())) {
						urlTitleMap.put(removeRandom(view.getUrl()), title);
						setTitle(title);
					} else {
						setTitle(urlTitleMap.get(removeRandom(view.getUrl())));
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts become short toasts, and confirm() is called at once so the page's script
				// continues without waiting on a dialog.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress (0–100) travels to mHandler as arg1, and the handler applies it to the
				// horizontal bar.
				Message msg = new Message();
				msg.what = MSG_WHAT_LOADING_PROGRESS;
				msg.arg1 = newProgress;
				mHandler.sendMessage(msg);
				super.onProgressChanged(view, newProgress);
			}

		};

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(chrome);

	}

	public void loadPage() {
		mWebView.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
		// Clearing first means the WebView carries only the cookies that syncCookies installs, not
		// ones left from an earlier session.
		clearCookies();
		if (currentUrl != null) {
			// Each call appends a new random_str, so reloading the same page still requests a
			// distinct URL.
			currentUrl = addRandom(currentUrl);
			syncCookies(currentUrl);
			mWebView.loadUrl(currentUrl);
		}
	}

	/**
	 * 在 url 后追加随机字符串参数
	 * 
	 * @param _url
	 * @return
	 */
	private String addRandom(String _url) {

		LogUtils.i("before addRandom--->" + _url);
		StringBuffer urlBuf = new StringBuffer(_url);
		// The separator depends on whether a query already exists: "a/b" becomes
		// "a/b?random_str=…" and "a/b?x=1" becomes "a/b?x=1&random_str=…".
		if (urlBuf.indexOf("?") < 0) {
			urlBuf.append('?');
		} else {
			urlBuf.append('&');
		}

		urlBuf.append("random_str=").append(UUID.randomUUID().toString());
		LogUtils.i("after addRandom--->" + urlBuf.toString());
		return urlBuf.toString();
	}

	/**
	 * 删除访问不需要的随机字符串参数
	 * 
	 * @param _url
	 * @return
	 */
	private String removeRandom(String _url) {
		LogUtils.i("before removeRandom--->" + _url);
		int randomIndex = _url.indexOf("random_str");
		if (randomIndex > 0)
			_url = _url.substring(0, randomIndex - 1);
		LogUtils.i("after removeRandom--->" + _url);
		return _url;
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String _url) {
			// Returning true stops the WebView from navigating by itself. A non-tel link is loaded
			// again with its own random_str and becomes currentUrl, while a tel link is consumed
			// without loading anything.
			if (!_url.startsWith("tel")) {
				currentUrl = addRandom(_url);
				view.loadUrl(currentUrl);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressSwitch(DATA_LOAD_ING);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After the page finishes, the cached title for this page, if there is one, overrides
			// whatever the title view currently shows.
			if (urlTitleMap.containsKey(view.getUrl())) {
				setTitle(urlTitleMap.get(removeRandom(url)));
			}
			progressSwitch(DATA_LOAD_COMPLETE);
			loadingText.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// isError stays true until retry() resets it, so progressSwitch and onReceivedTitle
			// keep the error state through the rest of this load.
			isError = true;
			showError("…(⊙_⊙;)…　出错啦 ");
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	}

	private void retry() {
		// The flag must be cleared before reload so the next DATA_LOAD_COMPLETE shows the WebView
		// again and hides the error text that showError left visible.
		isError = false;
		loadingText.setVisibility(View.VISIBLE);
		mWebView.reload();
	}

	public void setTitle(String title) {
		webTitleView.setText(title);
	}

	/**
	 * Created on the thread that builds the activity, so progress messages posted from
	 * onProgressChanged update the bar on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_LOADING_PROGRESS:
				int newProgress = msg.arg1;
				loadingHorizontalProgressbar.setProgress(newProgress);
				break;
			default:
				break;
			}
		}
	};

	private void showError(String errorMsg) {
		setTitle(ERROR_Title);
		// When ConnectionDetector reports no internet, a fixed network message replaces errorMsg.
		// In both cases the text ends with a tap-to-retry hint that matches the text_error click
		// handler.
		if (!CD.isConnectedToInternet()) {
			errorText.setText("…(⊙_⊙;)…　网络连接异常，请检查网络设置\n\n点击屏幕可重试。");
		} else {
			errorText.setText(errorMsg + "\n\n点击屏幕可重试。");
		}
		errorText.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
	}

	private void progressSwitch(int type) {
		switch (type) {
		case DATA_LOAD_ING:
			loadingHorizontalProgressbar.setProgress(0);
			loadingHorizontalProgressbar.setVisibility(View.VISIBLE);
			topHorizontalLine.setVisibility(View.GONE);
			break;
		case DATA_LOAD_COMPLETE:
			// After a failure the error text stays visible and the WebView stays hidden. Only the
			// progress bar and the divider line are switched back.
			if (!isError) {
				mWebView.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
			}
			loadingHorizontalProgressbar.setVisibility(View.GONE);
			topHorizontalLine.setVisibility(View.VISIBLE);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void clearWebViewCache() {
		try {
			// Each deletion is wrapped so that a failure on either database name is silently
			// ignored, and the directory cleanup below still runs.
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
		}
		File appCacheDir = new File(getFilesDir().getAbsolutePath() + WEB_CACHE_DIRNAME);
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存 缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	private void clearCookies() {
		// createInstance must precede CookieSyncManager.getInstance().sync(). The same pair is
		// repeated in syncCookies.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		CookieSyncManager.getInstance().sync();
	}

	private void syncCookies(String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Every string from MyCookieManager is set against the exact URL being loaded, including
		// its random_str.
		List<String> cookies = MyCookieManager.getCookiesForWebView();
		for (String cookieStr : cookies) {
			cookieManager.setCookie(url, cookieStr);
		}
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. Only when there is no earlier page does it finish
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbak:
			// The header back button mirrors the hardware back key: it goes back in the WebView
			// history, or finishes the activity when there is none.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.btn_refresh:
			// 重新载入本页面
			mWebView.reload();
			break;
		case R.id.text_error:
			retry();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy() on its own thread. Any exception, such as getCookie
		// returning null when no cookies are stored, ends it silently, and then clearCookies is
		// skipped.
		final Thread mExitAppThread = new Thread() {
			@Override
			public void run() {
				try {
					CookieManager cookieManager = CookieManager.getInstance();

					String cookieArray[] = cookieManager.getCookie(currentUrl).split(";");
					if (cookieArray != null) {

						Map<String, String> idMap = new HashMap<String, String>();

						for (int i = 0; i < cookieArray.length; i++) {
							// A header such as "sid=abc; lang=zh" becomes {sid=abc, lang=zh}.
							// Pieces without '=' are skipped, and a value containing '=' keeps
							// only the part before the second '='.
							String[] cookieKeyValueArray = cookieArray[i].split("=");
							if (cookieKeyValueArray.length < 2)
								continue;

							String cookieKey = cookieKeyValueArray[0].trim();
							String cookieValue = cookieKeyValueArray[1].trim();

							idMap.put(cookieKey, cookieValue);
						}

						// 同步webview cookie
						MyCookieManager.syncWebViewCookie(idMap);
						// 清除cookies
						clearCookies();

					}
				} catch (Exception e) {
				}
			};
		};

		mExitAppThread.start();
	}

	public void deleteFile(File file) {
		try {
			// Directories are emptied recursively before their own delete, because File.delete
			// only removes an empty directory. Any exception, such as listFiles returning null, is
			// swallowed.
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						this.deleteFile(files[i]);
					}
				}
				file.delete();
			}
		} catch (Exception e) {
		}

	}
}
