/*
 * Lists stored notices from the service database in pages of 20, starting once the service
 * connects. A fresh page is appended when the list settles at its last row. A notice broadcast
 * reloads from page 1. The static list is shared with NoticeInfoActivity, which reads items by the
 * position passed on click.
 */
package com.galleren.meeting.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.NoticeListAdapter;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.NoticeVo;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Static so that NoticeInfoActivity can read the clicked item by index. It is cleared in
	 * onCreate and onDestroy, so it only holds data while this screen exists.
	 */
	public static List<NoticeVo> list = new ArrayList<NoticeVo>();
	private NoticeListAdapter adapter;
	private TextView noNoticeText;
	private ListView noticeList;
	/**
	 * Set false by the first empty page, after which scrolling to the bottom stops requesting
	 * more.
	 */
	private boolean hasNotice = true;
	/**
	 * Page number for the next queryNotices call, starting at 1 and advancing after every call,
	 * even an empty one.
	 */
	private int index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);

		noNoticeText = (TextView) findViewById(R.id.no_notice_list_text);
		noticeList = (ListView) findViewById(R.id.notice_list);
		noticeList.setOnScrollListener(this);

		list.clear();

		IntentFilter filter = new IntentFilter("com.galleren.meeting.app.receiver.NOICE_MESSAGE_CUSTOM");
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		adapter = new NoticeListAdapter(this, list);
		adapter.setDB(mService.getDB());
		noticeList.setAdapter(adapter);
		noticeList.setOnItemClickListener(this);
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void initData() {
		// Fetches the page at index with size 20 and appends it to the shared list.
		List<NoticeVo> noticeList = mService.getDB().queryNotices(index, 20);

		if (noticeList.size() > 0) {
			noNoticeText.setVisibility(View.GONE);
			list.addAll(noticeList);
			adapter.notifyDataSetChanged();
		} else {
			hasNotice = false;
		}
		// Loading notices resets the NEW_NOTICE preference to 0, whether or not this page had any.
		PrefHelper.setIntValue(getApplication(), Constants.NEW_NOTICE, 0);
		index++;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NoticeInfoActivity.class);
		intent.putExtra("index", position);
		NoticeVo vo = list.get(position);
		// The notice is marked read both in the database and on the cached object, so the onResume
		// refresh shows it as read without re-querying.
		if (vo.getIsReaded() == 0) {
			mService.getDB().setNoticeReaded(vo.getId());
			vo.setIsReaded(1);
		}
		startActivity(intent);
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 服务连接前不刷新：连接后 onServiceConnected 会从头加载
			if (adapter != null && intent.getAction().equals("com.galleren.meeting.app.receiver.NOICE_MESSAGE_CUSTOM")) {
				list.clear();
				index = 1;
				initData();
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		unregisterReceiver(receiver);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 滚动到底部时加载下一页
			if (hasNotice) {
				// A page is loaded only when scrolling stops with the final row visible. For
				// example, with 20 rows, getLastVisiblePosition() must be 19.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					initData();
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

			break;
		}
	}

}
