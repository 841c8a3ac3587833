/*
 * Base for the app's screens: on create it binds MessageService and exposes its manager as
 * mService, calling the onServiceConnected hook once the binder arrives. It also listens for the
 * repeated-logon broadcast and shows a toast, except on the login, welcome and splash screens.
 * onDestroy unregisters and unbinds, and small helpers set ImageView content from a bitmap, file
 * or stream.
 */
package com.galleren.meeting.app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.service.MessageService;

import java.io.File;
import java.io.InputStream;

public class BaseActivity extends FragmentActivity {

	/**
	 * Null until the binding completes and after a disconnect, so subclasses should use it from
	 * onServiceConnected onward.
	 */
	protected IAppManager mService;

	private ServiceConnection sConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only when the service returns its MessageBinder from the same
			// process.
			mService = ((MessageService.MessageBinder) service).getService();
			BaseActivity.this.onServiceConnected();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The explicit package limits the intent to this app's own service, which Android requires
		// for bindService from 5.0 onward.
		Intent i = new Intent("com.galleren.meeting.app.service.MessageService").setPackage(getPackageName());
		bindService(i, sConn, Context.BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galleren.meeting.app.repeatLogon");
		registerReceiver(repeatLogon, filter);
	}

	/**
	 * Subclasses override this hook; it runs on the main thread after mService has been set.
	 */
	protected void onServiceConnected() {
	}
	
	protected BroadcastReceiver repeatLogon = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Compares the receiving context's class name with the three entry screens; on those,
			// no toast is shown.
			if (context.getClass().getName().equals("com.galleren.meeting.app.activity.LoginActivity") || context.getClass().getName().equals("com.galleren.meeting.app.activity.WelcomeActivity") ||
					context.getClass().getName().equals("com.galleren.meeting.app.activity.SplashActivity"))
			{
				
			}
			else
			{
				Toast.makeText(BaseActivity.this.getApplicationContext(), "您的账号已在其他手机登录,请退出后重新登录...", Toast.LENGTH_LONG).show();
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		// Exceptions are ignored so super.onDestroy always runs, but if unregistering throws,
		// unbindService is skipped.
		try {
			unregisterReceiver(repeatLogon);
			unbindService(sConn);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Its single View parameter fits XML onClick attributes; it closes the current screen.
	 */
	public void topBak(View view) {
		finish();
	}

	protected void setImageSource(ImageView iv, Bitmap bitmap) {
		iv.setImageBitmap(bitmap);
	}

	protected void setImageSource(ImageView iv, File file) {
		iv.setImageURI(Uri.fromFile(file));
	}

	protected void setImageSource(ImageView iv, InputStream is) {
		// BitmapFactory returns null for undecodable data, which leaves the ImageView empty.
		iv.setImageBitmap(BitmapFactory.decodeStream(is));
	}

	/** Registers a receiver that only this app can send to, where the API allows it. */
	protected void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), so older versions use the
		// two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
}
