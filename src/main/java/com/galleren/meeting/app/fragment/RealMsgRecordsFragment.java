/*
 * Lists the current phone's private chat conversations from the local database, ten at a time, and
 * opens the chat screen for a tapped row. init builds the adapter over the shared list on its
 * first call, and initData appends the next page. onResume and the CHAT_MESSAGE_CUSTOM broadcast
 * both clear the list and reload from the first page. hasrecords turns false on an empty page and
 * stops scroll paging until a reload resets it. The receiver is registered in onResume and removed
 * in onPause.
 */
package com.galleren.meeting.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.MeetingPrivateChartActivity;
import com.galleren.meeting.app.adapter.RealMsgRecordsListAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.vo.PrivateChatListVo;

import java.util.ArrayList;
import java.util.List;

public class RealMsgRecordsFragment extends BaseFragment implements
		OnItemClickListener, OnScrollListener {
	public static final String KEY_PIDS = "pids";
	private View view;
	private ListView listView;
	private RealMsgRecordsListAdapter adapter;
	private List<PrivateChatListVo> list = new ArrayList<PrivateChatListVo>();
	private TextView noCallRecordsTextView;
	private boolean hasrecords = true;
	private boolean isCreate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused. Removing it from its old parent lets it be
		// returned again without an already-has-parent error.
		if (view == null) {
			view = inflater.inflate(R.layout.msg_records_h, container, false);
			listView = (ListView) view.findViewById(R.id.call_records_list);
			noCallRecordsTextView = (TextView) view
					.findViewById(R.id.no_records_list_text);
		}
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) {
			vg.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Requires mService. The first call loads rows 0–9 and hands the same list object to the
	 * adapter, so later list changes appear after notifyDataSetChanged. Later calls only check the
	 * count. With no rows, the empty-list text stays visible.
	 */
	public void init() {
		if (adapter == null) {
			list.clear();
			List<PrivateChatListVo> tempList = mService.getDB()
					.queryPrivateChatByStatistics(mService.getPhone(), 0, 10);
			if (tempList != null && tempList.size() > 0) {
				list.addAll(tempList);
				noCallRecordsTextView.setVisibility(View.GONE);
			} else {
				hasrecords = false;
			}
			adapter = new RealMsgRecordsListAdapter(getActivity(), list);
			adapter.setAppManager(mService);
		} else {
			int count = adapter.getCount();
			if (count > 0) {
				noCallRecordsTextView.setVisibility(View.GONE);
			} else {
				hasrecords = false;
			}
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	/**
	 * Loads the next page at offset adapter.getCount(); with 10 rows shown, it reads rows 10–19.
	 * An empty page sets hasrecords false, which stops further paging.
	 */
	public void initData() {
		List<PrivateChatListVo> tempList = mService.getDB()
				.queryPrivateChatByStatistics(mService.getPhone(),
						adapter.getCount(), 10);
		if (tempList != null && tempList.size() > 0) {
			list.addAll(tempList);
			noCallRecordsTextView.setVisibility(View.GONE);
		} else {
			hasrecords = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped until onServiceCreated has run. init keeps the existing adapter; the list is
		// emptied and paging re-enabled before initData reads a page at the adapter's current
		// count.
		if (mService != null&&isCreate) {
			init();
			list.clear();
			hasrecords = true;
			initData();
			adapter.notifyDataSetChanged();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galleren.meeting.app.receiver.CHAT_MESSAGE_CUSTOM");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onServiceCreated(IAppManager am) {
		super.onServiceCreated(am);
		init();
		isCreate = true;
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"com.galleren.meeting.app.receiver.CHAT_MESSAGE_CUSTOM")) {
				intent.getIntegerArrayListExtra(KEY_PIDS);

				if (mService != null&&isCreate) {
					init();
					list.clear();
					hasrecords = true;
					initData();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// position indexes the shared list directly.
		PrivateChatListVo chat = list.get(position);
		Intent intent = new Intent(getActivity(),
				MeetingPrivateChartActivity.class);
		intent.putExtra("userPhone", chat.getTargetPhone());
		if (chat.getUser() != null) {
			// The display name falls back to the target phone when the user is missing or has an
			// empty real name.
			intent.putExtra("userName", TextUtils.isEmpty(chat.getUser()
					.getRealname()) ? chat.getTargetPhone() : chat.getUser()
					.getRealname());
		} else {
			intent.putExtra("userName", chat.getTargetPhone());
		}

		// Marks messages read in both directions before the chat opens.
		mService.getDB().setPrivateChatReaded(chat.getTargetPhone(),
				mService.getPhone());

		mService.getDB().setPrivateChatReaded(mService.getPhone(),
				chat.getTargetPhone());

		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads another page only when scrolling stops, paging is still on and the last row is
		// visible. For example, with 20 rows, a last visible position of 19 equals count − 1 and
		// initData runs; at 18 nothing loads.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && hasrecords) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				initData();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
