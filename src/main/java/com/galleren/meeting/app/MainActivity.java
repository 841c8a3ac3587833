/*
 * Hosts the main screen: a layout with a sliding left menu whose fragment can open the avatar
 * dialog. On creation it sets up the shared image loader and display options, shows the guide
 * screen once, and checks for an app update. When BaseActivity reports the service connection, a
 * background thread syncs the user's sub-account and then registers VoIP if all four stored
 * credentials exist. Back sends the task to the background instead of finishing, and onDestroy
 * clears notifications, shuts down CCPCall and logs out through the service.
 */
package com.galleren.meeting.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hisun.phone.core.voice.CCPCall;
import com.galleren.meeting.app.activity.BaseActivity;
import com.galleren.meeting.app.activity.GuideActivity;
import com.galleren.meeting.app.fragment.LeftFragment;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UpdateManager;
import com.galleren.meeting.app.view.LeftSliderLayout;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends BaseActivity
								  implements CCPHelper.RegistCallBack,
								  LeftSliderLayout.OnLeftSliderLayoutStateListener{
	
	/**
	 * Built in onCreate and shared statically, so screens that read it before this activity is
	 * created get null.
	 */
	public static DisplayImageOptions options;
	/**
	 * Shared listener that fades each image in only the first time its URI is displayed.
	 */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public static boolean isExit = true;
	public static boolean isCreate = false;
	
	public static boolean ispChat = false; //是否在私信页面
	public static boolean isgChat = false; //是否在群聊页面
	
	public static List<MobileContactVo> listAll = new ArrayList<>();
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	
	private FragmentManager fragmentManager = null;
	
	private LeftSliderLayout leftMenu;
	
	private LeftFragment leftMenuFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
		// Must run before any screen uses the static imageLoader to display images.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// Stub, empty-URI and failure cases all show the same default image; bitmaps are cached in
		// memory only, not on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_img)
		.showImageForEmptyUri(R.drawable.default_img)
		.showImageOnFail(R.drawable.default_img)
		.cacheInMemory(true)
		.cacheOnDisc(false).build();
		
		//获取Fragment Manager管理器
		fragmentManager = getSupportFragmentManager();
		// Needs both setContentView and fragmentManager set above, since it looks up views and a
		// fragment declared in the layout.
		initView();
		
		// The flag is set right after starting the guide, so the guide appears only on the first
		// launch with empty preferences.
		if (!PrefHelper.getBooleanValue(getApplicationContext(),"isFirstInit"))
		{
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			PrefHelper.setBooleanValue(getApplicationContext(),"isFirstInit", true);
		}
		
		// Any exception from the update check is swallowed so startup continues.
		try {
			new UpdateManager().checkAppUpdate(this,false);//启动时检测升级
		} catch (Exception e) {
		}
	}
	
	private void initView()
	{
		leftMenu = (LeftSliderLayout) findViewById(R.id.main_slider_layout);
		leftMenuFragment = (LeftFragment)fragmentManager.findFragmentById(R.id.fragment_left_menu);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void initVoIp() {
		try {
			String sub_account = PrefHelper.getStringValue(getApplicationContext(), Constants.Sub_Account);
			String sub_token = PrefHelper.getStringValue(getApplicationContext(), Constants.Sub_Token);
			String VoIP_ID = PrefHelper.getStringValue(getApplicationContext(), Constants.VoIP_ID);
			String VoIP_PWD = PrefHelper.getStringValue(getApplicationContext(), Constants.VoIP_PWD);
			// Registration is attempted only when all four stored values are non-empty, so a user
			// without synced credentials skips it silently.
			if (!TextUtils.isEmpty(sub_account) && !TextUtils.isEmpty(sub_token) &&
					!TextUtils.isEmpty(VoIP_ID) && !TextUtils.isEmpty(VoIP_PWD)) {
				// The activity passed here implements CCPHelper.RegistCallBack; its onRegistResult
				// below does nothing with the outcome.
				CCPHelper.getInstance().registerCCP(MainActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void synUserInfo() {
		
		// Looks up the sub-account for the current phone in the local database and asks the
		// service only when none is stored; the response itself is ignored.
		UserVo userVo = mService.getDB().queryUserSubAccount(mService.getPhone());
		if (userVo == null) {
			mService.queryUserSubAccount(mService.getPhone(), null, new IResponseListener() {
				
				@Override
				public void onResponse(GeneralResult gr) {
					
				}
			});
		}
	}
	
	/**
	 * Each step has its own try so a failure in the user sync still lets VoIP registration run.
	 */
	Runnable initVoipThread = new Runnable() {
		
		@Override
		public void run() {
			try {
				synUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				initVoIp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs on the service-connected callback because both steps use mService, which is null until
	 * the binder arrives; the work goes to a new thread to keep database and network calls off the
	 * main thread.
	 */
	@Override
	protected void onServiceConnected() {
		new Thread(initVoipThread).start();
		
	}
	
	@Override
	public void onRegistResult(int reason, String msg) {
		
	}
	
	public void openOrCloseLeftMenu()
	{
		if (leftMenu.isOpen())
			leftMenu.close();
		else
			leftMenu.open();
	}
	
	/**
	 * Depends on initView having found the left menu fragment.
	 */
	public void setHeaderImg()
	{
		leftMenuFragment.showHeaderImgSetDialog();
	}
	
	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		
	}
	
	/**
	 * Always false, so the slider layout never hands touch events to this activity.
	 */
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		return false;
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the whole task to the background, so this activity stays alive; every key
		// returns false, marking it unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.moveTaskToBack(false);
			isExit = true;
		}

		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Clearing the static URI list makes images fade in again after the activity is
			// recreated.
			AnimateFirstDisplayListener.displayedImages.clear();
		} catch (Exception e) {
		}
		
		mService.deleteGroupChatNotification();
		mService.deletePrivateChatNotification();
		
		CCPCall.shutdown();
		mService.logout();
		
	}
	
	/**
	 * Example: loading the same URI into two ImageViews fades the first one in over 500 ms and
	 * shows the second without animation, because the URI is then in displayedImages; the view
	 * must be an ImageView.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized because load callbacks may arrive from several threads while onDestroy
		 * clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
