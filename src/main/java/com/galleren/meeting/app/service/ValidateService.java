package com.galleren.meeting.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galleren.meeting.app.activity.RegisterActivity;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;

/**
 * SMS-code countdown for register and forgotten password: broadcasts the button text each second,
 * then "重新获取". Constants.VALIDATE is true while it runs.
 */
public class ValidateService extends Service {

	private int count = 30;
	private boolean running = false;
	private Handler handler = new Handler();

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			count--;
			if (count > 0) {
				send(count + "秒后重新获取");
				handler.postDelayed(this, 1000);
			} else {
				PrefHelper.setBooleanValue(getApplicationContext(), Constants.VALIDATE, false);
				send("重新获取");
				running = false;
				stopSelf();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			count = 30;
			PrefHelper.setBooleanValue(getApplicationContext(), Constants.VALIDATE, true);
			send(count + "秒后重新获取");
			handler.postDelayed(tick, 1000);
		}
		return START_NOT_STICKY;
	}

	private void send(String value) {
		Intent intent = new Intent(RegisterActivity.ACTION);
		intent.putExtra("value", value);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		PrefHelper.setBooleanValue(getApplicationContext(), Constants.VALIDATE, false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
