/*
 * Lets the user change their password. validate checks the form against the password stored in
 * preferences. changePwd then finds the user record, first in the local database by phone,
 * otherwise from the server. submitChange sends a profile update carrying the new password; on
 * success it stores that password in preferences and closes the screen. mService comes from
 * BaseActivity.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.UserVo;

import java.util.List;

public class ChangePwdActivity extends BaseActivity {

	private EditText oldPwdText;
	private EditText newPwdText;
	private EditText newPwdTextAgin;
	private String oldPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		// Read once when the screen is created; validate compares the typed old password against
		// this value.
		oldPwd = PrefHelper.getStringValue(this, "password");
		initView();
	}

	public void initView() {
		oldPwdText = (EditText) findViewById(R.id.member_old_pwd);
		newPwdText = (EditText) findViewById(R.id.member_pwd);
		newPwdTextAgin = (EditText) findViewById(R.id.member_pwd_agin);
	}

	public void changePwd(View view) {
		if (validate()) {
			// If the service is not yet available, the tap does nothing.
			if (mService != null) {
				UserVo vo = mService.getDB().queryUserSubAccount(mService.getPhone());
				if (vo != null) {
					submitChange(vo, newPwdText.getText().toString());
				} else {
					// Fallback to the server when no local record exists. A nonzero result shows
					// no message.
					mService.queryUserSubAccount(mService.getPhone(), null, new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) {
							if (gr.getResult() == 0) {
								List<UserVo> list = (List<UserVo>) gr.getEntity();
								// Only the first user in the returned list is used.
								UserVo userVo = list.get(0);
								if (userVo != null && newPwdText != null) {
									submitChange(userVo, newPwdText.getText().toString());
								} else {
									Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Sends the user's existing name, portrait and email unchanged, replacing only the password.
	 */
	public void submitChange(UserVo vo, String password) {
		
		mService.updateUserProfile(vo.getRealname(), vo.getPortraitFileName(), vo.getPortraitFileStoreName(), vo.getEmail(),
				password, new IResponseListener() {
					@Override
					public void onResponse(GeneralResult gr) {
						if (gr.getResult() == 0) {
							// The preference changes only after the server reports success, so the
							// next validate compares against the new password.
							PrefHelper.setStringValue(ChangePwdActivity.this, "password", password);
							Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
							ChangePwdActivity.this.finish();
						} else {
							Toast.makeText(getApplicationContext(), "修改密码失败" + gr.getReason(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public boolean validate() {
		// The checks run in order, and only the first failing one shows its toast.
		boolean valid = false;
		if (TextUtils.isEmpty(oldPwdText.getText())) {
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
		} else if (!oldPwdText.getText().toString().equals(oldPwd)) {
			Toast.makeText(this, "请输入正确的旧密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPwdText.getText())) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPwdTextAgin.getText())) {
			Toast.makeText(this, "请重复输入新密码", Toast.LENGTH_SHORT).show();
		} else if (!newPwdText.getText().toString().equals(newPwdTextAgin.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
		} else {
			// Set to true first so that the length check below can set it back to false.
			valid = true;
			if (newPwdText.getText().length() < 6 || newPwdText.getText().length() > 100) {
				Toast.makeText(this, "请输入密码长度6-12", Toast.LENGTH_SHORT).show();
				valid = false;
			}
		}
		return valid;
	}

}
