/*
 * Shows a four-page welcome tour and then sends the user on to the main screen or the login
 * screen. After the service connects, the stored app version name is compared with the installed
 * one. A match skips straight to jump, while a new or changed version is saved and the tour is
 * shown. On the tour, tapping the fourth page calls jump. jump either re-authenticates with the
 * saved phone and password, storing the returned VoIP credentials, or opens LoginActivity.
 */
package com.galleren.meeting.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.VoipSubAccountVo;

public class WelcomeActivity extends BaseActivity {
	
	/**
	 * Always four pages; page index n becomes a WelcomeFragment numbered n+1.
	 */
	static class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int num) {
			return WelcomeFragment.newInstance(num);
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
	
	MyAdapter mAdapter;
	ViewPager mPager;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, which is why this comes
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_welcome);
        
        mAdapter = new MyAdapter(getSupportFragmentManager());
        
        mPager = (ViewPager) findViewById(R.id.welcome_pager);
        mPager.setAdapter(mAdapter);
    }

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		
		// The tour is skipped only when the saved version name equals the installed one. The first
		// run and every upgrade store the new name and show the tour instead. If the package
		// lookup fails, nothing happens and the tour stays.
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = PrefHelper.getStringValue(this, "version_name");
			if (packageInfo.versionName.equals(versionName)) {
				jump(this, mService);
			} else {
				PrefHelper.setStringValue(this, "version_name", packageInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	/**
	 * Auto-login needs both the "autoLogon" and "logonSuccess" flags. Otherwise, the activity is
	 * finished and the login screen is opened.
	 */
	public static void jump(final Activity activity, IAppManager mService) {
		String phone = PrefHelper.getStringValue(activity, "phone");
		String password = PrefHelper.getStringValue(activity, "password");
		boolean isAutoLogon = PrefHelper.getBooleanValue(activity, "autoLogon");
		boolean isLogonSuccess = PrefHelper.getBooleanValue(activity, "logonSuccess");
		
		if (isAutoLogon && isLogonSuccess) {
		    mService.authenticateUser(phone,
			    password,
			    new IResponseListener() {
				
				@Override
				public void onResponse(GeneralResult gr) {
					
					// The calling activity is finished on every reply before the next screen is
					// chosen.
					activity.finish();
					if (gr.getResult() == 0) {
						if (gr.getEntity() != null) {
							
							VoipSubAccountVo vo = (VoipSubAccountVo) gr.getEntity();
							// The four account values are stored only when the reply has an
							// entity, and "logonSuccess" is set again with them.
							PrefHelper.setStringValue(activity, Constants.Sub_Account, vo.getSubAccountSid());
							PrefHelper.setStringValue(activity, Constants.Sub_Token, vo.getSubToken());
							PrefHelper.setStringValue(activity, Constants.VoIP_ID, vo.getVoipAccount());
							PrefHelper.setStringValue(activity, Constants.VoIP_PWD, vo.getVoipPwd());
							PrefHelper.setBooleanValue(activity, "logonSuccess", true);
						}
						
						UIHelper.showMainActivity(activity);
					} else {
						// Clearing the flag means the next launch goes straight to the login
						// screen instead of retrying auto-login.
						PrefHelper.setBooleanValue(activity, "logonSuccess", false);
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				}
			    });
		} else {
			activity.finish();
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}
	
	public static class WelcomeFragment extends Fragment {
		int mNum;
		
		static WelcomeFragment newInstance(int num) {
			WelcomeFragment f = new WelcomeFragment();
			
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}
		
		@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Page indexes 0 to 3 become 1 to 4, matching the drawables "welcome_1" to
            // "welcome_4". Missing arguments give 2.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1; 
            mNum++;
        }
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_welcome, container, false);
			
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.welcome_layout);
			Resources resource = getActivity().getResources();
			// Looks up the drawable by name at runtime.
			int resId = resource.getIdentifier("welcome_" + mNum, "drawable", getActivity().getPackageName());
			layout.setBackgroundResource(resId);
			
			// Only the last page (index 3) is clickable, and tapping it leaves the tour through
			// jump.
			if (mNum == 4) {
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WelcomeActivity act = (WelcomeActivity) getActivity();
						jump(act, act.mService);
					}
				});
			}
			
			return view;
		}
	}
}
