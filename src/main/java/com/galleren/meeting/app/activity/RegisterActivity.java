/*
 * Registration screen that collects phone, password twice, email and a verification code, checks
 * them locally and sends them through mService. Requesting a code starts ValidateService and
 * disables the code button. Broadcasts with ACTION carry a text that the handler writes onto the
 * button, and the text "重新获取" re-enables it. A preference flag keeps the button disabled when the
 * screen opens. After a successful registration, a dialog button returns the phone and password to
 * the caller with result code 1.
 */
package com.galleren.meeting.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.service.ValidateService;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.GeneralResult;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity{
	
	/**
	 * 电话号码文本
	 */
	private EditText phoneText;
	/**
	 * 密码文本
	 */
	private EditText passwordText;
	/**
	 * 再次输入密码文本
	 */
	private EditText againText;
	/**
	 * 电子邮箱文本
	 */
	private EditText emailText;
	/**
	 * 验证码文本
	 */
	private EditText validateText;
	/**
	 * 获取验证码按钮
	 */
	private Button validateBtn;
	/**
	 * 登陆提示框
	 */
	private ProgressDialog dialogLogin;

	/**
	 * 复选框
	 */
	private CheckBox checkBox;
	/**
	 * Action the receiver filters on. Broadcasts sent with it are read for a "value" string extra.
	 */
	public static final String ACTION = "com.galleren.meeting.app.receiver.GET_VALIDATE";
	int count = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}
	/**
	 * 注册按钮事件
	 * @param view
	 */
	public void btnRegister(View view){
		// Does nothing when validation fails or the service has not connected yet. In the second
		// case no message is shown.
		if(EditValidate()){
			if(mService != null){
				dialogLogin = new ProgressDialog(RegisterActivity.this);
				dialogLogin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable, so it stays up while the request runs. It is dismissed on both
				// success and failure.
				dialogLogin.setCancelable(false);
				dialogLogin.setMessage("正在注册...");
				dialogLogin.show();
				mService.register(phoneText.getText().toString(), passwordText.getText().toString(),validateText.getText().toString(), emailText.getText().toString(), new IResponseListener() {
					public void onResponse(GeneralResult result) {
						dialogLogin.dismiss();
						if(result.getResult() == 0){
							final AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
							dialog.show();
							dialog.getWindow().setContentView(R.layout.registerdialog);
							dialog.getWindow().findViewById(R.id.greet_btn).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Intent data = new Intent();
									// The caller receives userName and passWord extras holding the
									// typed phone and password, together with result code 1.
									data.putExtra("userName", phoneText.getText().toString());
									data.putExtra("passWord", passwordText.getText().toString());
									setResult(1, data);
									finish();
								}
							});
							dialog.setCancelable(true);
						}else{
							// On failure the form stays filled, so the user can correct it and
							// press register again.
							Toast.makeText(RegisterActivity.this, "注册失败,"+result.getReason(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
	/**
	 * 显示服务条款
	 * @param view
	 */
	public void serverInfo(View view){
		Intent intent = new Intent(RegisterActivity.this, ServerInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 控件( 文本 按钮)初始化及广播接收器
	 */
	public void initView() {
		phoneText = (EditText)findViewById(R.id.phone_register);
		passwordText = (EditText)findViewById(R.id.password_register);
		againText = (EditText)findViewById(R.id.again_password_register);
		emailText = (EditText)findViewById(R.id.email_register);
		validateText = (EditText)findViewById(R.id.validate_register);
		checkBox = (CheckBox)findViewById(R.id.checkbox);
		validateBtn = (Button)findViewById(R.id.get_validate);
		
		validateBtn.setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				// Only an empty phone field is checked before the code request.
				if(TextUtils.isEmpty(phoneText.getText().toString())){
					Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_LONG).show();
				}else{
					if(mService!=null){
						mService.sendRegisterValidateCode(phoneText.getText().toString(), new IResponseListener() {
							
							@Override
							public void onResponse(GeneralResult result) {
								if(result.getResult() == 0) {
									// The button stays disabled until a broadcast carries "重新获取".
									// A failed send leaves the button enabled and shows the
									// server's reason.
									startService(new Intent(RegisterActivity.this, ValidateService.class));
									validateBtn.setClickable(false);
									validateBtn.setSelected(true);
								}else{
									Toast.makeText(getApplicationContext(), "发送失败"+result.getReason(), Toast.LENGTH_LONG).show();
								}	
							}
						});
					}
				}
			}
		});
		
		// When the stored VALIDATE flag is true, the screen opens with the code button already
		// disabled and selected.
		if(PrefHelper.getBooleanValue(getApplicationContext(), Constants.VALIDATE)){
			validateBtn.setClickable(false);
			validateBtn.setSelected(true);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// Registered once here and unregistered in onDestroy. Calling initView a second time would
		// register the same receiver twice. Not exported where the API allows, so only this app
		// (ValidateService) can send to it.
		registerOwnReceiver(receiver, filter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the text in value and posts message 0, so the button is updated from the
			// handler.
			value = intent.getStringExtra("value");
			handler.sendEmptyMessage(0);
		}
	};
	
	private String value= "";
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Every broadcast value becomes the button text. Only the exact string "重新获取"
				// re-enables the button; any other text leaves its clickable and selected state
				// unchanged.
				validateBtn.setText(value);
				if("重新获取".equals(value)){
					validateBtn.setClickable(true);
					validateBtn.setSelected(false);
				}
				break;
			default:
				break;
			}
		}
	};
		
	/**
	 * Checks run in order and stop at the first failure: empty phone, password, repeat and code
	 * fields each get focus and an error marker, then the passwords must match, then the length is
	 * checked, then the terms checkbox. Email is not checked. Password length must be 6 to 100
	 * inclusive, so "abc12" (5 characters) that matches its repeat shows the length toast and
	 * returns false. Returns true only when every check passes.
	 */
	public boolean EditValidate() {
		if (TextUtils.isEmpty(phoneText.getText().toString())) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			phoneText.requestFocus();
			phoneText.setError("请输入手机号");
		} else if (TextUtils.isEmpty(passwordText.getText().toString())) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			passwordText.requestFocus();
			passwordText.setError("请输入密码");
		} else if (TextUtils.isEmpty(againText.getText().toString())) {
			Toast.makeText(this, "请重新输入密码", Toast.LENGTH_SHORT).show();
			againText.requestFocus();
			againText.setError("请重新输入密码");
		} else if (TextUtils.isEmpty(validateText.getText().toString())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			validateText.requestFocus();
			validateText.setError("请输入验证码");
		}else if(!passwordText.getText().toString().equals(againText.getText().toString())){
			Toast.makeText(this, "两次输入的密码不一样...", Toast.LENGTH_SHORT).show();
		}else if(passwordText.getText().toString().length()<6||passwordText.getText().toString().length()>100){
			Toast.makeText(this, "密码长度不规范...", Toast.LENGTH_SHORT).show();
		}else{
			if(!checkBox.isChecked()){
				Toast.makeText(this, "请阅读并勾选会议云服务条款...", Toast.LENGTH_LONG).show();
			}else
			return true;
		}
		return false;
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initView, which runs once from onCreate.
		unregisterReceiver(receiver);
	}

}
