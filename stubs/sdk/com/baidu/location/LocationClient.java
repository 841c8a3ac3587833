// Stand-in for the Baidu location SDK's LocationClient, playing the device: once started it reports the
// position in system property device.location ("lat,lng"; null when unset or unreadable) to its
// registered listeners on the main looper, again every scanSpan ms when that is 1000 or more, and once
// more on each requestLocation, until stopped.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this(context, new LocationClientOption());
	}

	public LocationClient(Context context, LocationClientOption option) {
		this.option = option;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	private void report() {
		if (!started) {
			return;
		}
		BDLocation location = read();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}

	private BDLocation read() {
		String value = System.getProperty("device.location");
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		try {
			return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
					option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
