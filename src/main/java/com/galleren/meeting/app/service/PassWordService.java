package com.galleren.meeting.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galleren.meeting.app.activity.LoginActivity;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;

/**
 * Dynamic-password countdown: broadcasts the seconds left each second, then "获取动态密码".
 * Constants.PASSWORD_DATE is true while it runs.
 */
public class PassWordService extends Service {

	private int count = 60;
	private boolean running = false;
	private Handler handler = new Handler();

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			count--;
			if (count > 0) {
				send(String.valueOf(count));
				handler.postDelayed(this, 1000);
			} else {
				PrefHelper.setBooleanValue(getApplicationContext(), Constants.PASSWORD_DATE, false);
				send("获取动态密码");
				running = false;
				stopSelf();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			count = 60;
			PrefHelper.setBooleanValue(getApplicationContext(), Constants.PASSWORD_DATE, true);
			send(String.valueOf(count));
			handler.postDelayed(tick, 1000);
		}
		return START_NOT_STICKY;
	}

	private void send(String value) {
		Intent intent = new Intent(LoginActivity.ACTION);
		intent.putExtra("value", value);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		PrefHelper.setBooleanValue(getApplicationContext(), Constants.PASSWORD_DATE, false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
