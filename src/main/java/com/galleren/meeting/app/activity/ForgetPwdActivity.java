/*
 * Resets a password using a code sent to a phone number. The get-code button asks the service to
 * send a code to the entered number and, on success, starts ValidateService and disables the
 * button. Button text arrives as ACTION broadcasts whose value extra the handler puts on the
 * button. The button is enabled again only when that text equals 重新获取. submit checks the fields in
 * order and then calls resetPassword. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.galleren.meeting.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.service.ValidateService;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.GeneralResult;

public class ForgetPwdActivity extends BaseActivity {

	public static final String ACTION = "com.galleren.meeting.app.receiver.GET_VALIDATE";
	private EditText phone;
	private EditText pwd;
	private EditText surePwd;
	private EditText validate;
	private Button validateBtn;
	int count = 30;
	/**
	 * Last button text received by broadcast; the receiver writes it and the handler reads it.
	 */
	private String value = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		validateBtn = (Button) findViewById(R.id.get_validate);
		phone = (EditText) findViewById(R.id.forget_phone);
		pwd = (EditText) findViewById(R.id.pwd);
		surePwd = (EditText) findViewById(R.id.sure_pwd);
		validate = (EditText) findViewById(R.id.forget_validate);
		validateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phone.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入手机号",
							Toast.LENGTH_LONG).show();
				} else {
					// With no bound service the click does nothing and shows no message.
					if (mService != null) {
						// 获取验证码
						mService.sendValidateCode(phone.getText().toString(),
								new IResponseListener() {

									@Override
									public void onResponse(GeneralResult gr) {
										if (gr.getResult() == 0) {
											startService(new Intent(
													ForgetPwdActivity.this,
													ValidateService.class));
											// The button stays disabled until a broadcast carries
											// the re-enable text.
											validateBtn.setClickable(false);
											validateBtn.setSelected(true);
										} else {
											Toast.makeText(
													getApplicationContext(),
													"发送失败", Toast.LENGTH_LONG)
													.show();
										}
									}
								});
					}
				}
			}
		});
		// The button starts disabled when the VALIDATE preference is true. Only a later broadcast
		// with the re-enable text turns it back on.
		if (PrefHelper.getBooleanValue(getApplicationContext(),
				Constants.VALIDATE)) {
			validateBtn.setClickable(false);
			validateBtn.setSelected(true);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		registerOwnReceiver(receiver, filter);
	}

	public void submit(View view) {
		// Checks run in order and only the first failure is toasted: phone, new password, match,
		// length, then code.
		if (TextUtils.isEmpty(phone.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入手机号",
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pwd.getText())) {
			Toast.makeText(ForgetPwdActivity.this, "请输入新密码",
					Toast.LENGTH_SHORT).show();
		} else if (!pwd.getText().toString()
				.equals(surePwd.getText().toString())) {
			Toast.makeText(ForgetPwdActivity.this, "两次输入的密码不同",
					Toast.LENGTH_SHORT).show();
		} else if (pwd.getText().length() < 6 || pwd.getText().length() > 100) {
			Toast.makeText(ForgetPwdActivity.this, "请输入密码长度6-12",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(validate.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入验证码",
					Toast.LENGTH_LONG).show();
		} else {
			// The response only shows a toast; the activity stays open on both success and
			// failure.
			mService.resetPassword(phone.getText().toString(), pwd.getText()
					.toString(), validate.getText().toString(),
					new IResponseListener() {

						@Override
						public void onResponse(GeneralResult gr) {
							if (gr.getResult() == 0) {
								Toast.makeText(getApplicationContext(), "提交成功",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(), "提交失败",
										Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			value = intent.getStringExtra("value");
			// The handler applies the text to the button on the thread it was created on.
			ForgetPwdActivity.this.handler.sendEmptyMessage(0);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				validateBtn.setText(value);
				// Only this exact text re-enables the button; any other text only replaces the
				// label.
				if ("重新获取".equals(value)) {
					validateBtn.setClickable(true);
					validateBtn.setSelected(false);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(receiver);
	}
}
