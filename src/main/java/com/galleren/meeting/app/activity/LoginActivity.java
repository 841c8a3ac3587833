/*
 * Logs a user in with a phone number and a password, either typed or sent dynamically. The
 * get-password button asks the service to send a password, starts PassWordService and disables
 * itself; countdown broadcasts under ACTION then update its label through receiver and handler
 * until the reset label arrives. doLogin authenticates and retries with forceLogon when the result
 * is 2. On success it opens the main screen, saves the credentials and VoIP sub-account fields
 * through storeUserInfo, and finishes. Registration results return through onActivityResult and
 * log in directly.
 */
package com.galleren.meeting.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.service.PassWordService;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.VoipSubAccountVo;

public class LoginActivity extends BaseActivity {
	
	/**
	 * The action that countdown broadcasts must carry to reach receiver.
	 */
	public static final String ACTION = "com.galleren.meeting.app.receiver.GET_PASSWORD";
	private EditText username, password, pwd, surePwd, phone, validate;
	private Button getPDBtn, loginBtn;
	private CheckBox auto;
	private Context context;
	private String voipId; // 分机号
	private String voipPwd; // 分机密码
	private String subAccount; // 对应云通信帐号主帐户中管理子帐号的唯一标识;
	private String subToken; // 对应云通信帐号主帐户中管理子帐号的token

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		context = this;
		setContentView(R.layout.activity_logon);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		getPDBtn = (Button) findViewById(R.id.get_password);
		getPDBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(username.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入手机号",
							Toast.LENGTH_LONG).show();
				} else {
					mService.getDynamicPassword(username.getText().toString(),
							new IResponseListener() {
								@Override
								public void onResponse(GeneralResult gr) {
									if (gr.getResult() == 0) {
										startService(new Intent(
												LoginActivity.this,
												PassWordService.class));
										getPDBtn.setClickable(false);
										getPDBtn.setSelected(true);
									} else {
										Toast.makeText(
												getApplicationContext(),
												"发送失败,"+gr.getReason(),
												Toast.LENGTH_LONG).show();
									}
								}
							});
				}
			}
		});
		auto = (CheckBox) findViewById(R.id.checkbox);
		loginBtn = (Button) findViewById(R.id.btnLogin);
		// Prefills the fields from the last successful login that storeUserInfo saved.
		SharedPreferences pref = getSharedPreferences("meeting_setting",
				MODE_PRIVATE);
		username.setText(pref.getString("phone", ""));
		password.setText(pref.getString("password", ""));
		auto.setChecked(true);
		// When the PASSWORD_DATE flag is set, the button starts disabled, as it is right after a
		// send.
		if (PrefHelper.getBooleanValue(getApplicationContext(),
				Constants.PASSWORD_DATE)) {
			getPDBtn.setClickable(false);
			getPDBtn.setSelected(true);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// Paired with unregisterReceiver in onDestroy.
		registerOwnReceiver(receiver, filter);
	}

	public void register(View view) {
		// Request code 13 is matched in onActivityResult.
		startActivityForResult(new Intent(this, RegisterActivity.class), 13);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public void doLogin(View view) {
		String userName = null;
		String passWord = null;
		// For the login button, this case validates and then falls through into default when both
		// fields are filled. A blank field shows an error and breaks out instead. Any other view
		// id skips validation and logs in with null credentials.
		switch (view.getId()) {
		case R.id.btnLogin:
			userName = username.getText().toString().trim();
			passWord = password.getText().toString().trim();
			if (userName.length() <= 0) {
				username.requestFocus();
				username.setError("手机号不能为空");
				break;
			} else if (passWord.length() <= 0) {
				password.requestFocus();
				password.setError("密码不能为空");
				break;
			}
		default:
			UIHelper.showLoadingDialog(context, "正在登录,请稍候...", false);
			// Final copies let the nested forceLogon callback reuse the same credentials.
			final String phone = userName;
			final String pw = passWord;
			mService.authenticateUser(userName, passWord,
					new IResponseListener() {
						public void onResponse(GeneralResult gr) {
							UIHelper.dismissLoadingDialog();
							// Result 0 is success. Result 2 triggers a second attempt through
							// forceLogon with the same phone and password, and any other result
							// shows the server's reason.
							if (gr.getResult() == 0) {
								UIHelper.showMainActivity(LoginActivity.this);
								// The VoIP fields are set only when an entity comes back.
								// Otherwise storeUserInfo writes whatever they held before, which
								// is null on a first login.
								if (gr.getEntity() != null) {
									VoipSubAccountVo vo = (VoipSubAccountVo) gr
											.getEntity();
									subAccount = vo.getSubAccountSid();
									subToken = vo.getSubToken();
									voipId = vo.getVoipAccount();
									voipPwd = vo.getVoipPwd();
								}
								storeUserInfo();
								finish();
							} else if (gr.getResult() == 2) {
								UIHelper.showLoadingDialog(context, "正在登录,请稍候...", false);
								mService.forceLogon(phone, pw,
										new IResponseListener() {
											@Override
											public void onResponse(
													GeneralResult gr) {
												UIHelper.dismissLoadingDialog();
												if (gr.getResult() == 0) {
													UIHelper.showMainActivity(LoginActivity.this);
													if (gr.getEntity() != null) {
														VoipSubAccountVo vo = (VoipSubAccountVo) gr
																.getEntity();
														subAccount = vo
																.getSubAccountSid();
														subToken = vo
																.getSubToken();
														voipId = vo
																.getVoipAccount();
														voipPwd = vo
																.getVoipPwd();
													}
													storeUserInfo();
													finish();
												} else {
													Toast.makeText(LoginActivity.this,
															gr.getReason(),
															Toast.LENGTH_SHORT).show();

												}
											}
										});
							} else {
								Toast.makeText(LoginActivity.this,
										gr.getReason(), Toast.LENGTH_SHORT)
										.show();

							}
						}
					});
			break;
		}
	}

	public void forgetPwd(View v) {
		startActivity(new Intent(this, ForgetPwdActivity.class));
	}

	/**
	 * When the phone stored through PrefHelper is set and differs from the one entered, the local
	 * tables and the chat and contact sync markers are reset, so the new account starts from empty
	 * data. After that, meeting_setting gets the trimmed phone and password, the sub-account and
	 * VoIP values, the auto-logon choice and a success flag.
	 */
	protected void storeUserInfo() {
		String phone = PrefHelper.getStringValue(getApplicationContext(),
				"phone");
		if (!TextUtils.isEmpty(phone)
				&& !phone.equals(username.getText().toString())) {
			mService.getDB().cleanTables();
			PrefHelper.setIntValue(getApplicationContext(),
					Constants.CHAT_MAX_ID, 0);
			PrefHelper.setBooleanValue(getApplicationContext(),
					Constants.IS_GET_CHAT_MAX_ID, false);
			PrefHelper.setBooleanValue(getApplicationContext(),
					Constants.IS_SYN_CONTACT, false);
			Log.v("Meeting", "clean table storeUserInfo");
		}
		SharedPreferences pre = getSharedPreferences("meeting_setting",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("phone", username.getText().toString().trim());
		editor.putString("password", password.getText().toString().trim());
		editor.putString(Constants.Sub_Account, subAccount);
		editor.putString(Constants.Sub_Token, subToken);
		editor.putString(Constants.VoIP_ID, voipId);
		editor.putString(Constants.VoIP_PWD, voipPwd);
		editor.putBoolean("autoLogon", auto.isChecked());
		editor.putBoolean("logonSuccess", true);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from RegisterActivity carries the new credentials. doLogin(loginBtn) runs
		// them through the same validation as a tap on the login button.
		if (requestCode == 13 && resultCode == 1) {
			if (data != null) {
				username.setText(data.getStringExtra("userName"));
				password.setText(data.getStringExtra("passWord"));
				doLogin(loginBtn);
			}
		}
	}

	int count = 60;
	private String value = "";
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			// The extra is either a remaining-seconds count or the reset label; the handler tells
			// them apart.
			value = intent.getStringExtra("value");
			handler.sendEmptyMessage(0);
		};
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The countdown text is set first and replaced when value equals the reset label,
				// which also re-enables the button. Because receiver and handler share value, the
				// handler shows the most recently received value.
				getPDBtn.setText(value + "秒后再获取密码");
				if ("获取动态密码".equals(value)) {
					getPDBtn.setText(value);
					getPDBtn.setClickable(true);
					getPDBtn.setSelected(false);
				}
				break;
			}
		}
	};

}
