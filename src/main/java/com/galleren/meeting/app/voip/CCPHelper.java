/*
 * One process-wide instance sits between the CCP SDK and two listeners. registerCCP hands the SDK
 * the stored credentials with this object as its listener. Connection results then go to the
 * registration callback, and call progress goes to whichever call screen has set itself through
 * setCallListener.
 */
package com.galleren.meeting.app.voip;

import android.content.Context;

import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.hisun.phone.core.voice.CCPCall;

/**
 * Registers the user's VoIP account (the four stored prefs) with the CCP SDK and passes its call
 * events to the call screen.
 */
public class CCPHelper implements CCPCall.CallListener {

	public interface RegistCallBack {
		void onRegistResult(int reason, String msg);
	}

	private static CCPHelper instance;

	private RegistCallBack registCallBack;

	private CCPCall.CallListener callListener;

	private CCPHelper() {
	}

	/**
	 * Synchronized so that two threads calling first at the same time still share one instance.
	 */
	public static synchronized CCPHelper getInstance() {
		if (instance == null) {
			instance = new CCPHelper();
		}
		return instance;
	}

	/**
	 * Only the latest callback receives results, because a later call replaces it. The Context
	 * comes from CCPApplication, so this needs the Application's onCreate to have run.
	 */
	public void registerCCP(RegistCallBack callBack) {
		this.registCallBack = callBack;
		Context ctx = CCPApplication.getInstance();
		CCPCall.init(PrefHelper.getStringValue(ctx, Constants.Sub_Account),
				PrefHelper.getStringValue(ctx, Constants.Sub_Token),
				PrefHelper.getStringValue(ctx, Constants.VoIP_ID),
				PrefHelper.getStringValue(ctx, Constants.VoIP_PWD), this);
	}

	public boolean isOnline() {
		return CCPCall.isOnline();
	}

	/** The call screen that follows the current call, or null. */
	void setCallListener(CCPCall.CallListener callListener) {
		this.callListener = callListener;
	}

	@Override
	public void onConnected() {
		// Reason 0 signals success to the callback; a failure passes the SDK's reason code on
		// unchanged.
		if (registCallBack != null) {
			registCallBack.onRegistResult(0, "网络电话注册成功");
		}
	}

	@Override
	public void onConnectError(int reason) {
		if (registCallBack != null) {
			registCallBack.onRegistResult(reason, "网络电话注册失败");
		}
	}

	@Override
	public void onCallProceeding(String callId) {
		if (callListener != null) {
			callListener.onCallProceeding(callId);
		}
	}

	@Override
	public void onCallReleased(String callId) {
		if (callListener != null) {
			callListener.onCallReleased(callId);
		}
	}
}
