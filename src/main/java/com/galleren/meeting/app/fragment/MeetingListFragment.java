/*
 * Shows two paged meeting lists, the meetings the user created and the meetings the user joined,
 * on one screen with a tab toggle that switches between them. loadCreatedList and loadJoinedList
 * ask the service for a page and post a Message to the handler, and the handler then updates the
 * backing list, its adapter, the empty-state layout and the list footer. Long-pressing a row works
 * out an action type from the meeting's kind, status and times, shows a popup and then a confirm
 * dialog that calls hideMeeting or cancelMeeting. isBelong records which tab is showing and
 * chooses the adapter for row lookups. init needs mService set, so it runs from onServiceCreated
 * or from onActivityCreated.
 */
package com.galleren.meeting.app.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.BaseInfoActivity;
import com.galleren.meeting.app.activity.CreateCallMeetingActiviy;
import com.galleren.meeting.app.activity.MeetingAllInfoActivity;
import com.galleren.meeting.app.activity.ReleaseMeetingActivity;
import com.galleren.meeting.app.adapter.MeetingListAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.view.MyListView.OnLastItemVisibleListener;
import com.galleren.meeting.app.view.MyListView.OnRefreshListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks on the tab buttons, the search bar and the menu button, and item clicks on both
 * lists.
 */
public class MeetingListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Opens and closes the create panel, and its selected state follows isShow.
	 */
	private Button otherBar;
	private MyListView listView;
	private MyListView joinListView;
	/**
	 * Popup for the long-press action. initPop builds a new one each time and clears this field
	 * once its button is tapped.
	 */
	private PopupWindow pw;
	private LinearLayout create_layout;
	private LinearLayout create_backgroud;
	private Animation slideInAnimation, slideOutAnimation;
	private RelativeLayout createMeetingBtn;
	private RelativeLayout CreateCallMeetingBtn;
	/**
	 * Adapter over list (created meetings). joinadapter wraps joinList in the same way.
	 */
	private MeetingListAdapter adapter;
	/**
	 * Set only by initDialog.
	 */
	private PopupWindow popWindow;
	
	private LinearLayout noMeetingShowLayout;
	private TextView noJoinText;
	private ImageView no_meeting_btn;
	/**
	 * Shared with adapter and changed in place so the adapter sees each change. Paging reads the
	 * webId of the last entry, so the order the server returns must be kept.
	 */
	private List<MeetingVo> list = new ArrayList<MeetingVo>();
	private List<MeetingVo> joinList = new ArrayList<MeetingVo>();
	
	private Button create_meeting_listBtn;// 创会列表按钮
	private Button jion_meeting_listBtn;// 参会列表按钮
	/**
	 * True while the created tab is showing. It starts false because onCreateView selects the
	 * joined tab.
	 */
	private boolean isBelong = false;
	/**
	 * Set by onServiceCreated, and lets onActivityCreated call init itself.
	 */
	private boolean isCreate = false;
	/**
	 * Whether the create panel is open.
	 */
	private boolean isShow = false;
	private MeetingListAdapter joinadapter;
	/**
	 * Written by a long press just before initPop, and read later by the dialog's service
	 * callbacks.
	 */
	private int selectMeetingWebId = 0;
	/**
	 * While true, onItemClick ignores taps. The popup's dismiss listener clears it.
	 */
	private boolean isLongOnClick = false;
	private LinearLayout searchLayout;
	/**
	 * Guards against a second load-more. It is set before a next-page load and cleared when either
	 * list's message is handled, so the flag is shared by both lists.
	 */
	private boolean isSearch = false;
	private Button actionBtn;
	/**
	 * Both flags gate load-more, and the code here only ever sets them to true.
	 */
	private boolean hasCreateMeeting = true;
	private boolean hasJoinMeeting = true;
	/**
	 * True while a load started by init or reloadData is pending. Only the joined-list response
	 * clears it.
	 */
	private boolean isInit = false;
	private MyReceiver myReceiver = null;

	/**
	 * Rows asked for per request. Load-more starts only when a list already holds at least this
	 * many rows.
	 */
	private static final int PAGE_SIZE = 20;

	// 列表状态：2 加载中，3 加载完成
	private int createdListViewState = 1;
	/**
	 * Starts at 1, which is neither loading nor done, so load-more stays off until a first load
	 * completes.
	 */
	private int joinedListViewState = 1;
	
	/**
	 * Message codes for the handler. Code 2 is used as a literal and closes the loading dialog.
	 */
	private static final int MSG_WHAT_CREATED_LIST_LOADED = 0;
	private static final int MSG_WHAT_JOINED_LIST_LOADED = 1;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.meeting_list, container, false);
		listView = (MyListView) view.findViewById(R.id.meeting_list);
		joinListView = (MyListView) view.findViewById(R.id.join_meeting_list);
		noMeetingShowLayout = (LinearLayout) view.findViewById(R.id.no_meeting_show_layout);
		noJoinText = (TextView) view.findViewById(R.id.no_join_meeting_list_text);
		noJoinText.setVisibility(View.GONE);
		
		jion_meeting_listBtn = (Button)view.findViewById(R.id.hand_meeting_list);
		jion_meeting_listBtn.setOnClickListener(this);
		// The selected tab gets white text and the other gets red. onClick keeps this same pattern
		// when tabs switch.
		jion_meeting_listBtn.setSelected(true);
		jion_meeting_listBtn.setTextColor(Color.WHITE);
		create_meeting_listBtn = (Button)view.findViewById(R.id.create_meeting_list);
		create_meeting_listBtn.setOnClickListener(this);
		create_meeting_listBtn.setTextColor(Color.RED);

		searchLayout = (LinearLayout)view.findViewById(R.id.meeting_list_search_layout);
		searchLayout.setOnClickListener(this);

		otherBar = (Button) view.findViewById(R.id.meeting_list_other_bar);
		create_layout = (LinearLayout) view.findViewById(R.id.create_layout);
		create_backgroud = (LinearLayout) view
				.findViewById(R.id.create_backgroud);
		// Tapping the dimmed backdrop closes the create panel.
		create_backgroud.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideCreateBtn();
			}
		});
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in);
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out);
		createMeetingBtn = (RelativeLayout) view
				.findViewById(R.id.create_meeting_btn);
		// The panel is hidden before the activity starts, so it is closed when the user comes
		// back.
		createMeetingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideCreateBtn();
				startActivity(new Intent(getActivity(),
						ReleaseMeetingActivity.class));

			}
		});

		CreateCallMeetingBtn = (RelativeLayout) view
				.findViewById(R.id.create_call_meeting_btn);
		CreateCallMeetingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideCreateBtn();
				startActivity(new Intent(getActivity(),
						CreateCallMeetingActiviy.class));
			}
		});
		// Toggles the create panel. Opening also dims the backdrop, and closing sets its alpha
		// back to 0.
		otherBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isShow) {
					isShow = true;
					create_layout.setVisibility(View.VISIBLE);
					create_layout.startAnimation(slideInAnimation);
					create_backgroud.setVisibility(View.VISIBLE);
					create_backgroud.getBackground().setAlpha(100);// 0~255透明度值
					otherBar.setSelected(true);
				} else {
					isShow = false;
					create_layout.setVisibility(View.GONE);
					create_layout.startAnimation(slideOutAnimation);
					create_backgroud.setVisibility(View.GONE);
					create_backgroud.getBackground().setAlpha(0);
					otherBar.setSelected(false);
				}
			}
		});
		no_meeting_btn = (ImageView)view.findViewById(R.id.no_meeting_btn);
		// The image on the empty-state layout opens and closes the same create panel.
		no_meeting_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isShow) {
					isShow = true;
					create_layout.setVisibility(View.VISIBLE);
					create_layout.startAnimation(slideInAnimation);
					create_backgroud.setVisibility(View.VISIBLE);
					create_backgroud.getBackground().setAlpha(100);// 0~255透明度值
					otherBar.setSelected(true);
				} else {
					isShow = false;
					create_layout.setVisibility(View.GONE);
					create_layout.startAnimation(slideOutAnimation);
					create_backgroud.setVisibility(View.GONE);
					create_backgroud.getBackground().setAlpha(0);
					otherBar.setSelected(false);
				}
			}
		});

		actionBtn = (Button) view
				.findViewById(R.id.btn_action);
		// Handled in onClick, which opens or closes the host's left menu.
		actionBtn.setOnClickListener(this);
		
		return view;
	}

	// 长按创会或者参会时显示
	private void initPop(View v, final int position, final int type) {
		// 加载布局文件
		View pv = LayoutInflater.from(getActivity()).inflate(
				R.layout.pv, null);
		// 实例化popupwindow
		pw = new PopupWindow(getActivity());
		// type picks the button image: 0 delete, 1 cancel, and any other value (2 or 4) the third
		// image.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 设置布局文件
		pw.setContentView(pv);
		Button tvDel = (Button) pv.findViewById(R.id.meeting_btn);
		if (type == 0) {
			tvDel.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.meeting_delete));
		} else if (type == 1) {
			tvDel.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.meeting_cancel));
		} else {
			tvDel.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.meeting_hign));
		}
		// 设置宽高
		pw.setWidth(getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() / 3);
		// Fixed height in pixels. The width is a third of the display and the popup is offset half
		// the display width to the right.
		pw.setHeight(80);
		// 设置弹出窗体可点击
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// 显示弹出窗体
		pw.showAsDropDown(v, getActivity().getWindowManager()
				.getDefaultDisplay().getWidth() / 2, -135);
		// Clears isLongOnClick so normal taps open meetings again.
		pw.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				isLongOnClick = false;
			}
		});
		tvDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes first, and the confirm dialog takes its place.
				pw.dismiss();
				final AlertDialog dialog = new AlertDialog.Builder(
						getActivity()).create();
				dialog.show();
				// Type 4 uses the in-progress layout. In that case only greet_btn is wired, and it
				// makes no service call.
				if (type != 4) {
					dialog.getWindow().setContentView(
							R.layout.start_meeting_showdialog);
					dialog.getWindow().findViewById(R.id.dismiss_btn)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				} else {
					dialog.getWindow().setContentView(
							R.layout.ing_meeting_showdialog);
				}
				dialog.getWindow().findViewById(R.id.greet_btn)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								UIHelper.showLoadingDialog(getActivity(),
										"正在加载，请稍候...", true);
								// For type 4 it sends message 2 at once, which closes the loading
								// dialog just shown, so nothing is changed.
								if (type == 4) {									
									handler.sendEmptyMessage(2);
								} else {
									// On the created tab, type 2 calls hideMeeting and the other
									// types (0 and 1) call cancelMeeting. On the joined tab every
									// type that is not 4 calls hideMeeting.
									if (isBelong) {
										if (type == 2) {
											mService.hideMeeting(selectMeetingWebId, new IResponseListener() {
												
												@Override
												public void onResponse(GeneralResult gr) {
													// Message 2 is sent first so the loading dialog
													// closes on success and on failure. A result of 0
													// removes the meeting locally with no reload.
													handler.sendEmptyMessage(2);
													if (gr.getResult() == 0) {
														removeMeeting(selectMeetingWebId);
														Toast.makeText(getActivity(),
																"操作成功...", 1000).show();
													} else {
														Toast.makeText(getActivity(),
																"操作失败..." + gr.getReason(), 1000).show();
													}
												}
											});
										} else {
											mService.cancelMeeting(selectMeetingWebId, new IResponseListener() {
												
												@Override
												public void onResponse(GeneralResult gr) {
													handler.sendEmptyMessage(2);
													if (gr.getResult() == 0) {
														removeMeeting(selectMeetingWebId);
														Toast.makeText(getActivity(),
																"操作成功...", 1000).show();
													} else {
														Toast.makeText(getActivity(),
																"操作失败..." + gr.getReason(), 1000).show();
													}
												}
											});
										}
									} else {
										mService.hideMeeting(selectMeetingWebId, new IResponseListener() {
											
											@Override
											public void onResponse(GeneralResult gr) {
												handler.sendEmptyMessage(2);
												if (gr.getResult() == 0) {
													removeMeeting(selectMeetingWebId);
													Toast.makeText(getActivity(),
															"操作成功...", 1000).show();
												} else {
													Toast.makeText(getActivity(),
															"操作失败..." + gr.getReason(), 1000).show();
												}
											}
										});
									}
								}
								// The dialog closes as soon as the request is sent, without
								// waiting for the response.
								dialog.dismiss();
							}
						});
				TextView text = (TextView) dialog.getWindow().findViewById(
						R.id.textValue);
				if (type == 0) {
					text.setText("会议删除后将不能查看，是否删除?");
				} else if (type == 1) {
					text.setText("会议取消后，需到PC端重新发布，是否取消?");
				} else if (type == 4) {
					text.setText("会议进行中,无法操作...");
				} else {
					text.setText("会议隐藏后，如需查看请到我-隐藏的会议列表中恢复，是否隐藏?");
				}
				// 点击空白区域，弹出框不消失
				dialog.setCancelable(false);
				// Drops the reference, because the next long press builds a new popup.
				pw = null;
			}
		});

	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. Service callbacks post here, so list changes and view updates happen on that
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An empty message (obj null, arg1 0) only redraws from the current list. onResume and
			// removeMeeting use it this way.
			case MSG_WHAT_CREATED_LIST_LOADED:
				isSearch = false;
				createdListViewState = 3;
				try {
					List<MeetingVo> meetinglist = (List<MeetingVo>) msg.obj;
					if(meetinglist != null && meetinglist.size() > 0){
						// arg1 0 replaces the list (refresh) and 1 appends a page. For example, a
						// refresh returning 20 rows leaves 20, and a next page of 5 makes 25. A
						// null or empty page leaves the list unchanged, even on a refresh.
						if(msg.arg1 == 0){
							list.clear();
						}
						list.addAll(meetinglist);
						if(meetinglist.size() < PAGE_SIZE) {
							createdListViewState = 3;
						}
					} 
				} catch (Exception e) {
				}
				// The adapter is null until init runs.
				if(adapter != null) {
				adapter.notifyDataSetChanged();
				}
				// The empty-state layout is changed only when the created tab is showing.
				if (list.size() > 0 && isBelong) {
					noMeetingShowLayout.setVisibility(View.GONE);
				}
				if (list.size() == 0 && isBelong) {
					noMeetingShowLayout.setVisibility(View.VISIBLE);
				}
				// Any failure while hiding the footer is ignored.
				try {
					listView.hideLoadMoreFooter();
				} catch (Exception e) {
				}
				// Ends the pull-to-refresh indicator whether or not rows arrived.
				listView.onRefreshComplete();
				break;
			case MSG_WHAT_JOINED_LIST_LOADED:
				isSearch = false;
				joinedListViewState = 3;
				try {
					List<MeetingVo> meetinglist = (List<MeetingVo>) msg
							.obj;
					if (meetinglist != null && meetinglist.size() > 0) {
						if (msg.arg1 == 0) {
							joinList.clear();
						}
						joinList.addAll(meetinglist);
						if (meetinglist.size() < PAGE_SIZE) {
							joinedListViewState = 3;
						}
					}
				} catch (Exception e) {
				}
				if (joinadapter != null) {
					joinadapter.notifyDataSetChanged();
				}
				// Same empty-state rule, applied only while the joined tab is showing.
				if (joinList.size() > 0 && !isBelong) {
					noMeetingShowLayout.setVisibility(View.GONE);
				}
				if (joinList.size() == 0 && !isBelong) {
					noMeetingShowLayout.setVisibility(View.VISIBLE);
				}
				try {
					joinListView.hideLoadMoreFooter();
				} catch (Exception e) {
				}
				joinListView.onRefreshComplete();
				break;
			// Closes the loading dialog opened by init or by a confirm action.
			case 2:
				UIHelper.dismissLoadingDialog();
				break;
			}
		};
	};

	public void onResume() {
		super.onResume();
		// Redraws both lists from the data already held, without fetching.
		handler.sendEmptyMessage(MSG_WHAT_CREATED_LIST_LOADED);
		handler.sendEmptyMessage(MSG_WHAT_JOINED_LIST_LOADED);
		// A full reload happens only when MainActivity signals it, the service is bound, and no
		// load started by init()/reloadData() is still pending.
		if (MainActivity.isExit && MainActivity.isCreate) {
			if (mService != null && !isInit) {
				// Cleared so one signal causes one reload. The load-more flags are then turned
				// back on.
				MainActivity.isExit = false;
				reloadData();
				this.hasCreateMeeting = true;
				this.hasJoinMeeting = true;
			}
		}
	}

	/**
	 * Both loads start at index 0. The joined response clears isInit.
	 */
	public void reloadData() {
		isInit = true;
		loadCreatedList(true);//重新调用服务器方法加载列表
		loadJoinedList(true);
	}

	/**
	 * Same steps as the closing branch of the panel toggles.
	 */
	public void hideCreateBtn() {
		isShow = false;
		create_layout.setVisibility(View.GONE);
		create_layout.startAnimation(slideOutAnimation);
		create_backgroud.setVisibility(View.GONE);
		create_backgroud.getBackground().setAlpha(0);
		otherBar.setSelected(false);
	}

	/**
	 * Builds popWindow without showing it. Dismissing it slides the create panel out.
	 */
	public void initDialog() {
		View convertView = LayoutInflater.from(getActivity()).inflate(
				R.layout.create_meeting_dialog, null, false);
		popWindow = new PopupWindow(convertView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popWindow.setAnimationStyle(R.style.popupWindowAnimation);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);

		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置允许在外点击消失
		popWindow.setOutsideTouchable(true);
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				create_layout.setVisibility(View.GONE);
				create_layout.startAnimation(slideOutAnimation);
			}
		});
	}

	/**
	 * Fields outlive the view, so an open create panel is opened again on the new views.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isCreate) {
			noMeetingShowLayout.setVisibility(View.GONE);
		}
		if (isShow) {
			create_layout.setVisibility(View.VISIBLE);
			create_layout.startAnimation(slideInAnimation);
			create_backgroud.setVisibility(View.VISIBLE);
			create_backgroud.getBackground().setAlpha(100);
			otherBar.setSelected(true);
		}
		//注册接收广播的方法
		if(!isInit){
			registerReceiver();
		}
		// Runs init only if onServiceCreated has already set isCreate. Otherwise onServiceCreated
		// calls init itself.
		if (mService != null && isCreate) {
			init();
		}
	}


	/**
	 * Removes every entry with this webId from both lists. i-- checks the same index again after
	 * the shift: with matches at 2 and 3, removing 2 steps i back to 1, and the next pass checks
	 * the former index 3.
	 */
	public void removeMeeting(int webId) {
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getWebId() == webId) {
				list.remove(i);
				i--;
			}
		}
		for (int i = 0; i < joinList.size(); i++) {
			if(joinList.get(i).getWebId() == webId) {
				joinList.remove(i);
				i--;
			}
		}
		// Empty messages redraw both lists and their empty-state layouts.
		handler.sendEmptyMessage(MSG_WHAT_CREATED_LIST_LOADED);
		handler.sendEmptyMessage(MSG_WHAT_JOINED_LIST_LOADED);	
	}

	/**
	 * Sets isBelong to false and builds each adapter only once. The first call starts both loads
	 * and shows a loading dialog, which the joined response closes through message 2. Listeners
	 * are set again on every call.
	 */
	public void init() {
		isBelong = false;
		isInit = true;
		if (adapter == null) {
			// Marks MainActivity so onResume may reload later.
			MainActivity.isCreate = true;
			loadCreatedList(true);
			adapter = new MeetingListAdapter(getActivity(), list, true);
		}
		if (joinadapter == null) {
			UIHelper.showLoadingDialog(getActivity(), "正在加载，请稍候...", true);
			loadJoinedList(true);	
			joinadapter = new MeetingListAdapter(getActivity(), joinList, false);
		} else {
			// No load was started, so no response will clear isInit, and it is cleared here
			// instead.
			isInit = false;
		}

		listView.setAdapter(adapter);
		joinListView.setAdapter(joinadapter);
		listView.setOnItemClickListener(this);
		joinListView.setOnItemClickListener(this);
		// Pull-to-refresh reloads the first page of created meetings.
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					loadCreatedList(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		joinListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are one ahead of the adapter index, hence position - 1. Footer rows have
				// no meeting behind them.
				if (!joinListView.isFooterView(view)) {
					isLongOnClick = true;
					MeetingVo meetingVo = null;
					// The adapter is chosen by isBelong, the flag of the visible tab.
					if (isBelong) {
						meetingVo = adapter.getMeetingVO(position - 1);
					} else {
						meetingVo = joinadapter.getMeetingVO(position - 1);
					}
					if(meetingVo != null){
						// Compares the formatted current time with the meeting's start and end as
						// strings. This only gives the right order if both use the same format as
						// DateTimeUtils.format.
						Date now = new Date();
						int type = 0;
						// Kinds 0 and 2: before the start gives type 0, between start and end
						// gives 4, and after the end gives 0 when status is 0, otherwise 2. Other
						// kinds: status 2 gives 4, 3 gives 2, and 1 or any other value stays 0.
						if (meetingVo.getMeetingType() == 0 || meetingVo.getMeetingType() == 2) {
							if (DateTimeUtils.format(now).compareTo(meetingVo.getEndTime()) < 0) {
								if (DateTimeUtils.format(now).compareTo(meetingVo.getStartTime()) < 0) {
									type = 0;
								} else {
									type = 4;
								}
							} else {
								if (meetingVo.getStatus() == 0) {
									type = 0;
								} else {
									type = 2;
								}
							}
						} else {
							if (meetingVo.getStatus() == 2) {
								type = 4;
							} else if (meetingVo.getStatus() == 3) {
								type = 2;
							} else if (meetingVo.getStatus() == 1) {
								type = 0;
							}
						}
						// On the joined tab, anything other than 2 becomes 4. For example, an
						// upcoming meeting of kind 0 gets type 4 and shows the in-progress dialog.
						if (!isBelong) {
							if (type != 2) {
								type = 4;
							}
						}
						selectMeetingWebId = meetingVo.getWebId();
						initPop(view, position, type);
					}
				}
				// Returns false, so the event is not consumed. isLongOnClick is what stops
				// onItemClick from acting on it.
				return false;
			}
		});
		// Pull-to-refresh for the joined list. Exceptions are ignored.
		joinListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					loadJoinedList(true);
				} catch (Exception e) {
				}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!listView.isFooterView(view)) {
					isLongOnClick = true;
					MeetingVo meetingVo = null;
					if (isBelong) {
						meetingVo = adapter.getMeetingVO(position - 1);
					} else {
						meetingVo = joinadapter.getMeetingVO(position - 1);
					}
					if (meetingVo != null) {
						Date now = new Date();
						int type = 0;
						// Kinds 0 and 2 before the start: kind 0 gets 2 (hide) and kind 2 gets 0.
						// Between start and end gives 4, after the end gives 2. Other kinds:
						// status 2 gives 4, 3 gives 2, 1 gives 1 (cancel).
						if (meetingVo.getMeetingType() == 0 || meetingVo.getMeetingType() == 2) {
							if (DateTimeUtils.format(now).compareTo(meetingVo.getEndTime()) < 0) {
								if (DateTimeUtils.format(now).compareTo(meetingVo.getStartTime()) < 0) {
									if (meetingVo.getMeetingType() == 0) {
										type = 2;
									} else {
										type = 0;
									}
								} else {
									type = 4;
								}
							} else {
								type = 2;
							}
						} else {
							if (meetingVo.getStatus() == 2) {
								type = 4;
							} else if (meetingVo.getStatus() == 3) {
								type = 2;
							} else if (meetingVo.getStatus() == 1) {
								type = 1;
							}
						}
						// Status 0 gives type 0 whatever was chosen above.
						if (meetingVo.getStatus() == 0) {
							type = 0;
						}
						selectMeetingWebId = meetingVo.getWebId();
						initPop(view, position, type);
					}
				}
				return false;
			}
		});
		// The AsyncTask does nothing in the background. onPostExecute checks the guards on the
		// main thread later.
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Loads more only when the last load finished, no load-more is pending,
						// and a full page is present. With 20 rows the next page starts at
						// getMinId; with 19 nothing is fetched.
						if (createdListViewState == 3 && !isSearch
								&& hasCreateMeeting && list.size() >= PAGE_SIZE) {
							listView.showLoadMoreFooter();
							isSearch = true;
							loadCreatedList(false);
						}
					}
				}.execute();
			}
		});
		joinListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Same guards for the joined list. isSearch is shared with the
								// created list.
								if (joinedListViewState == 3 && !isSearch
												&& hasJoinMeeting && joinList.size() >= PAGE_SIZE) {
									joinListView.showLoadMoreFooter();
									isSearch = true;
									loadJoinedList(false);									
								}
							}
						}.execute();
					}
				});
	}
	
	/**
	 * webId of the first entry, or 0 when the list is empty.
	 */
	public int getMaxId() {
		return list.size() > 0 ? list.get(0).getWebId()
				: 0;
	}
	
	/**
	 * webId of the last entry, or 0 when empty. loadCreatedList passes it as the start of the next
	 * page.
	 */
	public int getMinId() {
		return list.size() > 0 ? list.get(list.size() - 1).getWebId()
				: 0;
	}
	
	public int getJoinMaxId() {
		return joinList.size() > 0 ? joinList.get(0).getWebId()
				: 0;
	}

	/**
	 * Next-page start for the joined list, or 0 when it is empty.
	 */
	public int getJoinMinId() {
		return joinList.size() > 0 ? joinList.get(joinList.size() - 1).getWebId()
				: 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onActivityCreated.
		unregisterReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the search screen by action string and passes the current tab in isBelong.
		case R.id.meeting_list_search_layout:
			Intent intent = new Intent(
					"com.galleren.meeting.app.activity.MeetingListSearchActivity");
			intent.putExtra("isBelong", isBelong);
			startActivity(intent);
			break;
		// Casts the host to MainActivity.
		case R.id.btn_action:
			((MainActivity)getActivity()).openOrCloseLeftMenu();
			break;
		case R.id.hand_meeting_list:
			jion_meeting_listBtn.setSelected(true);
			create_meeting_listBtn.setSelected(false);
			joinListView.setVisibility(View.VISIBLE);
			// The empty-state layout is hidden and then shown again if the adapter is null or has
			// no rows.
			noMeetingShowLayout.setVisibility(View.GONE);
			if (joinadapter != null && joinadapter.getCount() > 0) {
				noMeetingShowLayout.setVisibility(View.GONE);
			} else {
				noMeetingShowLayout.setVisibility(View.VISIBLE);
			}
			listView.setVisibility(View.GONE);
			jion_meeting_listBtn.setTextColor(Color.WHITE);
			create_meeting_listBtn.setTextColor(Color.RED);
			// Row lookups and the empty-state rules now follow the joined list.
			isBelong = false;
			break;
		case R.id.create_meeting_list:
			create_meeting_listBtn.setSelected(true);
			jion_meeting_listBtn.setSelected(false);
			listView.setVisibility(View.VISIBLE);
			joinListView.setVisibility(View.GONE);
			noMeetingShowLayout.setVisibility(View.GONE);
			if (adapter != null && adapter.getCount() > 0) {
				noMeetingShowLayout.setVisibility(View.GONE);
			} else {
				noMeetingShowLayout.setVisibility(View.VISIBLE);
			}
			create_meeting_listBtn.setTextColor(Color.WHITE);
			jion_meeting_listBtn.setTextColor(Color.RED);
			// Row lookups and the empty-state rules now follow the created list.
			isBelong = true;
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps while a long-press popup is open and taps on footer rows.
		if (!isLongOnClick && !listView.isFooterView(view) && !joinListView.isFooterView(view)) {
			MeetingVo meetingVo = null;
			if (isBelong) {
				// Only meetings where isSceneMeeting is true open a detail screen. Others return
				// without any action.
				if (adapter.getMeetingVO(position - 1).isSceneMeeting()) {
					meetingVo = adapter
							.getMeetingVO(position - 1);
				} else {
					return;
				}
			} else {
				if (joinadapter.getMeetingVO(position - 1).isSceneMeeting()) {
					meetingVo = joinadapter.getMeetingVO(position - 1);
				} else {
					return;
				}
			}
			Intent intent = null;
			// Kind 2 opens BaseInfoActivity with id and isShowMember. Any other kind opens
			// MeetingAllInfoActivity.
			if (meetingVo.getMeetingType() != 2) {
				intent = new Intent(getActivity(),
						MeetingAllInfoActivity.class);
			} else {
				intent = new Intent(getActivity(),
						BaseInfoActivity.class);
				intent.putExtra("id", meetingVo.getId());
				intent.putExtra("isShowMember", true);
			}
			// Extras common to both screens.
			intent.putExtra("meetingId", meetingVo.getId());
			intent.putExtra("moduleName", "基础信息");
			intent.putExtra("isBelong", isBelong);
			startActivity(intent);
		}
	}

	@Override
	public void onServiceCreated(IAppManager am) {
		// init runs before isCreate is set. The adapters then receive the app manager.
		init();
		isCreate = true;
		if (adapter != null) {
			adapter.setAppManager(am);
		}
		if (joinadapter != null) {
			joinadapter.setAppManager(am);
		}
	}

	private void registerReceiver(){
		if(myReceiver == null){
			myReceiver = new MyReceiver();
		}
		// Both actions reload the first page of the created list only.
		IntentFilter itf = new IntentFilter();
		itf.addAction("com.galleren.meeting.app.action.IDENTITY_CHANGED");
		itf.addAction("com.galleren.meeting.app.action.CREATE_MEETING");
		getActivity().registerReceiver(myReceiver, itf);
	}

	private void unregisterReceiver(){
		if(myReceiver != null){
			try {
				// unregisterReceiver throws if the receiver is not registered, and that exception
				// is ignored here.
				getActivity().unregisterReceiver(myReceiver);
			} catch (Exception e) {
			}
		}
	}
	
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions trigger the same refresh.
			String actionStr = intent.getAction();
			if("com.galleren.meeting.app.action.IDENTITY_CHANGED".equals(actionStr)){
				loadCreatedList(true);
			} else if("com.galleren.meeting.app.action.CREATE_MEETING".equals(actionStr)){
				loadCreatedList(true);
			}
		}
		
	}

	private void loadCreatedList(final boolean isRefresh){
		// Marks the list as loading, which blocks load-more until the handler sets 3.
		createdListViewState = 2;
		// A refresh starts at 0, and load-more starts at the webId of the last row held.
		int startIndex = isRefresh ? 0 : getMinId();
		mService.queryMeetingAtPast(true, startIndex, PAGE_SIZE,
				new IResponseListener() {

					@Override
					public void onResponse(GeneralResult gr) {
						Message msg = new Message();
						msg.what = MSG_WHAT_CREATED_LIST_LOADED;
						msg.arg1 = isRefresh ? 0 : 1;
						// obj stays null on failure or on an empty page, so the handler keeps the
						// current list. A toast appears only while the fragment is attached.
						if (gr.getResult() == 0) {
							List<MeetingVo> meetinglist = (List<MeetingVo>)gr.getEntity();
							if(meetinglist.size() > 0){
								msg.obj = meetinglist;
							}
						} else if (getActivity() != null) {
							Toast.makeText(getActivity(), gr.getReason(), 1000).show();
						}
						// Sent in every case, so the footer and the refresh indicator are always
						// reset.
						handler.sendMessage(msg);
					}
				});	
	}
	
	private void loadJoinedList(final boolean isRefresh){
		joinedListViewState = 2;
		int startIndex = isRefresh ? 0 : getJoinMinId();
		mService.queryMeetingAtPast(false, startIndex, PAGE_SIZE,
				new IResponseListener() {

					@Override
					public void onResponse(GeneralResult gr) {
						// Closes any loading dialog and marks the pending initial load as
						// finished.
						handler.sendEmptyMessage(2);
						isInit = false;
						Message msg = new Message();
						msg.what = MSG_WHAT_JOINED_LIST_LOADED;
						msg.arg1 = isRefresh ? 0 : 1;
						if (gr.getResult() == 0) {
							List<MeetingVo> meetinglist = (List<MeetingVo>)gr.getEntity();
							if(meetinglist.size() > 0){
								msg.obj = meetinglist;
							}
						} else if (getActivity() != null) {
							Toast.makeText(getActivity(), gr.getReason(), 1000).show();
						}
						handler.sendMessage(msg);
					}
				});
	}
	
}
