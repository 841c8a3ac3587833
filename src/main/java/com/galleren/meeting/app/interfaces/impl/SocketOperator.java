/*
 * Performs all HTTP exchanges with the meeting server. Requests are POSTs to server/methodName
 * with a URL-encoded form, and open adds stored cookies. readResult saves any Set-Cookie values
 * and turns the JSON reply into a GeneralResult whose entity is the raw JSON value. Failures
 * become GeneralResult codes (-1 for network or HTTP errors, -2 for parse errors) instead of
 * exceptions. Downloads are cached in the external download directory, and a file already present
 * there is returned without a request. The city queries call their listener synchronously, with
 * the entity converted to a list of CityVo.
 */
package com.galleren.meeting.app.interfaces.impl;

import android.os.Environment;

import com.galleren.meeting.app.interfaces.IDownloadProgressListener;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.ISocketOperator;
import com.galleren.meeting.app.interfaces.IUploadProgressListener;
import com.galleren.meeting.app.util.LogUtils;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.vo.CityVo;
import com.galleren.meeting.app.vo.GeneralResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 与服务器的 http 通讯：每个请求 POST 到 服务器/方法名，表单参数，带上 MyCookieManager 的 cookie
 */
public class SocketOperator implements ISocketOperator {

	private static final String DEFAULT_SERVER = "http://meeting.example:80/meeting";

	/**
	 * These URLs are computed once, when the class loads, so later changes to the property do not
	 * affect them. Requests built through open read the property again on every call.
	 */
	public static final String DOWNLOAD_URL = server() + "/download";
	public static final String BUSSINESS_URL = server() + "/business";
	public static final String ACCOUNT_URL = server() + "/account";
	public static final String SWITCH_IDENTIFY = server() + "/switchIdentity";
	public static final String MEETING_MODULE = server() + "/meetingModule";

	/** 设置 meeting.server，每次请求时读取 */
	private static String server() {
		return System.getProperty("meeting.server", DEFAULT_SERVER);
	}

	/** 下载目录，文件以存储名保存 */
	private static File getDownloadDir() {
		return new File(Environment.getExternalStorageDirectory(), "jshb/meeting_download");
	}

	/**
	 * @param url 方法名?表单参数（已编码），或完整地址
	 */
	@Override
	public GeneralResult sendHttpRequest(String url) {
		// For example, "queryCityByKeyword?keyword=abc" becomes the target "queryCityByKeyword"
		// and the form body "keyword=abc". A URL without '?' is sent with an empty body.
		String target = url;
		String form = "";
		int q = url.indexOf('?');
		if (q >= 0) {
			target = url.substring(0, q);
			form = url.substring(q + 1);
		}
		HttpURLConnection conn = null;
		try {
			conn = open(target);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] data = form.getBytes("UTF-8");
			// The length is the number of encoded bytes, not characters, so multibyte UTF-8 text
			// is counted correctly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			return readResult(conn);
		} catch (Exception e) {
			LogUtils.e("request " + target + " error", e);
			// Every failure, including a connect timeout or a bad URL, comes back as result -1
			// with a user-facing message.
			return new GeneralResult(-1, "网络连接失败,请检查网络");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public GeneralResult uploadFile(InputStream stream, IUploadProgressListener pl, String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The total size of the stream is unknown in advance, so the body is sent in chunks of
			// 8192 bytes.
			conn.setChunkedStreamingMode(8192);
			OutputStream os = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			int total = 0;
			// read returns -1 at the end of the stream, and that ends the loop. The progress
			// listener receives the running byte total, for example 8192, then 16384, and so on.
			while ((n = stream.read(buf)) > 0) {
				os.write(buf, 0, n);
				total += n;
				if (pl != null) {
					pl.onProgress(total);
				}
			}
			os.close();
			stream.close();
			return readResult(conn);
		} catch (Exception e) {
			LogUtils.e("upload " + url + " error", e);
			return new GeneralResult(-1, "上传失败,请检查网络");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @param url 文件存储名（或完整地址）
	 * @param fileName 本地文件名，为空时用存储名
	 */
	@Override
	public void downloadFile(String url, IDownloadProgressListener pl, IDownloadedListener dl, String fileName) {
		File result = null;
		HttpURLConnection conn = null;
		try {
			File dir = getDownloadDir();
			dir.mkdirs();
			// Without a local name, the last path segment of url is used, so "a/b/c.jpg" is saved
			// as "c.jpg" and a bare store name is used as it is.
			File file = new File(dir, fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1));
			// The canonical path must stay inside the download directory, so a name such as "../x"
			// is rejected before anything is written.
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				throw new IOException("bad file name " + file);
			}
			// An existing file counts as already downloaded and is returned without contacting the
			// server.
			if (!file.exists()) {
				// A bare store name is fetched as server/download?downloadFileName=<encoded name>.
				// A value containing "://" is used as the full address.
				String address = url.contains("://") ? url : server() + "/download?downloadFileName=" + encode(url);
				conn = (HttpURLConnection) new URL(address).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("download " + address + " : " + conn.getResponseCode());
				}
				// getContentLength returns -1 when the server sends no length, and that value is
				// passed unchanged to the progress listener as the total.
				int length = conn.getContentLength();
				// Writing to a temporary file named with the thread id keeps concurrent downloads
				// of the same file apart. The rename makes the target appear only once it is
				// complete, so the exists check never sees a partial file.
				File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				int count = 0;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					count += n;
					if (pl != null) {
						pl.onProgress(count, length);
					}
				}
				out.close();
				in.close();
				if (!tmp.renameTo(file)) {
					throw new IOException("rename " + tmp);
				}
			}
			// result stays null on any failure, and dl is called exactly once either way.
			result = file;
		} catch (Exception e) {
			LogUtils.e("download " + url + " error", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (dl != null) {
			dl.onReady(result);
		}
	}

	@Override
	public void queryCityByLatLng(String lat, String lon, IResponseListener sl) {
		sl.onResponse(cities(sendHttpRequest("queryCityByLatLng?lat=" + encode(lat) + "&lng=" + encode(lon))));
	}

	@Override
	public void queryCityByKeyword(String keyword, IResponseListener ssl) {
		ssl.onResponse(cities(sendHttpRequest("queryCityByKeyword?keyword=" + encode(keyword))));
	}

	private GeneralResult cities(GeneralResult gr) {
		// Only a successful result has its JSON array entity converted. Any cast or parse error
		// replaces the whole result with -2.
		if (gr.getResult() == 0) {
			try {
				JSONArray array = (JSONArray) gr.getEntity();
				List<CityVo> list = new ArrayList<CityVo>();
				for (int i = 0; i < array.length(); i++) {
					list.add(new CityVo().parseJson(array.getJSONObject(i)));
				}
				gr.setEntity(list);
			} catch (Exception e) {
				LogUtils.e("city parse error", e);
				return new GeneralResult(-2, "数据解析失败");
			}
		}
		return gr;
	}

	private static String encode(String s) {
		try {
			// A null value is encoded as an empty string, so the parameter is still sent, with no
			// value.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private HttpURLConnection open(String target) throws IOException {
		URL u = new URL(target.contains("://") ? target : server() + "/" + target);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		conn.setUseCaches(false);
		String cookie = MyCookieManager.getCookieStr();
		// The Cookie header is added only when cookies are stored. The values come from those that
		// readResult saved from earlier replies.
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/** 保存 Set-Cookie，解析 {"result","reason","entity"} */
	private GeneralResult readResult(HttpURLConnection conn) throws IOException {
		// getResponseCode completes the exchange, and cookies are saved before the status check,
		// so even an error reply can set cookies.
		int code = conn.getResponseCode();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (e.getKey() != null && e.getKey().equalsIgnoreCase("Set-Cookie")) {
				for (String c : e.getValue()) {
					// For "a=b; Path=/" the pair is "a=b", stored as name "a" and value "b". An
					// entry with no name before '=' is skipped.
					String pair = c.split(";", 2)[0];
					int eq = pair.indexOf('=');
					if (eq > 0) {
						MyCookieManager.addCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}
		if (code != HttpURLConnection.HTTP_OK) {
			return new GeneralResult(-1, "服务器错误(" + code + ")");
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		String text = out.toString("UTF-8");
		// The result starts as -2 in case parseJson cannot read the text. The entity is then
		// replaced by the raw JSON value, with JSON null mapped to null. If the text is not a JSON
		// object, the entity set by parseJson is kept.
		GeneralResult gr = new GeneralResult(-2, "数据解析失败").parseJson(text);
		try {
			Object entity = new JSONObject(text).opt("entity");
			gr.setEntity(entity == JSONObject.NULL ? null : entity);
		} catch (Exception e) {
		}
		return gr;
	}
}
