/*
 * Shared test setup for running the app against a local replacement server under Robolectric.
 * server starts the server once and points the three server properties at it. bindMessageService
 * makes the app's bindService reach a real MessageService. await, tapModule and waitFor drive the
 * main looper until an answer arrives. Device plays a second phone, talking to the same server
 * over plain HTTP with its own cookies.
 */
package com.galleren.meeting.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.galleren.meeting.app.activity.MeetingAllInfoActivity;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.server.MeetingServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part shared by the tests and the start: the replacement server (stubs/server) once per
 * JVM on 127.0.0.1, the settings meeting.server / update.server / weather.server pointing at it, and
 * bindService reaching a real MessageService.
 */
public class TestHost {

	public static final String SERVICE_ACTION = "com.galleren.meeting.app.service.MessageService";

	private static MeetingServer server;

	/**
	 * Starts the server on first use and points the settings at it (each time: a test class in another
	 * Robolectric sandbox has its own TestHost and server).
	 */
	public static synchronized MeetingServer server() {
		if (server == null) {
			try {
				// A failed start is wrapped in IllegalStateException and leaves server null, so
				// the next call tries again.
				server = MeetingServer.start();
			} catch (Exception e) {
				throw new IllegalStateException("replacement server did not start", e);
			}
		}
		System.setProperty("meeting.server", server.url());
		System.setProperty("update.server", server.url());
		System.setProperty("weather.server", server.url());
		return server;
	}

	/** A created MessageService that the app's bindService (action + package) now reaches. */
	public static ServiceController<MessageService> bindMessageService() {
		// Called first so that the server properties are in place before the service is created.
		server();
		ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		// as on a phone: unbindService does not call onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		Intent intent = new Intent(SERVICE_ACTION).setPackage(app.getPackageName());
		// The app's bind intent, action plus package, now yields the binder returned by this
		// service's onBind.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, MessageService.class), controller.get().onBind(intent));
		return controller;
	}

	/** Makes one service call and waits for its answer on the main looper. */
	public static GeneralResult await(Consumer<IResponseListener> call) {
		// A one-slot array is used because a lambda cannot assign a local variable; the listener's
		// answer lands there.
		final GeneralResult[] box = new GeneralResult[1];
		call.accept(gr -> box[0] = gr);
		// Allows fifteen seconds of looper time; a missing answer becomes an AssertionError rather
		// than a null result.
		if (!waitFor(() -> box[0] != null, 15000)) {
			throw new AssertionError("no answer");
		}
		return box[0];
	}

	/**
	 * Opens the detail screen of a meeting that the service has stored, as the meeting list does, and
	 * taps its module tile named name; answers what the tap starts.
	 */
	public static Intent tapModule(int meetingId, boolean isBelong, String name) {
		// setup runs the activity through create, start and resume, so the screen is visible and
		// can load its tiles.
		ActivityController<MeetingAllInfoActivity> c = Robolectric.buildActivity(MeetingAllInfoActivity.class,
				new Intent().putExtra("meetingId", meetingId).putExtra("isBelong", isBelong)).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.meeting_all_info_list);
		int[] tile = { -1 };
		// The grid may fill in later, so the tiles are rescanned on every looper pass. When
		// several tiles share the name, the last index wins: tiles "A", "B" with name "B" give 1.
		waitFor(() -> {
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.ItemText);
				tile[0] = name.equals(text.getText().toString()) ? i : tile[0];
			}
			return tile[0] >= 0;
		}, 10000);
		if (tile[0] < 0) {
			throw new AssertionError("no tile " + name);
		}
		grid.performItemClick(grid.getAdapter().getView(tile[0], null, grid), tile[0], tile[0]);
		Intent started = shadowOf(c.get()).getNextStartedActivity();
		c.pause().stop().destroy();
		return started;
	}

	/** Runs the main looper until cond holds; false after about timeoutMs. */
	public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		// waited counts only the 10 ms sleeps, so a 100 ms timeout allows eleven checks. The
		// condition is checked once even with a timeout of 0, and time spent idling is not
		// counted.
		for (long waited = 0; ; waited += 10) {
			// Runs every task queued on the main looper before each check, so callbacks posted
			// there can change the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (waited >= timeoutMs) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Another phone: a plain HTTP client of the server with its own cookies. */
	public static class Device {
		/**
		 * Holds cookie names in first-seen order; a later Set-Cookie with the same name replaces
		 * the value in place.
		 */
		private final Map<String, String> cookies = new LinkedHashMap<String, String>();

		/** POST method with form fields name, value, ...; answers the reply JSON */
		public JSONObject call(String method, String... nameValues) throws Exception {
			StringBuilder form = new StringBuilder();
			// Reads pairs two at a time and drops a trailing name that has no value. Values are
			// URL-encoded but names are not, so "phone", "139 0" gives phone=139+0.
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				form.append(form.length() > 0 ? "&" : "").append(nameValues[i]).append('=')
						.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(server().url() + "/" + method).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				cookie.append(cookie.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
			}
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie.toString());
			}
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			// Reading the headers waits for the response. Each Set-Cookie keeps only its leading
			// name=value part, so "sid=ab; Path=/" stores sid as ab.
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase("Set-Cookie")) {
					for (String c : e.getValue()) {
						String pair = c.split(";", 2)[0];
						cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
				}
			}
			// For an HTTP error status, getInputStream throws IOException, and the caller receives
			// it as a thrown exception rather than a JSON reply.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		}

		/** logs in as the app does: authenticateUser, and forceLogon when the account is online elsewhere */
		public JSONObject login(String phone, String password) throws Exception {
			JSONObject r = call("authenticateUser", "phone", phone, "password", password);
			// Only the ONLINE_ELSEWHERE result retries with forceLogon; any other result is
			// returned as it is, for the caller to check.
			if (r.getInt("result") == MeetingServer.ONLINE_ELSEWHERE) {
				r = call("forceLogon", "phone", phone, "password", password);
			}
			return r;
		}
	}
}
