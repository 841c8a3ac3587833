/*
 * Binds the hosting activity to the message service and stores the returned IAppManager in
 * mService. It then calls onServiceCreated so that subclasses start loading only once the service
 * can be used. onDestroy unbinds and stops the shared image loader, and mService is cleared if the
 * connection drops.
 */
package com.galleren.meeting.app.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.service.MessageService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {
	protected IAppManager mService;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected BroadcastReceiver repeatLogon = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The toast is not shown when the receiving context is the login, welcome or splash
			// activity, compared by fully qualified class name.
			if (!(context.getClass().getName().equals("com.galleren.meeting.app.activity.LoginActivity")) && !(context.getClass().getName().equals("com.galleren.meeting.app.activity.WelcomeActivity")) && !(context.getClass().getName().equals("com.galleren.meeting.app.activity.SplashActivity"))) {
				Toast.makeText(getActivity(), "您的账号已在其他手机登录,请退出后重新登录...", Toast.LENGTH_LONG).show();
			}

		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action plus setPackage limits the bind to this app's own package, and
		// BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later
		// through sConn.
		getActivity().bindService(new Intent("com.galleren.meeting.app.service.MessageService").setPackage(getActivity().getPackageName()), sConn, Context.BIND_AUTO_CREATE);
		// The filter is built but never registered
		IntentFilter itf = new IntentFilter();
		itf.addAction("com.galleren.meeting.app.repeatLogon");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unbinding, such as when no bind took place, is swallowed so the image
		// loader is still stopped.
		try {
			getActivity().unbindService(sConn);
		} catch (Exception e) {
		}
		if (imageLoader.isInited()) {
			imageLoader.stop();
		}

	}

	private ServiceConnection sConn = new ServiceConnection() {
		/** 当该Fragment与Service断开连接时回调该方法 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		/** 当该Fragment与Service连接成功时回调该方法 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only for the MessageBinder handed out by MessageService in this
			// process.
			mService = ((MessageService.MessageBinder) service).getService();
			onServiceCreated(mService);
		}
	};

	/**
	 * Subclass hook that runs on the main thread after mService has been set; it is empty by
	 * default.
	 */
	public void onServiceCreated(IAppManager mService) {
		
	}
 
	
	public void refreshData(){
		
	}
}
