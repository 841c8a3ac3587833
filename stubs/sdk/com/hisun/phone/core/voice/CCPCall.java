// Stand-in for the hisun CCP VoIP SDK's CCPCall (no registry serves the SDK), plain: init registers the
// VoIP account and succeeds (onConnected) when all four credentials (sub-account sid, sub-account token,
// VoIP account, VoIP password) are non-empty, else fails (onConnectError, reason 1); makeCall places a
// call that connects nowhere: it proceeds (onCallProceeding) and is never answered, until releaseCall
// hangs it up (onCallReleased). shutdown logs out. Events reach the listener on the main looper.
package com.hisun.phone.core.voice;

import java.util.HashSet;
import java.util.Set;

import android.os.Handler;
import android.os.Looper;

public class CCPCall {
	private static CallListener listener;
	private static boolean online;
	private static int callCount;
	private static final Set<String> calls = new HashSet<String>();

	public interface CallListener {

		void onConnected();

		void onConnectError(int reason);

		void onCallProceeding(String callId);

		void onCallReleased(String callId);
	}

	public static synchronized void init(String subAccountSid, String subToken, String voipAccount,
			String voipPwd, CallListener callListener) {
		listener = callListener;
		online = !isEmpty(subAccountSid) && !isEmpty(subToken) && !isEmpty(voipAccount) && !isEmpty(voipPwd);
		final CallListener l = callListener;
		final boolean ok = online;
		post(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (ok) {
					l.onConnected();
				} else {
					l.onConnectError(1);
				}
			}
		});
	}

	public static synchronized boolean isOnline() {
		return online;
	}

	/** Returns the new call's id, or null when not registered or nobody is called. */
	public static synchronized String makeCall(String called) {
		if (!online || isEmpty(called)) {
			return null;
		}
		final String callId = String.valueOf(++callCount);
		calls.add(callId);
		final CallListener l = listener;
		post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onCallProceeding(callId);
				}
			}
		});
		return callId;
	}

	public static synchronized void releaseCall(final String callId) {
		if (!calls.remove(callId)) {
			return;
		}
		final CallListener l = listener;
		post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onCallReleased(callId);
				}
			}
		});
	}

	public static synchronized void shutdown() {
		online = false;
		calls.clear();
		listener = null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
