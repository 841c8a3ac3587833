/*
 * Collects notice text for one meeting and posts it through the bound service, closing the screen
 * once the server reports success. The meeting id comes from the intent and defaults to 0 when
 * absent. submitNotice checks that the service is bound and the text is non-empty before submit
 * sends it, and on failure the listener shows the server's reason.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;

/**
 * 发通知页面
 * 
 */
public class SendNoticeActivity extends BaseActivity {

	private int meetingId;
	private EditText noticeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notice_info);
		noticeText = (EditText) findViewById(R.id.noticeText);
		meetingId = getIntent().getIntExtra("meetingId", 0);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
	}
	
	/**
	 * 检查通知内容，不为空则提交
	 */
	public void submitNotice(View view) {
		// While mService is null the tap is ignored with no message.
		if (mService != null) {
			if (TextUtils.isEmpty(noticeText.getText().toString())) {
				Toast.makeText(this, "请输入通知内容！！", Toast.LENGTH_LONG).show();
			} else {
				submit();
			}
		}
	}

	/**
	 * 将通知内容提交到服务器
	 */
	public void submit() {
		mService.postNotice(meetingId, noticeText.getText().toString(), new IResponseListener() {
			@Override
			public void onResponse(GeneralResult gr) {
				// A result of 0 means success, and only then does the activity close, so after a
				// failure the typed text remains for a retry.
				if (gr.getResult() == 0) {
					Toast.makeText(getApplicationContext(), "发送成功！！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "发送失败！！" + gr.getReason(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void cancel(View view) {
		finish();
	}
}
