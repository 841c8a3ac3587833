/*
 * Shows the meetings the user can pick contacts from, loaded in pages of 8 as the list scrolls to
 * its end. loadPage calls searchMeeting, and the response callback appends to the shared list and
 * posts messages to the handler, which refreshes the adapter and dismisses the progress dialog.
 * Tapping a meeting opens MemberSelectListActivity with the selection already saved for that
 * meeting in SelectMemberActivity.selectMemberVoMap. init runs from onServiceCreated and again
 * from onActivityCreated once the service has been seen, and the list and adapter are kept across
 * these calls.
 */
package com.galleren.meeting.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.MemberSelectListActivity;
import com.galleren.meeting.app.activity.SelectMemberActivity;
import com.galleren.meeting.app.adapter.ContactListAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.SelectMemberVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择会议成员的会议列表，已选成员保存在 SelectMemberActivity.selectMemberVoMap
 */
public class MeetingSelectContactListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * The extra key under which the SelectMemberVo is passed. The receiving activity must read the
	 * same key.
	 */
	private final static String seralizableKey = "irdc.ex03_10.seralizableKey";
	private MyListView listView;
	private ContactListAdapter adapter;
	private ProgressDialog progress;
	private ImageView noContactImg;
	private List<MeetingVo> list = new ArrayList<MeetingVo>();
	/**
	 * Set after the first onServiceCreated, so onActivityCreated calls init only when the service
	 * is already available.
	 */
	private boolean isCreate = false;
	/**
	 * True while a page request is in flight, so scrolling to the end again cannot start a second
	 * request.
	 */
	private boolean isSelect = false;
	/**
	 * Number of the next page to request. It starts at 1 and advances when each response arrives.
	 */
	private int meetingIndex = 1;
	private boolean hasMeeting = true;

	/**
	 * The handler is created with the fragment, so its messages run on that thread. Message 0
	 * refreshes the list and hides the empty image once meetings exist; message 2 dismisses the
	 * progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (list.size() > 0) {
					noContactImg.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.meeting_contact_list, container, false);
		listView = (MyListView) view.findViewById(R.id.contact_list);
		noContactImg = (ImageView) view.findViewById(R.id.no_meeting_group_img);
		return view;
	}

	@Override
	public void onServiceCreated(IAppManager mService) {
		super.onServiceCreated(mService);
		init();
		isCreate = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mService != null && isCreate) {
			init();
		}
	}

	public void init() {
		if (adapter == null) {
			adapter = new ContactListAdapter(getActivity(), list);
			adapter.setAppManager(mService);
		}
		// The adapter is created once and reattached here, so a recreated view shows the meetings
		// already loaded.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadPage();
			}
		});
		// Meetings already in the list are shown at once. Only an empty list triggers the first
		// page load.
		if (list.size() > 0) {
			noContactImg.setVisibility(View.GONE);
		} else {
			loadPage();
		}
	}

	/**
	 * 每页8个会议，取到空页后不再加载
	 */
	private void loadPage() {
		// No request is made while one is pending, or after an empty page has been seen.
		if (isSelect || !hasMeeting) {
			return;
		}
		isSelect = true;
		progress = ProgressDialog.show(getActivity(), "", "正在加载,请稍候...");
		mService.searchMeeting(null, meetingIndex, 8, new IResponseListener() {

			@Override
			public void onResponse(GeneralResult gr) {
				meetingIndex++;
				isSelect = false;
				handler.sendEmptyMessage(2);
				if (gr.getResult() == 0) {
					List<MeetingVo> voList = (List<MeetingVo>) gr.getEntity();
					// Only an empty page stops loading. For example, with 10 meetings, pages 1 and
					// 2 return 8 and 2, and the request for page 3 returns none and sets
					// hasMeeting to false.
					if (voList.size() == 0) {
						hasMeeting = false;
					}
					list.addAll(voList);
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is indexed from position - 1, so position 1 maps to the first meeting.
		MeetingVo meetingVo = adapter.getMeetingVO(position - 1);
		if (!meetingVo.isMemberModuleEnabled()) {
			Toast.makeText(getActivity(), "您无权限查看该会议联系人...", 2000).show();
		} else {
			Intent intent = new Intent(getActivity(), MemberSelectListActivity.class);
			intent.putExtra("id", meetingVo.getId());
			intent.putExtra("moduleName", meetingVo.getMeetingName());
			// The earlier selection for this meeting is looked up by its webId. A new empty
			// SelectMemberVo is sent when there is none.
			SelectMemberVo m = SelectMemberActivity.selectMemberVoMap.get(meetingVo.getWebId());
			if (m == null) {
				m = new SelectMemberVo();
			}
			intent.putExtra(seralizableKey, m);
			startActivity(intent);
		}
	}

}
