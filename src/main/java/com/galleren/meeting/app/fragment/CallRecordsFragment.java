/*
 * Shows a paged list of call records read from the service database, ten rows per page, and lets a
 * tapped row start a VoIP call when VoIP credentials are stored. onServiceCreated calls init,
 * which loads the first page and binds the adapter, then sets isCreate. Later onActivityCreated
 * calls reuse the cached view and reload from page 1. All loading mutates one list shared with the
 * adapter, and changes appear after message 0 reaches the handler. Scrolling to rest on the last
 * row loads the next page until a query comes back empty.
 */
package com.galleren.meeting.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.CallRecordsListAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.CallRecordVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import java.util.ArrayList;
import java.util.List;

public class CallRecordsFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Inflated once and reused whenever onCreateView runs again, so the list view and empty-text
	 * view keep their state.
	 */
	private View view;
	private ListView listView;
	/**
	 * The same instance is handed to the adapter, so it is only cleared and appended to, never
	 * replaced.
	 */
	private List<CallRecordVo> list = new ArrayList<CallRecordVo>();
	private CallRecordsListAdapter adapter;
	/**
	 * Read from stored preferences only on the first onActivityCreated; it decides whether a row
	 * tap calls or shows the no-permission toast.
	 */
	private boolean isCanCall;
	/**
	 * 1-based number of the next page to query; every query increments it, even an empty one.
	 */
	private int pageIndex = 1;
	private TextView noCallRecordsTextView;
	/**
	 * Cleared when a query returns null or no rows, which stops scroll-triggered loading until a
	 * reload sets it back to true.
	 */
	private boolean hasrecords = true;
	/**
	 * Becomes true after onServiceCreated has run init, so later onActivityCreated calls reload
	 * data instead of reading credentials.
	 */
	private boolean isCreate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.call_records_h, container, false);
			listView = (ListView)view.findViewById(R.id.call_records_list);
			noCallRecordsTextView = (TextView)view.findViewById(R.id.no_records_list_text);
		}
		// A view returned from onCreateView must not already have a parent, so the cached view is
		// detached from any previous container first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isCreate) {
			isCanCall = initVoIp(getActivity());
		}
		// Reload from page 1. init only rebinds the existing adapter, then the shared list is
		// refilled. For example, pageIndex is reset to 1 and initData moves it to 2.
		if (mService != null && isCreate) {
			init();
			list.clear();
			pageIndex = 1;
			hasrecords = true;
			initData();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 通话
	 * 
	 * @param phone
	 * @param name
	 */
	void startVoipCall(String phone, String name) {
		// step1:直接从数据库获取对方的协处理号码
		UserVo user = mService.getDB().queryUserSubAccount(phone);
		// The account is looked up by phone in the local database: no row and a row without a VoIP
		// account each only show a toast.
		if (user == null) {
			Toast.makeText(getActivity(), "正在获取对方通讯号码!!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(user.getVoipAccount())) {
			Toast.makeText(getActivity(), "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
		} else {
			// step2:检查SDK是否已经启动
			if (CCPHelper.getInstance().isOnline()) {
				Intent intent = new Intent(getActivity(), CallOutActivity.class);
				// The call screen gets the VoIP account and the phone from the stored user row,
				// while the name comes from the caller.
				intent.putExtra("VoIPInput", user.getVoipAccount());
				intent.putExtra("mode", "voip_talk");
				intent.putExtra("callName", name);
				intent.putExtra("callPhone", user.getPhone());
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 判断VoIP账号信息是否齐全
	 * 
	 * @param act
	 * @return
	 */
	public boolean initVoIp(Context act) {
		String subAccount = PrefHelper.getStringValue(act, Constants.Sub_Account);
		String subToken = PrefHelper.getStringValue(act, Constants.Sub_Token);
		String voipId = PrefHelper.getStringValue(act, Constants.VoIP_ID);
		String voipPwd = PrefHelper.getStringValue(act, Constants.VoIP_PWD);
		// All four stored values must be non-empty; any missing one yields false.
		if (!TextUtils.isEmpty(subAccount) && !TextUtils.isEmpty(subToken) && !TextUtils.isEmpty(voipId) && !TextUtils.isEmpty(voipPwd)) {
			return true;
		} else {
			return false;
		}
	}

	public void init() {
		// On the first call page 1 is queried and the adapter is built around the shared list,
		// leaving pageIndex at 2. On later calls the existing adapter is kept and only its row
		// count is checked.
		if (adapter == null) {
			List<CallRecordVo> listVos = mService.getDB().query(pageIndex, 10);
			pageIndex++;
			list.clear();
			if (listVos != null && listVos.size() > 0) {
				list.addAll(listVos);
				noCallRecordsTextView.setVisibility(View.GONE);
			} else {
				hasrecords = false;
			}
			adapter = new CallRecordsListAdapter(getActivity(), list);
		} else {
			if (adapter.getCount() > 0) {
				noCallRecordsTextView.setVisibility(View.GONE);
			} else {
				hasrecords = false;
			}
		}
		// The adapter and both listeners are set on every call, so a reload through init rebinds
		// them as well.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}
	
	public void initData(){
		// Appends the next page to the shared list without notifying the adapter; callers post
		// message 0 afterwards. For example, with pageIndex 2 it queries page 2 and leaves
		// pageIndex at 3.
		List<CallRecordVo> listVos = mService.getDB().query(pageIndex, 10);
		pageIndex++;
		if (listVos != null && listVos.size() > 0) {
			list.addAll(listVos);
			noCallRecordsTextView.setVisibility(View.GONE);
		}else{
			hasrecords = false;
		}

	}

	@Override
	public void onServiceCreated(IAppManager am) {
		super.onServiceCreated(am);
		// isCreate is set only after this first load, so onActivityCreated knows data already
		// exists.
		init();
		isCreate = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header or footer is added to this list view, so positions index the shared list
		// directly.
		CallRecordVo call = list.get(position);
		if (isCanCall) {
			startVoipCall(call.getPhone(), call.getRealname());
		} else {
			Toast.makeText(getActivity(), "您无通话权限!!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Message 0 tells the adapter that the shared list changed; other message codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			if (hasrecords) {
				// Loads more only once scrolling stops with the last row visible. For example,
				// with 10 rows, the last visible position 9 equals count minus 1, so page 2 is
				// fetched.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					initData();
					handler.sendEmptyMessage(0);
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
