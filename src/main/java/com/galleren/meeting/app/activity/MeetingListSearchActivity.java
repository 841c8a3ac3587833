/*
 * Searches meetings by name as the user types. onCreate only reads isBelong. Views and the adapter
 * are wired in onServiceConnected, because the adapter needs mService. Each text change clears the
 * adapter and, for non-empty text, asks the service for matches. An accepted response refills the
 * adapter and posts message 0 so the handler redraws the list. Tapping a meeting of type 0 or 2
 * opens MeetingAllInfoActivity and closes the search screen.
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

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.MeetingListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: MeetingListSearchActivity
 * @Description: (按名称搜索会议)
 */
public class MeetingListSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	EditText searchEditText;
	Button clearButton;
	Button bakButton;
	private ListView listView;
	public static final String ACTION = "com.galleren.meeting.app.activity.MeetingListSearchActivity";

	private MeetingListAdapter adapter;
	/**
	 * Passed to the adapter and to every search, and forwarded to the detail screen on item click.
	 */
	private boolean isBelong = false;

	/**
	 * Replaced as a whole by each accepted search response rather than added to.
	 */
	private List<MeetingVo> list = new LinkedList<MeetingVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_search_activity);
		isBelong = getIntent().getBooleanExtra("isBelong", false);

	}

	public void initView() {
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(mTextWatcher);
		clearButton = (Button) findViewById(R.id.button_clear);
		bakButton = (Button) findViewById(R.id.meeting_list_search_bak);
		bakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.meeting_search_list);

		// The adapter is created only once, so a repeated connection reuses the same adapter and
		// its rows.
		if (adapter == null) {
			adapter = new MeetingListAdapter(MeetingListSearchActivity.this,
					list, isBelong);
		}

		listView.setAdapter(adapter);
		// The adapter receives the service here, which is why initView waits for the connection
		// and is not called from onCreate.
		adapter.setAppManager(mService);

		listView.setOnItemClickListener(this);

	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.meeting_list_search_bak:
			this.finish();
			break;

		case R.id.button_clear:
			searchEditText.setText("");
			break;

		default:
			break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every text change sends a search right away; answers to older texts are filtered out
			// in the listener.
			searchMeeting(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is visible only while the box holds text.
			if (searchEditText.getText().toString() != null
					&& !searchEditText.getText().toString().equals("")) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};

	public void searchMeeting(String name) {
		// Clearing first means that emptying the box empties the list without sending a request.
		adapter.clear();
		if (!TextUtils.isEmpty(name)) {
			mService.searchMeeting(isBelong, name, 1, 16,
					new IResponseListener() {

						@Override
						public void onResponse(GeneralResult gr) {
							// The answer to a text the box no longer holds is dropped.
							if (gr.getResult() == 0 && name.equals(searchEditText.getText().toString())) {
								// The entity is cast to List<MeetingVo> without any type check.
								list = (List<MeetingVo>) gr.getEntity();
								// Results replace the adapter's rows, and the redraw is posted to
								// the main thread through the handler.
								adapter.clear();
								adapter.addAll(list);
								handler.sendEmptyMessage(0);
							}
						}
					});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly. False is returned for every key and super.onKeyDown
		// is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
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
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MeetingVo vo = adapter.getMeetingVO(position);
		// Only meetings of type 0 or 2 open the detail screen; a tap on any other type does
		// nothing.
		if (vo.getMeetingType() == 0
				|| vo.getMeetingType() == 2) {
			Intent intent = new Intent(this, MeetingAllInfoActivity.class);
			intent.putExtra("meetingId", vo.getId());
			intent.putExtra("isBelong", isBelong);
			startActivity(intent);
			// Finishing here means Back from the detail screen does not return to the search.
			this.finish();
		}
	}

}
