/*
 * Shows a meeting's attendees in a paged list and lets the user reach one of them by phone call,
 * SMS, in-app chat or network call. Once the service connects, the meeting record is read from the
 * local database, the adapter is bound to the shared member list, and pages are requested from the
 * service; reaching the end of the list asks the handler for the next page. Each page is filtered,
 * appended, and its members without a local account record are looked up remotely so their
 * portraits can be downloaded, each step posting refresh messages to the handler. Row buttons copy
 * the chosen member's phone, name and phone-visibility flag into activity fields and open an
 * overlay whose buttons act on those fields.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberListActivity   extends BaseActivity implements AdapterView.OnItemClickListener{
	public static final String ID_KEY = "id";
	private MemberListAdapter adapter;
	/**
	 * Backing list shared with the adapter; pages are appended here, so notifying the adapter is
	 * enough to show them.
	 */
	private List<MeetingMemberVo> list = new ArrayList<MeetingMemberVo>();
	private MyListView listView;
	private MeetingVo vo;
	private ProgressDialog progress;
	private TextView noMemberListText;
	private ImageView meImageView;
	/**
	 * Local meeting id from the intent, -1 when absent; it is used in onServiceConnected to load
	 * vo.
	 */
	private int id;
	private int groupId;
	private TextView top_name;
	private RelativeLayout meLayout;
	private RelativeLayout call_select_layout;
	private RelativeLayout msg_select_layout;
	private LinearLayout searchLayout;
	/**
	 * Cleared once a page comes back empty or fails, or when the activity is destroyed; handler
	 * message 0 loads more only while it is true.
	 */
	private boolean hasMembers = true;
	/**
	 * This field, initPhoneName and isShownPhone hold the member whose call or message button was
	 * tapped last; the overlay actions read them.
	 */
	private String initPhoneNumber="";
	/**
	 * A value of 1 means the member's number may be shown; any other value blocks mobile calls and
	 * SMS.
	 */
	private int isShownPhone = 1;
	private String initPhoneName="";
	private boolean isShowLayout = false;
	private boolean isCanCall;
	/**
	 * Offset sent with each page request, advanced by the number of rows the server returned.
	 */
	private int index = 0;
	private boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_member);
		listView = (MyListView)findViewById(R.id.member_list);
		id  = this.getIntent().getIntExtra(ID_KEY, -1);
		groupId = getIntent().getIntExtra("groupId",-1);
		top_name = (TextView)findViewById(R.id.top_name);
		String topname = getIntent().getStringExtra("moduleName");
		// A null module name keeps the layout's title; an empty one falls back to a fixed default
		// title.
		if(topname != null){
			top_name.setText(topname.equals("")?"参会人员":topname);
		}
		meLayout = (RelativeLayout)findViewById(R.id.me_layout);
		call_select_layout = (RelativeLayout)findViewById(R.id.call_select_layout);
		msg_select_layout = (RelativeLayout)findViewById(R.id.msg_select_layout);
		searchLayout  = (LinearLayout)findViewById(R.id.meeting_list_search_layout);
		// Relies on vo, which is only set in onServiceConnected.
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberListActivity.this,MemberSearchActivity.class);
				intent.putExtra("id",vo.getId());
				intent.putExtra("webId",vo.getWebId());
				startActivity(intent);
			}
		});
		// Evaluated once here; callByNet uses this cached result.
		isCanCall = initVoIp(this);

		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Refreshes the rows on every return to the screen, for example so unread badges reflect
		// chats read elsewhere.
		handler.sendEmptyMessage(1);
	}
	
	public void hidnDialog(View view){
		hidnCallSelectLayout();
	}
	public void showCallSelectLayout(){
		isShowLayout=true;
		call_select_layout.setVisibility(View.VISIBLE);
	}
	public void showMsgSelectLayout(){
		isShowLayout=true;
		msg_select_layout.setVisibility(View.VISIBLE);
	}
	public void hidnCallSelectLayout(){
		isShowLayout=false;
		call_select_layout.setVisibility(View.GONE);
		msg_select_layout.setVisibility(View.GONE);
		
	}
	/**
	 * Called from the call overlay; acts on the member stored by the row's call button.
	 */
	public void callByMobile(View view){
		if(isShownPhone!=1){
			UIHelper.alert(this, "此与会人员的号码已隐藏，无法拨打");
		}else{
            hidnCallSelectLayout();
            callPhone(initPhoneNumber,initPhoneName);			
		}
	}
	public void msgByMobile(View view){
		if(isShownPhone!=1){
			UIHelper.alert(this, "此与会人员的号码已隐藏，无法发送短信");
		}else{
	        hidnCallSelectLayout();
	        sendSMS(initPhoneNumber);			
		}
	}
	/**
	 * In-app chat is offered even when the member's number is hidden.
	 */
	public void msgByNet(View view){
		hidnCallSelectLayout();
		Intent intent = new Intent(this,MeetingPrivateChartActivity.class);
		intent.putExtra("userPhone", initPhoneNumber);
		intent.putExtra("userName", initPhoneName);
		startActivity(intent);
	}
	public void callByNet(View view){
		hidnCallSelectLayout();
		if(isCanCall){
			// Passes the visibility flag on so the call screen receives it.
			startVoipCall(initPhoneNumber,initPhoneName,isShownPhone);
		}else{
			Toast.makeText(this, "您无通话权限!!", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void initView(){
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.onRefreshComplete();
			}
		});
		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if(!isLoading)
					handler.sendEmptyMessage(0);
			}
		});
		noMemberListText  = (TextView)findViewById(R.id.no_member_list_text);
		meImageView = (ImageView)findViewById(R.id.me_member_img);
		// Loads the current user's own portrait, preferring the locally stored account record and
		// otherwise fetching it remotely.
		UserVo user = mService.getDB().queryUserSubAccount(mService.getPhone());
		try{
			if(user != null){
				// The response of this query is ignored; the local record is what is displayed.
				mService.queryUserSubAccount(mService.getPhone(), null, new IResponseListener() {
					public void onResponse(GeneralResult gr) { 
					}
				});
				if(!TextUtils.isEmpty(user.getPortraitFileStoreName())){
					// Portraits are cached by their store name in a fixed download folder, and the
					// network is used only when that file is missing.
					File logo = new File("/mnt/sdcard/jshb/meeting_download",user.getPortraitFileStoreName());
					if(logo.exists()){
						meImageView.setImageURI(Uri.fromFile(logo));
					}else{
						mService.downloadFile(user.getPortraitFileStoreName(), null, new IDownloadedListener() {
							@Override
							public void onReady(File file) {
								if(file != null && meImageView != null){
									meImageView.setImageURI(Uri.fromFile(file));
								}
							}}, null);
					}
				}else{
					meImageView.setImageResource(R.drawable.member_icon_friends);
				}
			}else{
				mService.queryUserSubAccount(mService.getPhone(), null, new IResponseListener() {
					public void onResponse(GeneralResult gr) { 
						if(gr.getResult() == 0){
							@SuppressWarnings("unchecked")
							final List<UserVo> list = (List<UserVo>)gr.getEntity();
							// Only the first returned record is used for the user's own portrait.
							if(list.size() > 0  && meImageView != null){
								UserVo userVo = list.get(0);
								if(!TextUtils.isEmpty(userVo.getPortraitFileStoreName())){
									File logo = new File("/mnt/sdcard/jshb/meeting_download",userVo.getPortraitFileStoreName());
									if(logo.exists()){
										meImageView.setImageURI(Uri.fromFile(logo));
									}else{
										mService.downloadFile(userVo.getPortraitFileStoreName(), null, new IDownloadedListener() {
											@Override
											public void onReady(File file) {
												if(file != null && meImageView != null){
													meImageView.setImageURI(Uri.fromFile(file));
												}
											}}, null);
									}
								}
								
							
							}
						}
					}
				});
			}
		}catch(Exception e){
			Log.v("Meeting","syn me info error!!");
		}
	}
	protected void onDestroy(){
		super.onDestroy();
		// Stops further paging from handler message 0 after the activity is gone.
		hasMembers = false;
	}
	public void topBak(View view){
		finish();
	}

	@Override
	protected void onServiceConnected() {
		  // Order matters: vo is needed by initMember, and the adapter must exist before responses
		  // post message 1, which only refreshes when adapter is set.
		  vo = mService.getDB().queryMeetingById(id);
		  initView();
		  adapter = new MemberListAdapter(this,list,mService.getPhone());
		  listView.setAdapter(adapter);
		  this.adapter.setAppManager(mService);
		  this.adapter.setLocalDbHandler(mService.getDB());
		  initMember();
	}
	public void initMember(){
		// Only one page request runs at a time. isLoading stays true until the response arrives,
		// and onLastItemVisible checks it too, so repeated scroll-to-end events do not stack
		// requests.
		if(!isLoading){
		isLoading =  true;
		progress  = ProgressDialog.show(this, "", "正在加载,请稍候...");
		mService.getMembersByMeeting(vo.getWebId(), groupId,this.index,new IResponseListener() {
			 
			@Override
			public void onResponse(GeneralResult gr) {
				// Message 3 dismisses the loading dialog before any result handling, so it closes
				// on success and failure alike.
				handler.sendEmptyMessage(3);
				isLoading = false;
				if(gr.getResult() == 0){
					Object obj = gr.getEntity();
					if(obj instanceof List<?>){
						List<MeetingMemberVo> listVo = (List<MeetingMemberVo>)obj;
						// index advances before filtering, so it counts every row the server sent;
						// a page of 20 with 3 hidden names moves index by 20 but grows the list by
						// 17.
						index+=listVo.size();
						if(listVo.size() > 0 && handler != null){
							// drop members whose name is not to be shown
							for(int i = 0;i<listVo.size();i++){
								MeetingMemberVo vo = listVo.get(i);
								if(vo.getIsShowName()==0){
									listVo.remove(i);
									// Stepping back after a removal keeps the element that shifted
									// into slot i from being skipped; for [hidden A, B], A is
									// removed, i returns to 0 and B is checked.
									i--;
								}
							 							
							}
							list.addAll(listVo);
							synUsers(listVo);
							handler.sendEmptyMessage(1);
						}else{
							// An empty page means the end was reached; later scroll-to-end events
							// no longer request pages.
							hasMembers = false;
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), "同步与会人员失败!", Toast.LENGTH_SHORT).show();
					hasMembers = false;
				}
				// Message 2 shows the empty-list text only if nothing has been loaded at all.
				handler.sendEmptyMessage(2);
			}
		});
		}
		
	}
	/**
	 * Collects the phones of members with no local account record into one string, each followed
	 * by "|" (for phones A and B: "A|B|"), and queries them in a single request.
	 */
	public void synUsers(List<MeetingMemberVo> memberLists){
		String phones = "";
		for(int i = 0;i<memberLists.size();i++){
			UserVo user = mService.getDB().queryUserSubAccount(memberLists.get(i).getPhone());
			if(user == null){
				phones += memberLists.get(i).getPhone()+"|";
			}
		}
		if(phones.length() > 0){
			mService.queryUserSubAccount(phones, null, new IResponseListener() {
				public void onResponse(GeneralResult gr) { 
					if(gr.getResult() == 0){
						@SuppressWarnings("unchecked")
						final List<UserVo> list = (List<UserVo>)gr.getEntity();
						// Posting to the handler runs synUserImage on the handler's thread after
						// the refresh message.
						if(list.size() > 0  && handler != null){
							handler.sendEmptyMessage(1);
							handler.post(new Runnable() {
								@Override
								public void run() {
									synUserImage(list);
								}
							});
						
						}
					}
				}
			});
		}
	}
	/**
	 * Downloads only portraits that are not already cached; each finished download posts a refresh
	 * so getView can pick up the new file.
	 */
	public void synUserImage(List<UserVo> users){
		for(int i = 0;i<users.size();i++){
			UserVo user = users.get(i);
			if(user != null && !TextUtils.isEmpty(user.getPortraitFileStoreName())){
			    File logo = new File("/mnt/sdcard/jshb/meeting_download",user.getPortraitFileStoreName());	
			    if(!logo.exists()){
			    	mService.downloadFile(user.getPortraitFileStoreName(), null, new IDownloadedListener() {
						public void onReady(File file) {
							handler.sendEmptyMessage(1);
						}},null);
			    }
			}
			
		}
	}

	/**
	 * Builds each member row from the shared list, showing the cached portrait, the unread
	 * private-chat badge, and call and message buttons that record the member in the activity
	 * fields.
	 */
	public class MemberListAdapter extends ArrayAdapter<MeetingMemberVo> {

		private List<MeetingMemberVo> lists;
		private String phone;
		/**
		 * Reassigned on each getView call to the holder of the row being built; it holds no state
		 * across calls.
		 */
		private ViewHolder viewHolder;
		private LocalDbHandler db;
		private IAppManager mService; 
		/**
		 * Not read anywhere in this adapter.
		 */
		private Map<String, Boolean> updateUserMap = new HashMap<String,Boolean>();
		private class ViewHolder {
			private ImageView memberImg;
			private TextView name;
			private TextView postion;
			private TextView orgname;
			private RelativeLayout callBtn,messageBtn;
			public BadgeView badgeView;
			public LinearLayout linnearLayout;
		}

		public MemberListAdapter(Context context, List<MeetingMemberVo> objects,
				String phone) {
			super(context, 0,objects);
			this.lists = objects;
			this.phone = phone;
			this.context = context;
		}
		
		public void setAppManager(IAppManager mService) {
			this.mService = mService;
		}
		
		public void setLocalDbHandler(LocalDbHandler db) {
			this.db = db;
		}
		private Context context;
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.member_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView
						.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.member_name);
				viewHolder.postion = (TextView) convertView
						.findViewById(R.id.member_position);
				viewHolder.orgname = (TextView) convertView
						.findViewById(R.id.member_orgname);
				viewHolder.callBtn = (RelativeLayout)convertView.findViewById(R.id.call_btn);
				viewHolder.messageBtn = (RelativeLayout)convertView.findViewById(R.id.message_btn);
				viewHolder.linnearLayout = (LinearLayout)convertView.findViewById(R.id.group_member_img_layout);
			    // The badge is attached to the portrait container once per inflated row and reused
			    // when the row is recycled.
			    viewHolder.badgeView = new BadgeView(context,viewHolder.linnearLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final MeetingMemberVo mvo = lists.get(position);
			final String memberPhone = mvo.getPhone();
			final String memberName = mvo.getRealname();
			final int memberShowPhone = mvo.getIsShowPhone();
			// The user's own row hides the call and message buttons and the badge; the else branch
			// restores them because recycled rows may have had them hidden.
			if(mvo.getPhone().equals(mService.getPhone())){
				viewHolder.callBtn.setVisibility(View.INVISIBLE);
				viewHolder.linnearLayout.setVisibility(View.INVISIBLE);
				viewHolder.messageBtn.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.callBtn.setVisibility(View.VISIBLE);
				viewHolder.linnearLayout.setVisibility(View.VISIBLE);
				viewHolder.messageBtn.setVisibility(View.VISIBLE);
			}
			viewHolder.memberImg.setTag(mvo);
			// Listeners are replaced on every bind so a recycled row acts on its current member,
			// captured in the final locals above.
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initPhoneNumber  = memberPhone;
					initPhoneName = memberName;
					isShownPhone = memberShowPhone;
	            	showCallSelectLayout();
				}
			});
			viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initPhoneNumber  = memberPhone;
					initPhoneName = memberName;
					isShownPhone = memberShowPhone;
	            	showMsgSelectLayout();
				}
			});
			viewHolder.name.setText("  "+mvo.getRealname());
			// An empty position shows nothing; otherwise it is shown in brackets. A null position
			// would throw here, outside the try below.
			viewHolder.postion.setText(mvo.getPosition().equals("")?"":"  ["+mvo.getPosition()+"]");
			viewHolder.orgname.setText("  " + mvo.getOrgName());
			try{
				// Resets to the default icon first so a recycled row never keeps another member's
				// portrait when this member has no cached file.
				viewHolder.memberImg.setImageResource(R.drawable.member_icon_friends);
				UserVo user = this.db.queryUserSubAccount(mvo.getPhone());
				if(user != null && !TextUtils.isEmpty(user.getPortraitFileStoreName())){
					File logo = new File("/mnt/sdcard/jshb/meeting_download",user.getPortraitFileStoreName());
					if(logo.exists()){
						MainActivity.imageLoader.displayImage("file://"+logo.getAbsolutePath(),viewHolder.memberImg,MainActivity.options,MainActivity.animateFirstListener);
					}
				}
				}catch(Exception e){
					Log.v("Meeting","syn member error" + e.getMessage());
				}
			if(mService != null){
				 int unRead = mService.getDB().queryPrivateChatUnread(memberPhone, mService.getPhone());
				 if(unRead > 0){
					 viewHolder.badgeView.setText(unRead+"");
					 viewHolder.badgeView.show();
				 }else{
					 viewHolder.badgeView.hide();
				 }
			}
			return convertView;
		}
		
		public void showCallSelect(){
			this.notifyDataSetChanged();
		}

	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The click position is shifted by one to index into list, so position 1 opens the first
		// member.
		MeetingMemberVo vo = list.get(position-1);
		if(vo != null){
		Intent intent  = new Intent(this,MeetingMemberInfoActivity.class);
		intent.putExtra("name",vo.getRealname());
		intent.putExtra("phone",vo.getPhone());
		intent.putExtra("postion",vo.getPosition());
		intent.putExtra("gender", vo.getGender());
		intent.putExtra("isShowPhone", vo.getIsShowPhone());
		intent.putExtra("OrgName", vo.getOrgName());
		startActivity(intent);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if(keyCode == KeyEvent.KEYCODE_BACK) {
			  // Back first closes an open call or message overlay and only finishes the activity
			  // when none is shown.
			  if(isShowLayout){
				  hidnCallSelectLayout();
			  }else{
				  finish();
			  }
			 
		  }
		return false;
	}
	  void startVoipCall(final String phoneStr,final String name, final int isShowPhone){
		 // Prefers the local account record; otherwise it queries the server and uses the first
		 // returned record.
		 final UserVo user = this.mService.getDB().queryUserSubAccount(phoneStr);
		if(user == null){
			Toast.makeText(this, "正在获取对方通讯号码!!", Toast.LENGTH_SHORT).show();
			mService.queryUserSubAccount(phoneStr, null, new IResponseListener() {
				public void onResponse(GeneralResult gr) {
					if(gr.getResult() == 0){
						@SuppressWarnings("unchecked")
						final List<UserVo> vos = (List<UserVo>)gr.getEntity();
						if(vos.size() > 0){
							UserVo user = vos.get(0);
							if(TextUtils.isEmpty(user.getVoipAccount())){
								Toast.makeText(MemberListActivity.this, "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
							}else{
								// A call starts only when the network-call client reports online;
								// otherwise the user is told it is still initializing.
								if(CCPHelper.getInstance().isOnline()){
									Intent intent = new Intent(MemberListActivity.this,CallOutActivity.class);
									intent.putExtra("VoIPInput",user.getVoipAccount());
									intent.putExtra("mode","voip_talk");
									intent.putExtra("callName",name);
									intent.putExtra("callPhone",user.getPhone());
									intent.putExtra("isShowPhone",isShowPhone);
									startActivity(intent);
								}else{
									Toast.makeText(MemberListActivity.this, "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
								}
								
							}
						}
					}else{
						Toast.makeText(MemberListActivity.this, "获取对方通话信息失败...", Toast.LENGTH_LONG).show();
					}
				}
			});
		}else{
			if(TextUtils.isEmpty(user.getVoipAccount())){
				Toast.makeText(this, "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
			}else{
				if(CCPHelper.getInstance().isOnline()){
					Intent intent = new Intent(this,CallOutActivity.class);
					intent.putExtra("VoIPInput",user.getVoipAccount());
					intent.putExtra("mode","voip_talk");
					intent.putExtra("callName",name);
					intent.putExtra("callPhone",user.getPhone());
					intent.putExtra("isShowPhone",isShowPhone);
					startActivity(intent);
				}else{
					Toast.makeText(this, "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}
	  /**
	   * Returns true only when the sub-account, its token, the VoIP id and the VoIP password are
	   * all non-empty in preferences.
	   */
	  public boolean initVoIp(Context context){
		  final String subAccount = PrefHelper.getStringValue(context, Constants.Sub_Account);
		  final String subToken = PrefHelper.getStringValue(context,Constants.Sub_Token);
		  final String voipId = PrefHelper.getStringValue(context, Constants.VoIP_ID);
		  final String voipPwd = PrefHelper.getStringValue(context, Constants.VoIP_PWD);
		  if(TextUtils.isEmpty(subAccount) || TextUtils.isEmpty(subToken) || TextUtils.isEmpty(voipId) || TextUtils.isEmpty(voipPwd)){
			  return false;
		  }
		  return true;
	  }
	  public void callPhone(String phone,String name){
		  	Intent intent = new Intent();
			// Dials directly with the call action rather than opening the dialer.
			intent.setAction("android.intent.action.CALL");
			Uri data = Uri.parse("tel:" + phone);
			intent.setData(data);
			startActivity(intent);
	  }
	  private void sendSMS(String phone) {
			Uri smsToUri = Uri.parse("smsto:" + phone);
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			intent.putExtra("sms_body", "");
			startActivity(intent);
		}

	  Handler handler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Messages: 0 loads the next page while members remain, 1 refreshes the rows and
	    		// hides the empty text, 2 shows the empty text when the list is empty, 3 dismisses
	    		// the loading dialog, and 7 hides the user's own row layout.
	    		switch (msg.what) {
	    			case 0:
	    				if(hasMembers){
	    					initMember();
	    				}
	    				break;
	    			case 1:
	    		    	if(adapter != null){
	    		    		noMemberListText.setVisibility(View.GONE);
	    		    		adapter.notifyDataSetChanged();
	    		    	}
	    		    		break;	
	    			case 2:
	    				if(list.size()<1)
	    		    		noMemberListText.setVisibility(View.VISIBLE);	    					
	    					break;
	    			case 3:
	    				if(progress != null){
	    					progress.dismiss();
	    					progress = null;
	    				}
	    				break;
	    			case 7:
	    				meLayout.setVisibility(View.GONE);
	    				break;
	    				
	    				
	    		}
	    		
	    	}
	    	
	};
	
	
}
