/*
 * Shows the meeting's local scenery information as HTML. After the service connects, initData asks
 * queryScenery for the meeting id. On success the string is stored in scenery, and message 0 tells
 * the handler to swap the placeholder text for the web view and load the HTML.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.view.ProgressWebView;
import com.galleren.meeting.app.vo.GeneralResult;

public class LocalInfoActivity extends BaseActivity{
	
	private int meetingId;
	private ProgressWebView localInfoText;
	private TextView noLocalInfoText;
	private String scenery;
	private TextView top_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_info);
		// Defaults to 0 when the extra is missing, and that value is still sent to queryScenery.
		meetingId = getIntent().getIntExtra("meetingId", 0);
		initView();
		top_name=(TextView)findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
	}
	
	public void initView(){
		
		noLocalInfoText = (TextView)findViewById(R.id.no_local_info_text);
		localInfoText = (ProgressWebView)findViewById(R.id.local_info_text);
		localInfoText.getSettings().setBuiltInZoomControls(true); //显示放大缩小 controler
		localInfoText.getSettings().setSupportZoom(true); //可以缩放
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null or empty reply leaves the no-info text showing and the web view
				// untouched.
				if(!TextUtils.isEmpty(scenery)) {
					noLocalInfoText.setVisibility(View.GONE);
					localInfoText.setVisibility(View.VISIBLE);
					// Relative links and images inside the HTML resolve against the fixed base URL
					// given here.
					localInfoText.loadDataWithBaseURL(
							"http://meeting.example:80/meeting/",
							scenery, "text/html", "utf-8", null);
				}
				break;
			}
		}		
	};
	
	public void initData() {
		mService.queryScenery(meetingId, new IResponseListener() {
			@Override
			public void onResponse(GeneralResult gr) {
				// Failed results leave the screen unchanged. On success the entity is stored
				// before the message is posted, so the handler reads the new value.
				if(gr.getResult() == 0 && null != handler) {
					scenery = (String) gr.getEntity();
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initData();
	}

}
