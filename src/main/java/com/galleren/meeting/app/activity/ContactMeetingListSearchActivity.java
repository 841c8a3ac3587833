/*
 * Searches meetings by name through the app service as the user types and lists the matches.
 * Tapping a meeting whose member module is enabled opens its member list and closes this screen;
 * otherwise a toast reports missing permission. Each accepted service answer replaces the field
 * list and the adapter's rows, then a message to handler triggers the redraw. initView runs from
 * onCreate because it does not use the service.
 */
package com.galleren.meeting.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.ContactListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactMeetingListSearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	public static final String ACTION = "com.galleren.meeting.app.activity.ContactMeetingListSearchActivity";
	
	EditText searchEditText;
	Button clearButton, bakButton;
	private ListView listView;
	
	private ContactListAdapter adapter;
	private List<MeetingVo> list = new LinkedList<MeetingVo>();
	private Map<Integer, MeetingVo> map = new HashMap<Integer, MeetingVo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_search_activity);
		initView();
	}

	public void initView() {
		searchEditText = (EditText)findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(mTextWatcher);
		clearButton = (Button)findViewById(R.id.button_clear);
		bakButton = (Button)findViewById(R.id.meeting_list_search_bak);
		bakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.meeting_search_list);
		// Creates the adapter only once; a later call to initView reuses the existing adapter.
		if(adapter == null){
			adapter = new ContactListAdapter(this, list);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.meeting_list_search_bak:
				finish();
				break;
			case R.id.button_clear:
				searchEditText.setText("");
				break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchMeeting(s.toString());
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(searchEditText.getText().toString() != null && !searchEditText.getText().toString().equals("")){
				clearButton.setVisibility(View.VISIBLE);
			}else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Clears the shown rows immediately; empty text sends no request, so clearing the box leaves
	 * an empty list.
	 */
	public void searchMeeting(String name) {
		adapter.clear();
		if (!TextUtils.isEmpty(name)) {
			// Asks the service for matches with the page arguments shown, so only that one page of
			// results appears.
			mService.searchMeeting(name, 1, 16, new IResponseListener() {

				@Override
				public void onResponse(GeneralResult gr) {
					// The answer to a text the box no longer holds is dropped; the current one
					// replaces the rows.
					if (gr.getResult() == 0 && name.equals(searchEditText.getText().toString())) {
						list = (List<MeetingVo>) gr.getEntity();
						adapter.clear();
						adapter.addAll(list);
						// The redraw goes through handler, whose messages run on the thread that
						// created it, which is the main thread for this activity's field.
						handler.sendEmptyMessage(0);
					}
				}
			});

		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's current rows; a meeting without the member module opens
		// nothing.
		MeetingVo meetingVo = adapter.getMeetingVO(position);
		if(!meetingVo.isMemberModuleEnabled()){
			Toast.makeText(this, "您无权限查看该会议联系人...", 2*1000).show();
		}else{
			Intent intent = new Intent(this, MemberListActivity.class);
			// MemberListActivity receives the meeting id under "id", and this screen then
			// finishes, so back returns past it.
			intent.putExtra("id", meetingVo.getId());
			this.startActivity(intent);
			this.finish();
		}
	}
}
