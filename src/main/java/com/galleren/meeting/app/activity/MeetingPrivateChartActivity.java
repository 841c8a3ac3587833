/*
 * Shows a one-to-one chat between the signed-in phone and userPhone, reading it from the local
 * database and sending messages through the service. Loading starts in onServiceConnected with the
 * newest page. Older pages are prepended when the list rests at the top, and a broadcast received
 * while resumed reloads the newest rows. The static MainActivity.ispChat flag is true only between
 * onResume and onPause.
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
import com.galleren.meeting.app.vo.PrivateChat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 私聊界面
 */
public class MeetingPrivateChartActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Rows per page for both the first load and each older page.
	 */
	private static final int PAGE_SIZE = 20;
	private static final String CHAT_MESSAGE_CUSTOM = "com.galleren.meeting.app.receiver.CHAT_MESSAGE_CUSTOM";

	private ListView listView;
	private EditText contentEdit;
	private ChartListAdapter adapter;
	private List<PrivateChat.TableRowVo> list = new ArrayList<PrivateChat.TableRowVo>();
	/**
	 * The other party's phone keys every query, read-mark and send; userName is used only for the
	 * title.
	 */
	private String userPhone;
	private String userName;
	/**
	 * Cleared when a query returns fewer rows than requested, which stops further paging on
	 * scroll.
	 */
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_private_chart);
		userPhone = getIntent().getStringExtra("userPhone");
		userName = getIntent().getStringExtra("userName");
		TextView topName = (TextView) findViewById(R.id.top_name);
		// Falls back to the phone number when no name was passed.
		topName.setText(TextUtils.isEmpty(userName) ? userPhone : userName);
		listView = (ListView) findViewById(R.id.chart_list);
		contentEdit = (EditText) findViewById(R.id.chart_content);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// The adapter needs the service, so it is created only here and not in onCreate.
		adapter = new ChartListAdapter(this, list);
		adapter.setAppManager(mService);
		adapter.setLocalDbHandler(mService.getDB());
		listView.setAdapter(adapter);
		reload(PAGE_SIZE);
		mService.deletePrivateChatNotification();
	}

	/**
	 * 从本地库读取最近的 size 条消息
	 */
	private void reload(int size) {
		// Offset 0 returns the newest rows, between this device's phone and userPhone.
		List<PrivateChat.TableRowVo> l = mService.getDB().queryPrivateChat(mService.getPhone(), userPhone, 0, size);
		// Twenty of twenty keeps paging enabled; fewer means no older history remains.
		hasMore = l.size() >= size;
		list.clear();
		list.addAll(l);
		// Reading the conversation marks messages from userPhone to this phone as read.
		mService.getDB().setPrivateChatReaded(userPhone, mService.getPhone());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message at the end.
		listView.setSelection(list.size() - 1);
	}

	public void send(View view) {
		final String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mService == null) {
			return;
		}
		// A holder array gives the listener access to the row returned by chatPrivate. If the
		// response comes before the assignment, only the failure toast applies.
		final PrivateChat.TableRowVo[] sent = new PrivateChat.TableRowVo[1];
		sent[0] = mService.chatPrivate(userPhone, 0, mService.getPhone(), DateTimeUtils.format(new Date()), content,
				new IResponseListener() {
					@Override
					public void onResponse(GeneralResult gr) {
						if (sent[0] != null) {
							// Result 0 marks the row sent (1); anything else marks it 0.
							sent[0].setSuccess(gr.getResult() == 0 ? 1 : 0);
							adapter.notifyDataSetChanged();
						}
						if (gr.getResult() != 0) {
							Toast.makeText(MeetingPrivateChartActivity.this, "发送失败.." + gr.getReason(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		contentEdit.setText("");
		// The new row is appended immediately so it shows while the request is pending.
		if (sent[0] != null) {
			list.add(sent[0]);
			adapter.notifyDataSetChanged();
			listView.setSelection(list.size() - 1);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mService != null && adapter != null) {
				// Reloads the newest rows plus one page, keeping older rows already scrolled in:
				// 40 shown means the latest 60 are read.
				reload(list.size() + PAGE_SIZE);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.ispChat = true;
		registerReceiver(receiver, new IntentFilter(CHAT_MESSAGE_CUSTOM));
	}

	@Override
	protected void onPause() {
		MainActivity.ispChat = false;
		// Unregisters the receiver registered in onResume, so the two calls stay balanced across
		// the lifecycle.
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到顶部时加载更早的消息
		if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && hasMore && mService != null
				&& adapter != null) {
			// The offset of list.size() skips the rows already shown and fetches the next older
			// page.
			List<PrivateChat.TableRowVo> l = mService.getDB().queryPrivateChat(mService.getPhone(), userPhone,
					list.size(), PAGE_SIZE);
			hasMore = l.size() >= PAGE_SIZE;
			list.addAll(0, l);
			adapter.notifyDataSetChanged();
			// Keeps the former first row in place after the prepend: adding 20 rows selects index
			// 20.
			listView.setSelection(l.size());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
