/*
 * Shows one outgoing VoIP call and ties the call's life to the activity. onCreate fills in the
 * name, number and state, and registers with CCPHelper for call events. Once the service binds,
 * onServiceConnected saves a call record and places the call. The hang-up button, the back key and
 * onDestroy all release the call, and the release event closes the screen.
 */
package com.galleren.meeting.app.voip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.BaseActivity;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.vo.CallRecordVo;
import com.hisun.phone.core.voice.CCPCall;

import java.util.Date;

/**
 * Network (VoIP) call to the account in "VoIPInput". Each call placed is kept in the call records.
 */
public class CallOutActivity extends BaseActivity implements CCPCall.CallListener {

	private TextView stateText;
	private String voipAccount;
	private String callName;
	private String callPhone;
	private String callId;
	private boolean isCalled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_out);
		voipAccount = getIntent().getStringExtra("VoIPInput");
		callName = getIntent().getStringExtra("callName");
		callPhone = getIntent().getStringExtra("callPhone");
		// isShowPhone other than 1 keeps the callee's number hidden.
		int isShowPhone = getIntent().getIntExtra("isShowPhone", 1);

		((TextView) findViewById(R.id.call_out_name)).setText(TextUtils.isEmpty(callName) ? "未知" : callName);
		((TextView) findViewById(R.id.call_out_phone)).setText(isShowPhone == 1 && callPhone != null ? callPhone : "");
		stateText = (TextView) findViewById(R.id.call_out_state);
		stateText.setText("正在呼叫...");
		findViewById(R.id.call_out_hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hangUp();
			}
		});
		CCPHelper.getInstance().setCallListener(this);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// This guard keeps a second service connection from storing another record or dialling
		// again.
		if (isCalled) {
			return;
		}
		isCalled = true;
		// The record is stored before dialling, so a call that fails still appears in the records,
		// with duration "0".
		CallRecordVo record = new CallRecordVo();
		record.setType(1);// 1 网络电话
		record.setFlag(0);
		record.setTime(DateTimeUtils.format(new Date()));
		record.setPhone(callPhone);
		record.setRealname(callName);
		record.setDuration("0");
		mService.getDB().saveOrUpdate(record);

		callId = CCPCall.makeCall(voipAccount);
		// A null id means the call was not placed; the screen stays open, and hang-up then simply
		// finishes it.
		if (callId == null) {
			stateText.setText("呼叫失败");
		}
	}

	private void hangUp() {
		// While a call is live, the screen waits for onCallReleased to finish it instead of
		// finishing here.
		if (callId != null) {
			CCPCall.releaseCall(callId);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hangUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCallProceeding(String id) {
		// Events for other call ids are ignored, and while callId is null no id matches.
		if (id.equals(callId)) {
			stateText.setText("等待对方接听...");
		}
	}

	@Override
	public void onCallReleased(String id) {
		if (id.equals(callId)) {
			callId = null;
			stateText.setText("通话结束");
			finish();
		}
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onConnectError(int reason) {
	}

	@Override
	protected void onDestroy() {
		// Releases a call that is still live when the screen is destroyed some other way. It also
		// detaches from CCPHelper so that call events stop reaching this instance.
		if (callId != null) {
			CCPCall.releaseCall(callId);
		}
		CCPHelper.getInstance().setCallListener(null);
		super.onDestroy();
	}
}
