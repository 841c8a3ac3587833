/*
 * Shows a meeting's whole-meeting group chat (discussion group 0), reading it from the local
 * database and sending new messages through the service. Nothing data-related happens before
 * onServiceConnected. That method resolves the meeting's webId from the local id in the intent,
 * builds the adapter, loads the newest page and starts paging the meeting's members into the
 * database so that senders can be shown. Scrolling to the top prepends older pages. A broadcast
 * received while the screen is resumed reloads the newest rows, and the static
 * MainActivity.isgChat flag is true only between onResume and onPause.
 */
package com.galleren.meeting.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.ChartListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.GroupChat;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议群聊界面，讨论组0为整个会议
 */
public class MeetingGroupChartActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Rows fetched per page, both for the first load and for each older page added on scroll.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Discussion group 0 stands for the whole meeting; every query, read-mark and send here uses
	 * it.
	 */
	private static final int GROUP_ID = 0;
	private static final String CHAT_MESSAGE_CUSTOM = "com.galleren.meeting.app.receiver.CHAT_MESSAGE_CUSTOM";

	private ListView listView;
	private EditText contentEdit;
	private ChartListAdapter adapter;
	private List<GroupChat.TableRowVo> list = new ArrayList<GroupChat.TableRowVo>();
	private int id;
	private int webId;
	/**
	 * False once a query returns fewer rows than it asked for; after that, scrolling to the top
	 * queries nothing more.
	 */
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_group_chart);
		// This is the local meeting id; -1 when the extra is missing, in which case the lookup in
		// onServiceConnected decides whether the screen stays.
		id = getIntent().getIntExtra("meetingId", -1);
		String moduleName = getIntent().getStringExtra("moduleName");
		TextView topName = (TextView) findViewById(R.id.top_name);
		topName.setText(TextUtils.isEmpty(moduleName) ? "会议群聊" : moduleName);
		if (!getIntent().getBooleanExtra("isShowMember", false)) {
			findViewById(R.id.chart_member_btn).setVisibility(View.GONE);
		}
		listView = (ListView) findViewById(R.id.chart_list);
		contentEdit = (EditText) findViewById(R.id.chart_content);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// The database and the server key chats by webId, so the local id must be resolved first;
		// an unknown id closes the screen before any adapter exists.
		MeetingVo vo = mService.getDB().queryMeetingById(id);
		if (vo == null) {
			Toast.makeText(this, "会议不存在..", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		webId = vo.getWebId();
		adapter = new ChartListAdapter(this, list);
		adapter.setAppManager(mService);
		adapter.setLocalDbHandler(mService.getDB());
		listView.setAdapter(adapter);
		// Order matters here: the adapter must exist before reload notifies it, and webId must be
		// set before both reload and loadMembers use it.
		reload(PAGE_SIZE);
		mService.deleteGroupChatNotification();
		loadMembers(0);
	}

	/**
	 * 逐页保存会议的全部成员（getMembersByMeeting 写入本地库），聊天行据此显示发送人
	 */
	private void loadMembers(final int startIndex) {
		// Pages recursively: each successful non-empty page starts the next request at startIndex
		// plus that page's size. For example, pages of 30 and 0 entries lead to calls at 0 and 30,
		// and the empty page stops it. A non-zero result or a non-list entity also stops it.
		mService.getMembersByMeeting(webId, -1, startIndex, new IResponseListener() {
			@Override
			public void onResponse(GeneralResult gr) {
				if (gr.getResult() == 0 && gr.getEntity() instanceof List && !((List<?>) gr.getEntity()).isEmpty()) {
					// Redraws rows whose sender names may only now be in the local database.
					adapter.notifyDataSetChanged();
					loadMembers(startIndex + ((List<?>) gr.getEntity()).size());
				}
			}
		});
	}

	/**
	 * 从本地库读取最近的 size 条消息
	 */
	private void reload(int size) {
		List<GroupChat.TableRowVo> l = mService.getDB().queryGroupChat(GROUP_ID, webId, 0, size);
		// Fewer rows than requested means the history is exhausted; getting exactly 20 of 20
		// leaves paging on.
		hasMore = l.size() >= size;
		list.clear();
		list.addAll(l);
		mService.getDB().setGroupChatReaded(GROUP_ID, webId);
		adapter.notifyDataSetChanged();
		// Jumps to the last row, the newest message.
		listView.setSelection(list.size() - 1);
	}

	public void send(View view) {
		final String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mService == null || adapter == null) {
			return;
		}
		// A one-element array lets the listener reach the row returned by chatGroup. The listener
		// updates success only if that assignment has already happened when the response arrives.
		final GroupChat.TableRowVo[] sent = new GroupChat.TableRowVo[1];
		sent[0] = mService.chatGroup(webId, 0, GROUP_ID, content, DateTimeUtils.format(new Date()),
				new IResponseListener() {
					@Override
					public void onResponse(GeneralResult gr) {
						if (sent[0] != null) {
							// The success flag becomes 1 for result 0 and 0 for any other result;
							// the adapter redraw shows the row's new state.
							sent[0].setSuccess(gr.getResult() == 0 ? 1 : 0);
							adapter.notifyDataSetChanged();
						}
						if (gr.getResult() != 0) {
							Toast.makeText(MeetingGroupChartActivity.this, "发送失败.." + gr.getReason(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		contentEdit.setText("");
		// The returned row is appended at once, before the server answers, so the message shows
		// while it is still pending.
		if (sent[0] != null) {
			list.add(sent[0]);
			adapter.notifyDataSetChanged();
			listView.setSelection(list.size() - 1);
		}
	}

	public void toMemberList(View view) {
		Intent intent = new Intent(this, MemberListActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * Rereads the newest rows with room for one extra page beyond what is loaded. With 40 rows
	 * shown, it reads the latest 60, so new messages are added without losing the older ones
	 * already scrolled in.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mService != null && adapter != null) {
				reload(list.size() + PAGE_SIZE);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here is paired with the unregister in onPause, so the receiver is live only
		// while this screen is in front.
		MainActivity.isgChat = true;
		registerReceiver(receiver, new IntentFilter(CHAT_MESSAGE_CUSTOM));
	}

	@Override
	protected void onPause() {
		MainActivity.isgChat = false;
		unregisterReceiver(receiver);
		if (mService != null) {
			// Marks everything read again on leaving, covering messages that arrived after the
			// last reload.
			mService.getDB().setGroupChatReaded(GROUP_ID, webId);
		}
		super.onPause();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到顶部时加载更早的消息
		if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && hasMore && adapter != null) {
			// The offset equals the number of rows already shown, so this fetches the next older
			// page.
			List<GroupChat.TableRowVo> l = mService.getDB().queryGroupChat(GROUP_ID, webId, list.size(), PAGE_SIZE);
			hasMore = l.size() >= PAGE_SIZE;
			list.addAll(0, l);
			adapter.notifyDataSetChanged();
			// Keeps the view on the row that was on top before: with 20 older rows added, index 20
			// is that former first row.
			listView.setSelection(l.size());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
