/*
 * Sends the user's feedback text through the bound service. A click on the submit button checks
 * that the text is not empty and that the service is connected, shows a cancelable progress dialog
 * and calls postAdvice. The response closes the dialog and logs the result. It then either
 * finishes the activity with a thank-you toast or toasts the server's reason.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private Button submit;
	private EditText editText;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initViews();
	}

	private void initViews() {
		submit = (Button) findViewById(R.id.submit_btn);
		submit.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.editText);
	}

	protected void onServiceConnected() {
		super.onServiceConnected();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Only an exactly empty string is rejected; text made only of spaces is still sent.
			if (editText.getText().toString().equals("")) {
				Toast.makeText(FeedbackActivity.this, "请填写意见后再提交",
						Toast.LENGTH_SHORT).show();
			} else {
				if (mService != null) {
					// Back press can cancel the dialog, but the cancel listener does nothing, so
					// the postAdvice call goes ahead regardless.
					dialog = ProgressDialog
							.show(FeedbackActivity.this, "正在提交",
									"正在提交您的意见，请耐心等待~", true, true,
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
										}
									});
					mService.postAdvice(editText.getText().toString(),
							new IResponseListener() {

								@Override
								public void onResponse(GeneralResult gr) {
									// Dismisses whichever dialog the field holds when the response
									// arrives.
									dialog.dismiss();
									Log.d("postFeedback", gr.getResult() + "");
									Log.d("postFeedback", gr.getReason());
									if (gr.getResult() == 0) {
										Toast.makeText(FeedbackActivity.this,
												"提交成功，感谢您的宝贵意见",
												Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(FeedbackActivity.this,
												"提交失败," + gr.getReason(),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {
					// With no bound service nothing is sent; the user has to tap again later.
					Toast.makeText(this, "请稍后再提交", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
