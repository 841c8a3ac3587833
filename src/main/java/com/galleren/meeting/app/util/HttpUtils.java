/*
 * Fetches a URL with a plain GET and returns the body decoded as UTF-8. Every failure becomes an
 * empty string, so callers cannot tell an empty body from an error.
 */
package com.galleren.meeting.app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * GET 请求，返回响应文本；失败时返回空串
	 */
	public static String getJsonContent(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The call waits at most 5 s to connect and 15 s between reads, so a silent server
			// cannot block the caller without limit.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			// Any status other than 200, including redirects and 204, is treated as failure and
			// logged with its code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.e("get " + url + " : " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.e("get " + url + " error", e);
			return "";
		} finally {
			if (conn != null) {
				// The connection is disconnected on every path, including errors.
				conn.disconnect();
			}
		}
	}
}
