/*
 * Shows a paged list of meetings fetched from the service, eight per request, so the user can pick
 * one and open its member selection screen. Loading starts when BaseFragment reports the service
 * connection through onServiceCreated, which calls init; later pages load when the list's last
 * item becomes visible. Service callbacks only update list, meetingIndex and the flags, then post
 * to handler, which refreshes the adapter and dismisses the dialog. Chosen members live in the
 * static CreateCallFirstActivity.selectMemberVoMap, which is seeded from the launching intent and
 * read when a meeting is tapped.
 */
package com.galleren.meeting.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.galleren.meeting.app.activity.CreateCallFirstActivity;
import com.galleren.meeting.app.activity.MemberSelectListActivity;
import com.galleren.meeting.app.adapter.ContactListAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.SelectMemberVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallMeetingSelectContactListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Key under which the meeting's current SelectMemberVo is passed to MemberSelectListActivity.
	 */
	public final static String seralizableKey = "irdc.ex03_10.seralizableKey";
	private MyListView listView;
	private ContactListAdapter adapter;
	private ProgressDialog progress;
	private ImageView noContactImg;
	private List<MeetingVo> list = new ArrayList<MeetingVo>();
	private List<MeetingVo> listAll = new ArrayList<MeetingVo>();
	private Map<String, MeetingVo> meetingVoMap = new HashMap<String, MeetingVo>();
	private boolean isCreate = false;
	private boolean isLoading = false;
	private SelectAllMemberVo selectAllMemberVo;
	/**
	 * Page number for the next searchMeeting call; it starts at 1 and grows by one after every
	 * response, whether or not it succeeded.
	 */
	private int meetingIndex = 1;
	private boolean hasMeeting = true;

	/**
	 * Message 0 refreshes the rows and hides the empty image once items exist; message 2 dismisses
	 * the loading dialog and clears the reference so the next load can show a fresh one.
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
		// isCreate stays false until the first service connection, so the intent's selections are
		// merged into the static map only before then; the launching intent must carry this extra.
		if (!isCreate) {
			selectAllMemberVo = (SelectAllMemberVo) getActivity().getIntent().getSerializableExtra("irdc.ex03_9.seralizableKey");
			CreateCallFirstActivity.selectMemberVoMap.putAll(this.selectAllMemberVo.getSelectMemberVoMap());
		}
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
		// If a connection already set mService, init runs here directly instead of waiting for
		// another onServiceCreated.
		if (mService != null && isCreate) {
			init();
		}
	}

	/**
	 * The adapter is created once around the same list, so pages appended later appear after
	 * notifyDataSetChanged; the listeners are reattached on every call.
	 */
	public void init() {
		if (adapter == null) {
			adapter = new ContactListAdapter(getActivity(), list);
			adapter.setAppManager(mService);

		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The task does no background work; it only moves the load check into
				// onPostExecute on the main thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// isLoading blocks a second request while one is pending. hasMeeting turns
						// false once a page comes back empty, which stops further loads.
						if (!isLoading && hasMeeting) {
							isLoading = true;
							progress = ProgressDialog.show(getActivity(), "", "正在加载,请稍候...");
							mService.searchMeeting(null, meetingIndex, 8, new IResponseListener() {

								@Override
								public void onResponse(GeneralResult gr) {
									// The index advances even when the result is not 0, so that
									// page number is not requested again.
									meetingIndex++;
									isLoading = false;
									handler.sendEmptyMessage(2);
									if (gr.getResult() == 0) {
										// A result of 0 means success, and the entity is then a
										// list of MeetingVo that is appended to the rows.
										List<MeetingVo> voList = (List<MeetingVo>) gr.getEntity();
										if (voList.size() == 0) {
											hasMeeting = false;
										}
										list.addAll(voList);
										handler.sendEmptyMessage(0);
									}

								}
							});

						}

					}

				}.execute();
			}
		});

		// When pages are already loaded, for example after the view was recreated, only the empty
		// image is hidden; otherwise the first page is requested here.
		if (list.size() > 0) {
			noContactImg.setVisibility(View.GONE);
		} else if (!isLoading && hasMeeting) {
			isLoading = true;
			progress = ProgressDialog.show(getActivity(), "", "正在加载,请稍候...");
			mService.searchMeeting(null, meetingIndex, 8, new IResponseListener() {

				@Override
				public void onResponse(GeneralResult gr) {
					meetingIndex++;
					handler.sendEmptyMessage(2);
					isLoading = false;
					if (gr.getResult() == 0) {
						List<MeetingVo> voList = (List<MeetingVo>) gr.getEntity();

						list.addAll(voList);
						if (voList.size() == 0) {
							hasMeeting = false;
						}
						handler.sendEmptyMessage(0);
					}

				}
			});

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view position is one ahead of the adapter index, so the adapter is read at
		// position minus one.
		MeetingVo meetingVo = adapter.getMeetingVO(position - 1);
		// Meetings without the member module only show a toast, with 2000 passed as the duration.
		if (!meetingVo.isMemberModuleEnabled()) {
			Toast.makeText(getActivity(), "您无权限查看该会议联系人...", 2000).show();
		} else {
			Intent intent = new Intent(getActivity(), MemberSelectListActivity.class);
			intent.putExtra("id", meetingVo.getId());
			intent.putExtra("moduleName", meetingVo.getMeetingName());
			intent.putExtra("CallFirst", true);
			// Selections are looked up by the meeting's web id; when none exist, an empty
			// SelectMemberVo is sent so the next screen always receives an object.
			SelectMemberVo m = CreateCallFirstActivity.selectMemberVoMap.get(meetingVo.getWebId());
			if (m == null) {
				m = new SelectMemberVo();
			}
			intent.putExtra(seralizableKey, m);
			startActivity(intent);
		}
	}

}
