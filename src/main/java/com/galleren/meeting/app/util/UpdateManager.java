/*
 * Runs the version check on a background thread. post sends an empty form POST to queryAppVersion,
 * the JSON reply is checked and read, and compareVersion compares the result with the installed
 * versionName. All UI work goes back to the activity's UI thread through runOnUiThread.
 * onUpdateFound then notifies an UpdateFoundIntent.Handler activity and shows either the update
 * dialog or a toast. Any failure, from the network to a missing JSON key, ends in one catch that
 * logs it and, for a manual check, tells the user.
 */
package com.galleren.meeting.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.galleren.meeting.app.activity.AboutActivity;
import com.galleren.meeting.app.receiver.UpdateFoundIntent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the newest app version and compares it with the installed one. A manual
 * check (About) reports every outcome and offers the download; the check at start-up says something
 * only when a newer version exists.
 */
public class UpdateManager {

	/**
	 * Returns at once, and the result arrives later on the UI thread. isManual decides whether an
	 * up-to-date or failed check is reported.
	 */
	public void checkAppUpdate(final Activity activity, final boolean isManual) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The server base comes from the meeting.server system property when it is
					// set. The reply must be JSON with an integer result. 0 means success; any
					// other value is turned into an exception carrying the reason text.
					JSONObject reply = new JSONObject(post(System.getProperty("meeting.server", "http://meeting.example:80/meeting") + "/queryAppVersion"));
					if (reply.getInt("result") != 0) {
						throw new Exception(reply.optString("reason"));
					}
					// versionNumber and fileStoreName are required and throw if absent. fileName
					// and versionDescription fall back to empty text through optString.
					JSONObject entity = reply.getJSONObject("entity");
					final String versionNumber = entity.getString("versionNumber");
					final String fileName = entity.optString("fileName");
					final String fileStoreName = entity.getString("fileStoreName");
					final String versionDescription = entity.optString("versionDescription");
					PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					// Only a strictly higher server version counts as newer. For example, server
					// "1.2" against installed "1.2.0" gives 0, which is treated as up to date.
					final boolean isNewer = compareVersion(versionNumber, info.versionName) > 0;
					// Dialogs and toasts must be shown on the UI thread, so the result is handed
					// back there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isNewer) {
								onUpdateFound(activity, isManual, versionNumber, fileName, fileStoreName, versionDescription);
							} else if (isManual) {
								UIHelper.toastMessage(activity, "当前已是最新版本");
							}
						}
					});
				} catch (Exception e) {
					LogUtils.e("check app update error", e);
					// Apart from the log entry, a failed start-up check stays silent.
					if (isManual) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UIHelper.toastMessage(activity, "检查版本更新失败");
							}
						});
					}
				}
			}
		}).start();
	}

	private void onUpdateFound(final Activity activity, boolean isManual, final String versionNumber,
			final String fileName, final String fileStoreName, final String versionDescription) {
		// The background check can finish after the activity is closing; in that case nothing is
		// shown.
		if (activity.isFinishing()) {
			return;
		}
		// Any activity that implements the handler hears of the update, whatever the value of
		// isManual.
		if (activity instanceof UpdateFoundIntent.Handler) {
			((UpdateFoundIntent.Handler) activity).onUpdateFound(versionNumber, fileName, fileStoreName, versionDescription);
		}
		// Only a manual check from AboutActivity offers the download dialog. A manual check from
		// any other activity gets neither a dialog nor a toast.
		if (isManual && activity instanceof AboutActivity) {
			final AboutActivity about = (AboutActivity) activity;
			new AlertDialog.Builder(activity)
					.setTitle("发现新版本 " + versionNumber)
					.setMessage(versionDescription)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download dialog is shown on the UI thread, while downApk runs on
							// its own thread, away from the UI thread.
							about.showDownloadDialog();
							new Thread(new Runnable() {
								@Override
								public void run() {
									about.downApk(versionNumber, fileName, fileStoreName, versionDescription);
								}
							}).start();
						}
					})
					.setNegativeButton("以后再说", null)
					.show();
		} else if (!isManual) {
			UIHelper.toastMessage(activity, "发现新版本 " + versionNumber + "，可在“关于”中更新");
		}
	}

	/**
	 * Compares dotted version numbers part by part: "1.10" is newer than "1.9".
	 */
	static int compareVersion(String v1, String v2) {
		// A null version has no parts, so every part reads as 0 and null compares equal to "0".
		String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
		String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
		// Missing parts are padded with 0. For "1.2" against "1.2.1", the third part compares 0
		// with 1 and the result is -1.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	/**
	 * A part that is not a plain number, such as "3beta", counts as 0, so "1.3beta" compares equal
	 * to "1.0".
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String post(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Closing the output stream without writing to it sends an empty form body.
			conn.getOutputStream().close();
			// Any status other than 200 throws, and checkAppUpdate's catch handles it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// disconnect runs even when the status check or the read throws.
			conn.disconnect();
		}
	}
}
