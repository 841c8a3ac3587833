/*
 * Runs a countdown inside a started service and broadcasts each step on the subclass's action,
 * with the text in a "value" extra. onStartCommand starts a count only when none is running, sets
 * the boolean preference to true, sends the first text and schedules tick on a Handler. tick
 * counts down once a second and reschedules itself until zero, then clears the flag, sends the
 * done text and stops the service. onDestroy removes pending ticks and clears the flag again, so
 * the flag returns to false even when the service is stopped early.
 */
package com.galleren.meeting.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galleren.meeting.app.util.PrefHelper;

/**
 * A button countdown: broadcasts the button text with "value" each second, then the done text.
 * The pref flag is true while it runs.
 */
public abstract class CountdownService extends Service {

	private final int seconds;
	private final String prefKey;
	private final String action;
	private int count;
	private boolean running = false;
	private Handler handler = new Handler();

	protected CountdownService(int seconds, String prefKey, String action) {
		this.seconds = seconds;
		this.prefKey = prefKey;
		this.action = action;
	}

	/** the button text while count seconds are left */
	protected abstract String tickText(int count);

	protected abstract String doneText();

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With seconds 3, the texts are tickText(3) at start, then tickText(2) and tickText(1)
			// one and two seconds later, and doneText at three seconds, so tickText never receives
			// 0.
			count--;
			if (count > 0) {
				send(tickText(count));
				handler.postDelayed(this, 1000);
			} else {
				PrefHelper.setBooleanValue(getApplicationContext(), prefKey, false);
				send(doneText());
				running = false;
				stopSelf();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start while counting is ignored, so the count is neither reset nor doubled.
		if (!running) {
			running = true;
			count = seconds;
			PrefHelper.setBooleanValue(getApplicationContext(), prefKey, true);
			send(tickText(count));
			handler.postDelayed(tick, 1000);
		}
		return START_NOT_STICKY;
	}

	private void send(String value) {
		Intent intent = new Intent(action);
		intent.putExtra("value", value);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		PrefHelper.setBooleanValue(getApplicationContext(), prefKey, false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
