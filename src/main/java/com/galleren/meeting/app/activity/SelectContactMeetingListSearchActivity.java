/*
 * Searches meetings by name as the user types and lists the matches; tapping one opens that
 * meeting's member picker for choosing attendees. Searching waits on the service: the adapter is
 * made in onCreate, and onServiceConnected hands it the service and runs a search with the text
 * already typed. Attendees already chosen for a meeting are kept in a static map on the launching
 * screen, keyed by the meeting's webId. The tapped meeting's entry goes to the picker, and this
 * screen closes.
 */
package com.galleren.meeting.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.galleren.meeting.app.vo.SelectMemberVo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 选择参会人员时搜索会议，选中会议后进入该会议的成员选择
 */
public class SelectContactMeetingListSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Extra key under which the chosen meeting's SelectMemberVo goes to MemberSelectListActivity.
	 */
	private static final String seralizableKey = "irdc.ex03_10.seralizableKey";

	private EditText searchEditText;
	private Button clearButton, bakButton;
	private ListView listView;
	private ContactListAdapter adapter;
	private List<MeetingVo> list = new LinkedList<MeetingVo>();
	/**
	 * Chooses which launching screen's static selection map is used, and is forwarded to the
	 * picker.
	 */
	private boolean isCallFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_search_activity);
		isCallFirst = getIntent().getBooleanExtra("CallFirst", false);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(mTextWatcher);
		clearButton = (Button) findViewById(R.id.button_clear);
		bakButton = (Button) findViewById(R.id.meeting_list_search_bak);
		bakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.meeting_search_list);
		adapter = new ContactListAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		adapter.setAppManager(mService);
		// Covers text typed before the service was bound, since those keystrokes could not search.
		searchMeeting(searchEditText.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meeting_list_search_bak:
			finish();
			break;
		case R.id.button_clear:
			// Setting empty text fires the watcher, which clears the list and hides this button.
			searchEditText.setText("");
			break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke starts a new search; stale replies are dropped in the response
			// listener.
			searchMeeting(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	};

	private void searchMeeting(final String name) {
		// The list is cleared first, so empty text or an unbound service leaves it empty.
		adapter.clear();
		if (!TextUtils.isEmpty(name) && mService != null) {
			mService.searchMeeting(name, 1, 16, new IResponseListener() {

				@Override
				public void onResponse(GeneralResult gr) {
					// 只显示最后一次输入的结果
					if (gr.getResult() == 0 && name.equals(searchEditText.getText().toString())) {
						adapter.clear();
						adapter.addAll((List<MeetingVo>) gr.getEntity());
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MeetingVo meetingVo = adapter.getMeetingVO(position);
		// Meetings without the member module cannot be opened; only a toast is shown.
		if (!meetingVo.isMemberModuleEnabled()) {
			Toast.makeText(this, "您无权限查看该会议联系人...", 2 * 1000).show();
		} else {
			// 已选成员按会议webId保存在发起页的表中
			Map<Integer, SelectMemberVo> selected = isCallFirst ? CreateCallFirstActivity.selectMemberVoMap
					: SelectMemberActivity.selectMemberVoMap;
			SelectMemberVo m = selected.get(meetingVo.getWebId());
			// With no earlier choice for this meeting, the picker starts from an empty selection.
			if (m == null) {
				m = new SelectMemberVo();
			}
			Intent intent = new Intent(this, MemberSelectListActivity.class);
			intent.putExtra("id", meetingVo.getId());
			intent.putExtra("moduleName", meetingVo.getMeetingName());
			intent.putExtra("CallFirst", isCallFirst);
			intent.putExtra(seralizableKey, m);
			startActivity(intent);
			// Closing here means that leaving the picker skips this search screen.
			finish();
		}
	}
}
