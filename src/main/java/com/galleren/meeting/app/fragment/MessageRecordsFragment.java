/*
 * Shows two switchable lists, call records and private-chat conversations, each loaded ten rows at
 * a time from the database reached through mService. Two buttons flip isMeeting, which decides
 * which ListView is visible, which list onItemClick and onScrollStateChanged act on, and which
 * empty-state hint the handler may show. Call records load through init and then initData by page
 * number, while chats load through initMessage and then initMessageDate by row offset. Reloads
 * happen in onActivityCreated, onServiceCreated and onResume, and when the chat broadcast arrives.
 * The receiver is registered in onResume and unregistered in onPause, so those two calls must stay
 * paired.
 */
package com.galleren.meeting.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.MeetingPrivateChartActivity;
import com.galleren.meeting.app.adapter.CallRecordsListAdapter;
import com.galleren.meeting.app.adapter.RealMsgRecordsListAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.CallRecordVo;
import com.galleren.meeting.app.vo.PrivateChatListVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageRecordsFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	/**
	 * Intent extra key read as an integer array list from the chat broadcast.
	 */
	public static final String KEY_PIDS = "pids";
	
	private ListView listView;
	
	private TextView noCallRecordsTextView;
	
	private Button meetingGroupBtn;
	
	private Button memberBtn;
	
	private TextView noMessageRecordsTextView;
	
	private ListView messagelistView;
	
	/**
	 * True only when all four VoIP credentials are stored; it is set on the first
	 * onActivityCreated and checked before any call is placed.
	 */
	private boolean isCanCall;
	
	/**
	 * True while the call-records tab is active, false for the chat tab; it outlives view
	 * re-creation, so onActivityCreated restores the chat tab from it.
	 */
	private boolean isMeeting = true;
	
	/**
	 * Reloads in onResume and in the receiver run only once this is set, and onActivityCreated
	 * uses it to tell a first creation from a later one.
	 */
	private boolean isCreate = false;
	
	private CallRecordsListAdapter adapter;
	
	private RealMsgRecordsListAdapter messageadapter;
	
	private List<CallRecordVo> list = new ArrayList<CallRecordVo>();
	
	/**
	 * Next page number to request; init and initData both increment it after each query, so after
	 * page 1 is loaded it holds 2.
	 */
	private int pageIndex=1;
	
	/**
	 * Cleared when a call-record query returns no rows; scroll paging for calls checks it.
	 */
	private boolean hasrecords = true;
	
	private List<PrivateChatListVo> messagelist = new ArrayList<PrivateChatListVo>();
	
	private boolean hasMessagerecords = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.records_list, null);
		listView = (ListView)view.findViewById(R.id.call_records_list);
		noCallRecordsTextView = (TextView)view.findViewById(R.id.no_records_list_text);
		noMessageRecordsTextView = (TextView)view.findViewById(R.id.no_message_list_text);
		messagelistView = (ListView)view.findViewById(R.id.message_records_list);
		meetingGroupBtn = (Button)view.findViewById(R.id.meeting_group_bar);
		// isMeeting is set before the hint message is posted because the handler acts only on the
		// hint of the current tab (1 shows it, 3 hides it).
		meetingGroupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMeeting = true;
				listView.setVisibility(View.VISIBLE);
				if(list.size()==0){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(3);
				}
				messagelistView.setVisibility(View.GONE);
				
				meetingGroupBtn.setSelected(true);
				memberBtn.setSelected(false);
				meetingGroupBtn.setTextColor(Color.WHITE);
				memberBtn.setTextColor(Color.RED);
			}
		});
		memberBtn = (Button)view.findViewById(R.id.phone_member_bar);
		// Mirrors the call-tab handler for chats, using handler messages 2 and 4.
		memberBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMeeting = false;
				listView.setVisibility(View.GONE);
				messagelistView.setVisibility(View.VISIBLE);
				if(messagelist.size()==0){
					handler.sendEmptyMessage(2);
				}else{
					handler.sendEmptyMessage(4);
				}
				
				meetingGroupBtn.setSelected(false);
				memberBtn.setSelected(true);
				meetingGroupBtn.setTextColor(Color.RED);
				memberBtn.setTextColor(Color.WHITE);
			}
		});
		// Default state is the call tab: the selected button gets white text and the other gets
		// red.
		meetingGroupBtn.setSelected(true);
		memberBtn.setSelected(false);
		meetingGroupBtn.setTextColor(Color.WHITE);
		memberBtn.setTextColor(Color.RED);
		listView.setVisibility(View.VISIBLE);
		messagelistView.setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * Builds the chat adapter on first use from the first ten conversations at offset 0, or else
	 * reuses it and only refreshes the empty hint; either way it rebinds adapter and listeners to
	 * the current ListView.
	 */
	public void initMessage(){
		
		if(messageadapter==null){
			messagelist.clear();
			List<PrivateChatListVo> listvo = mService.getDB().queryPrivateChatByStatistics(mService.getPhone(),0,10);
			if(listvo!=null&&listvo.size()>0){
				messagelist.addAll(listvo);
				noMessageRecordsTextView.setVisibility(View.GONE);
			}else{
				handler.sendEmptyMessage(2);
				hasMessagerecords=false;
			}
			messageadapter = new RealMsgRecordsListAdapter(getActivity(),messagelist);
			messageadapter.setAppManager(mService);
		}else{
			if(messageadapter.getCount()>0){
				noMessageRecordsTextView.setVisibility(View.GONE);
			}else{
				handler.sendEmptyMessage(2);
				hasMessagerecords=false;
			}
		}
		messagelistView.setAdapter(messageadapter);
		messagelistView.setOnItemClickListener(this);
		messagelistView.setOnScrollListener(this);
	}
	
	public void initMessageDate(){
		// The offset is the adapter's current count, so with 10 rows shown the query asks for at
		// most 10 rows starting at offset 10.
		List<PrivateChatListVo> listvo = mService.getDB().queryPrivateChatByStatistics(mService.getPhone(),messageadapter.getCount(),10);
		if(listvo!=null&&listvo.size()>0){
			messagelist.addAll(listvo);
			noMessageRecordsTextView.setVisibility(View.GONE);
		}else{
			// Once this is false, scroll paging for messages stops until the list is reloaded.
			hasMessagerecords = false;
		}
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.galleren.meeting.app.receiver.CHAT_MESSAGE_CUSTOM")) {
				intent.getIntegerArrayListExtra(KEY_PIDS);
				
				// Skipped until setup has run, since initMessage needs mService and the views.
				if (mService != null&&isCreate) {
					initMessage();
					// Clears and then reloads, so the list holds only freshly queried rows rather
					// than duplicates appended to old ones; paging starts again too.
					messagelist.clear();
					hasMessagerecords = true;
					initMessageDate();
					messageadapter.notifyDataSetChanged();
				}

			}
			
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so this order must hold.
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Same refresh as the broadcast receiver, so returning to the screen shows new chats.
		if(mService!=null&&isCreate){
			initMessage();
			messagelist.clear();
			hasMessagerecords = true;
			initMessageDate();
			messageadapter.notifyDataSetChanged();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galleren.meeting.app.receiver.CHAT_MESSAGE_CUSTOM");
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Credentials are read only on the first creation; later re-creations keep the earlier
		// result.
		if(!isCreate){
			isCanCall = initVoIp(getActivity());
		}
		if(!isCreate){
			isCreate=true;
		}else{
			// Re-created views default to the call tab, so the chat tab is restored here if it was
			// active.
			if(!isMeeting){
				listView.setVisibility(View.GONE);
				messagelistView.setVisibility(View.VISIBLE);
				meetingGroupBtn.setSelected(false);
				memberBtn.setSelected(true);
				meetingGroupBtn.setTextColor(Color.RED);
				memberBtn.setTextColor(Color.WHITE);
			}
		}
		if(mService!=null&&isCreate){	
			// If the adapter was null, init already fetched page 1 and advanced pageIndex to 2;
			// clearing and resetting to 1 makes initData fetch page 1 again into an empty list, so
			// page 1 is never held twice.
			init();
			list.clear();
			pageIndex=1;
			hasrecords=true;
			initData();
			handler.sendEmptyMessage(0);
		}
		
	}

	void startVoipCall(final String phoneStr, final String name) {

		// Each failed step shows a toast instead of calling: no user row yet, no VoIP account, or
		// the VoIP client not online.
		UserVo user = mService.getDB().queryUserSubAccount(phoneStr);
		if (user == null) {
			Toast.makeText(getActivity(), "正在获取对方通讯号码!!", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (TextUtils.isEmpty(user.getVoipAccount())) {
				Toast.makeText(getActivity(), "对方未开通网络通话!!", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (CCPHelper.getInstance().isOnline()) {
					// Extras give the call screen the callee's VoIP account, talk mode, display
					// name and phone.
					Intent intent = new Intent(getActivity(),
							CallOutActivity.class);
					intent.putExtra("VoIPInput", user.getVoipAccount());
					intent.putExtra("mode", "voip_talk");
					intent.putExtra("callName",name);
					intent.putExtra("callPhone",user.getPhone());
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
				}

			}

		}

	}

	/**
	 * Returns true only if sub-account, sub-token, VoIP id and password are all non-empty in
	 * preferences.
	 */
	public boolean initVoIp(Context context){
		String subAccount = PrefHelper.getStringValue(context,
				Constants.Sub_Account);
		String subToken = PrefHelper.getStringValue(context, Constants.Sub_Token);
		String voId = PrefHelper.getStringValue(context, Constants.VoIP_ID);
		String voPwd = PrefHelper.getStringValue(context, Constants.VoIP_PWD);
		if (!TextUtils.isEmpty(subAccount) && !TextUtils.isEmpty(subToken)
				&& !TextUtils.isEmpty(voId) && !TextUtils.isEmpty(voPwd)) {
			return true;

		}

		return false;
	}
	
	public void init(){
		// The first call queries page 1 and builds the adapter over list; later calls reuse it and
		// only update the empty hint, which is set directly rather than through the handler.
		if(adapter==null){
			List<CallRecordVo> listvo = mService.getDB().query(pageIndex,10);
			pageIndex++;
			list.clear();
			if(listvo!=null&&listvo.size()>0){
				list.addAll(listvo);
				noCallRecordsTextView.setVisibility(View.GONE);
			}else{
				if(isMeeting){
					noCallRecordsTextView.setVisibility(View.VISIBLE);
				}
				// Once this is false, scroll paging for call records stops until the list is
				// reloaded from page 1.
				hasrecords=false;
			}
			adapter = new CallRecordsListAdapter(getActivity(),list);
		}else{
			if(adapter.getCount()>0){
				noCallRecordsTextView.setVisibility(View.GONE);
			}else{
				hasrecords=false;
				if(isMeeting){
					noCallRecordsTextView.setVisibility(View.VISIBLE);
				}
			}
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}
	
	public void initData(){
		// Appends the next page; pageIndex advances even when the page comes back empty.
		List<CallRecordVo> listvo = mService.getDB().query(pageIndex,10);
		pageIndex++;
		if(listvo!=null&&listvo.size()>0){
			list.addAll(listvo);
			noCallRecordsTextView.setVisibility(View.GONE);
		}else{
			hasrecords=false;
		}
	}
	
	@Override
	public void onServiceCreated(IAppManager appManager) {
		super.onServiceCreated(appManager);
		
		// Both init methods run before isCreate is set, and only then do onResume and the receiver
		// start reloading.
		init();
		initMessage();
		isCreate=true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(isMeeting){
			// position indexes the list of the visible tab, which isMeeting tells apart.
			CallRecordVo call = list.get(position);
			if(isCanCall){
				startVoipCall(call.getPhone(),call.getRealname());
			}else{
				Toast.makeText(getActivity(), "您无通话权限!!", Toast.LENGTH_SHORT)
				.show();
			}
		}else{
			
			PrivateChatListVo chat = messagelist.get(position);
			Intent intent = new Intent(getActivity(), MeetingPrivateChartActivity.class);
			intent.putExtra("userPhone", chat.getTargetPhone());
			if(chat.getUser()!=null){
				// The display name falls back to the phone number when the user or its real name
				// is missing.
				intent.putExtra("userName", TextUtils.isEmpty(chat.getUser().getRealname()) ?chat.getTargetPhone():chat.getUser().getRealname());
			}else{
				intent.putExtra("userName", chat.getTargetPhone());
			}
			// Marks the conversation read in both directions, target to self and self to target,
			// before opening it.
			mService.getDB().setPrivateChatReaded(chat.getTargetPhone(), mService.getPhone());
			mService.getDB().setPrivateChatReaded(mService.getPhone(), chat.getTargetPhone());
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(isMeeting){
			// Loads more only when scrolling stops with the last row visible and the last query
			// was not empty; e.g. with 10 rows, last visible position 9 equals count-1 and
			// triggers the next page.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&hasrecords&&
					(view.getLastVisiblePosition() == view.getCount()-1)){
				initData();
				adapter.notifyDataSetChanged();
			}
		}else{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&hasMessagerecords&&
					(view.getLastVisiblePosition() == view.getCount()-1)){
				initMessageDate();
				messageadapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}
	
	// 0: refresh call list; 1/3: show/hide empty hint for calls; 2/4: show/hide empty hint for messages
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Hint cases check isMeeting, so a hint for the hidden tab is never shown; each case
			// also hides the other tab's hint.
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				if(isMeeting){
					noCallRecordsTextView.setVisibility(View.VISIBLE);
					noMessageRecordsTextView.setVisibility(View.GONE);
				}
				break;
			case 2:
				if(!isMeeting){
					noMessageRecordsTextView.setVisibility(View.VISIBLE);
					noCallRecordsTextView.setVisibility(View.GONE);
				}
				break;
			case 3:
				if(isMeeting){
					noCallRecordsTextView.setVisibility(View.GONE);
					noMessageRecordsTextView.setVisibility(View.GONE);
				}
				break;
			case 4:
				if(!isMeeting){
					noMessageRecordsTextView.setVisibility(View.GONE);
					noCallRecordsTextView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

}
