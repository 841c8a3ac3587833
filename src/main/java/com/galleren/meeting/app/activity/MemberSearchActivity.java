/*
 * Lets the user type a name and see matching members of one meeting, then reach each one by phone
 * call, SMS, in-app chat or network call. Each text change sends a search through mService; the
 * reply is filtered and passed to the handler, which refills the adapter. The adapter and the
 * views that need mService are only built in onServiceConnected, not in onCreate. A row's call or
 * message button saves that member's phone and name in shared fields and opens an overlay. The
 * overlay's buttons then act on those fields and hide it again.
 */
package com.galleren.meeting.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MemberSearchActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String ID_KEY = "id";
	
	Button bakButton;
	Button clearButton;
	EditText searchEditText;
	public int webId;
	private MemberListAdapter adapter;
	private ListView listView;
	/**
	 * Meeting id from the launching intent, -1 when absent, passed as the first argument of every
	 * member search.
	 */
	private int id;
	/**
	 * Results of the latest search. The handler copies this into the adapter after each accepted
	 * reply.
	 */
	private List<MeetingMemberVo> list= new LinkedList<MeetingMemberVo>();
	
	private RelativeLayout call_select_layout;
	private RelativeLayout msg_select_layout;
	/**
	 * Phone and name of the member whose row button was tapped last. The overlay actions read
	 * them, so a row tap must always come before an overlay action.
	 */
	private String initPhoneNumber="";
	private String initPhoneName="";
	/**
	 * Worked out once in onCreate by initVoIp. It gates callByNet for the life of the activity.
	 */
	private boolean isCanCall;
	/**
	 * True while either overlay is visible, so the back key closes the overlay instead of leaving
	 * the screen.
	 */
	private  boolean isShowLayout =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_search_activity);
		
		id=getIntent().getIntExtra(ID_KEY, -1);
		webId = getIntent().getIntExtra("webId", -1);
		
		call_select_layout = (RelativeLayout)findViewById(R.id.call_select_layout);
		msg_select_layout = (RelativeLayout)findViewById(R.id.msg_select_layout);
		
		isCanCall = initVoIp(this);
	}
	
	public void hidnDialog(View view) {
		hidnCallSelectLayout();
	}

	/**
	 * The call and message overlays each have their own show method, but one hide method closes
	 * both.
	 */
	public void showCallSelectLayout() {
		isShowLayout =true;
		call_select_layout.setVisibility(View.VISIBLE);
	}
	public void showMsgSelectLayout() {
		isShowLayout =true;
		msg_select_layout.setVisibility(View.VISIBLE);
	}

	public void hidnCallSelectLayout() {
		isShowLayout =false;
		call_select_layout.setVisibility(View.GONE);
		msg_select_layout.setVisibility(View.GONE);
	}

	

	public void callByMobile(View view) {
		hidnCallSelectLayout();
		callPhone(initPhoneNumber,initPhoneName);
	}
	public void msgByMobile(View view) {
		hidnCallSelectLayout();
		sendSMS(initPhoneNumber);
	}
	
	public void msgByNet(View view) {
		hidnCallSelectLayout();
		Intent intent = new Intent(MemberSearchActivity.this,
				MeetingPrivateChartActivity.class);
		intent.putExtra("userPhone",initPhoneNumber);
		intent.putExtra("userName",initPhoneName);
		// Marks the chat with this member as read for the current user before the chat opens, so
		// the row badge clears on the next redraw.
		mService.getDB().setPrivateChatReaded(initPhoneNumber,mService.getPhone());
		startActivity(intent);
	}

	public void callByNet(View view) {
		hidnCallSelectLayout();
		if (isCanCall) {
				// 拨打网络电话
				startVoipCall(initPhoneNumber,initPhoneName);
		} else {
			Toast.makeText(MemberSearchActivity.this, "您无通话权限!!",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void initView() {
		searchEditText=(EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(mTextWatcher);
		clearButton=(Button) findViewById(R.id.button_clear);
		
		bakButton=(Button) findViewById(R.id.meeting_list_search_bak);
		bakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.meeting_search_list);
		
		// A new adapter is made only when none exists. If the service reconnects, the same adapter
		// and its backing list are kept and only its service and database references are set
		// again.
		if(adapter==null){
			adapter=new MemberListAdapter(this, list,mService.getPhone());
		}
		adapter.setAppManager(mService);
		adapter.setLocalDbHandler(mService.getDB());
		listView.setAdapter(adapter);
		
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initView();
	}
	
	TextWatcher mTextWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchMeetingMember(s.toString());
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the clear button visible only while the box holds text; it hides when the box
			// is emptied, including by the clear button itself.
			if(searchEditText.getText().toString()!=null && !searchEditText.getText().toString().equals("")){
				clearButton.setVisibility(View.VISIBLE);
			}else{
				clearButton.setVisibility(View.INVISIBLE);
			}
			
		}
	};
	
	/**
	 * Draws one member per row. It wires each row's buttons to the activity's shared selection
	 * fields and marks unread private chats with a badge.
	 */
	public class MemberListAdapter extends ArrayAdapter<MeetingMemberVo> {

		private Map<String,Boolean> updateUserMap = new HashMap<String,Boolean>();
		private List<MeetingMemberVo> lists;
		private ViewHolder viewHolder;
		private String phone;
		private IAppManager mService;
		private LocalDbHandler db;
		private Context context;

		public MemberListAdapter(Context context, List<MeetingMemberVo> objects,
				String phone) {
			super(context, 0, objects);
			lists = objects;
			this.phone = phone;
			this.context=context;
		}
		
		public void setAppManager(IAppManager appManager) {
			mService = appManager;
		}
		
		public void setLocalDbHandler(LocalDbHandler db) {
			this.db = db;
		}

		/**
		 * Recycles row views through a ViewHolder stored as the view's tag. Every field of a row
		 * is set again on each call, because a recycled view still holds the last member's image
		 * and badge.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.member_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
				viewHolder.postion = (TextView) convertView.findViewById(R.id.member_position);
				viewHolder.orgname = (TextView) convertView.findViewById(R.id.member_orgname);
				viewHolder.callBtn=(RelativeLayout)convertView.findViewById(R.id.call_btn);
				viewHolder.messageBtn=(RelativeLayout)convertView.findViewById(R.id.message_btn);
				viewHolder.linnearLayout = (LinearLayout)convertView.findViewById(R.id.group_member_img_layout);
				viewHolder.badgeView = new BadgeView(context,viewHolder.linnearLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MeetingMemberVo mvo = lists.get(position);
			final String memberPhone = mvo.getPhone();
			final String memberName = mvo.getRealname();
			viewHolder.memberImg.setTag(mvo);
			// Each listener captures only this row's phone and name, so a tap selects the member
			// of the row that was tapped, even after the view is reused.
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initPhoneNumber = memberPhone;
					initPhoneName = memberName;
					showCallSelectLayout();
				}
			});
			
			viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initPhoneNumber = memberPhone;
					initPhoneName = memberName;
					showMsgSelectLayout();
				}
			});
			
			viewHolder.name.setText("  "+mvo.getRealname());
			// An empty position shows nothing; otherwise it shows in brackets, so "Manager"
			// becomes "  [Manager]".
			viewHolder.postion.setText((mvo.getPosition().equals("")?"":("  ["+mvo.getPosition()+"]")));
			viewHolder.orgname.setText("  "+mvo.getOrgName());

			try {
				// The default icon is set first so a recycled row never keeps the previous
				// member's portrait. It is replaced only when the local sub-account record names a
				// portrait file that exists in the download folder.
				viewHolder.memberImg.setImageResource(R.drawable.member_icon_friends);
				UserVo user = db.queryUserSubAccount(mvo.getPhone());
				if(user != null && !TextUtils.isEmpty(user.getPortraitFileStoreName())){
					File logo = new File("/mnt/sdcard/jshb/meeting_download",user.getPortraitFileStoreName());
					if(logo.exists()){
						MainActivity.imageLoader.displayImage("file://"+logo.getAbsolutePath(), viewHolder.memberImg, MainActivity.options, MainActivity.animateFirstListener);
					}
				}
			} catch (Exception e) {
				// A lookup or image failure is only logged, so that row keeps the default icon.
				Log.v("Meeting","syn member error"+e.getMessage());
			}
			if(mService != null){
				int unRead = mService.getDB().queryPrivateChatUnread(memberPhone,mService.getPhone());
				// A count of 3 shows a "3" badge. A count of 0 hides the badge, which also clears
				// a badge left on a recycled view.
				if(unRead>0){
					viewHolder.badgeView.setText(unRead+"");
					viewHolder.badgeView.show();
				}else{
					viewHolder.badgeView.hide();
				}
			}
			return convertView;
		}
		
		public void showCallSelect() {
			notifyDataSetChanged();
		}

		private class ViewHolder {
			private ImageView memberImg;
			private TextView name;
			private TextView postion;
			private RelativeLayout callBtn;
			private RelativeLayout messageBtn;
			private TextView orgname;
			public BadgeView badgeView;
			public LinearLayout linnearLayout;
		}
	}

	/**
	 * Empties the list first, so a blank box leaves no results and sends no request. Otherwise it
	 * asks for page 1 with up to 20 members matching the name.
	 */
	public void searchMeetingMember(String name){
		adapter.clear();
		if(!TextUtils.isEmpty(name)){
			mService.searchMembers(id, -1, name, 1, 20,new IResponseListener() {
				@Override
				public void onResponse(GeneralResult gr) {
					// the answer to a text the box no longer holds is dropped
					if(gr.getResult()==0 && name.equals(searchEditText.getText().toString())){
						List<MeetingMemberVo> listVo = (List<MeetingMemberVo>) gr.getEntity();
						// drop members whose names are hidden
						for(int i=0;i<listVo.size();i++){
							MeetingMemberVo mvo = listVo.get(i);
							if(mvo.getIsShowName()==0){
								listVo.remove(i);
								i--;
							}
						}
						// This field now points at the response list, but the adapter keeps the
						// list it was built with. The handler replaces that list's contents with
						// the results.
						list=listVo;
						handler.sendEmptyMessage(0);
					}
				}
			});
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so the adapter is changed from there and not
	 * from the response callback. Only message 0 does anything.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(adapter!=null){
					adapter.clear();
					adapter.addAll(list);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_clear:
			searchEditText.setText("");
			break;

		case R.id.meeting_list_search_bak:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The first back press closes an open overlay; a back press with no overlay open closes the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isShowLayout){
				hidnCallSelectLayout();
			}else{
				finish();
			}
		}
		return false;
	}
	
	/**
	 * Looks for the member's VoIP account in the local database first. Only when no local record
	 * exists does it query the service and use the first user returned; an empty result does
	 * nothing. Either way, the call screen opens only when the account is non-empty and the VoIP
	 * client reports it is online; otherwise a toast is shown.
	 */
	void startVoipCall(String phone,String name) {
		UserVo user = mService.getDB().queryUserSubAccount(phone);
		if (user == null) {
			Toast.makeText(MemberSearchActivity.this, "正在获取对方通讯号码!!", Toast.LENGTH_SHORT)
					.show();
			mService.queryUserSubAccount(phone, null,
					new IResponseListener() {

						@Override
						public void onResponse(GeneralResult gr) {
							if (gr.getResult() == 0) {
								List<UserVo> vos = (List<UserVo>) gr
										.getEntity();
								if (vos.size() > 0) {
									UserVo user = vos.get(0);
									if (TextUtils.isEmpty(user.getVoipAccount())) {
										Toast.makeText(MemberSearchActivity.this,
												"对方未开通网络通话!!",
												Toast.LENGTH_SHORT).show();
									} else {
										if(CCPHelper.getInstance().isOnline()){
											Intent intent = new Intent(MemberSearchActivity.this,
													CallOutActivity.class);
											intent.putExtra("VoIPInput",
													user.getVoipAccount());
											intent.putExtra("mode",
													"voip_talk");
											intent.putExtra("callName",name);
											intent.putExtra("callPhone",user.getPhone());
											startActivity(intent);
										}else{
											Toast.makeText(MemberSearchActivity.this,
													"正在初始化网络电话!!",Toast.LENGTH_LONG).show();
										}
									}
								}
							} else {
								Toast.makeText(MemberSearchActivity.this,
										"获取对方通话信息失败...", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
		} else {
			if (TextUtils.isEmpty(user.getVoipAccount())) {
				Toast.makeText(MemberSearchActivity.this, "对方未开通网络通话!!",
						Toast.LENGTH_SHORT).show();
			} else {
				if(CCPHelper.getInstance().isOnline()){
					Intent intent = new Intent(MemberSearchActivity.this,
								CallOutActivity.class);
						intent.putExtra("VoIPInput", user.getVoipAccount());
						intent.putExtra("mode", "voip_talk");
						intent.putExtra("callName",name);
						intent.putExtra("callPhone",user.getPhone());
						startActivity(intent);
				}else{
					Toast.makeText(MemberSearchActivity.this,
							"正在初始化网络电话!!",Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Returns true only when all four stored VoIP values (sub-account, sub-token, VoIP id and
	 * password) are non-empty. One missing value is enough to make it return false.
	 */
	public boolean initVoIp(Context context) {
		String subAccount = PrefHelper.getStringValue(
				context, Constants.Sub_Account);
		String subToken = PrefHelper.getStringValue(context,
				Constants.Sub_Token);
		String voipId = PrefHelper.getStringValue(context,
				Constants.VoIP_ID);
		String voipPwd = PrefHelper.getStringValue(context,
				Constants.VoIP_PWD);
		if (TextUtils.isEmpty(subAccount) || TextUtils.isEmpty(subToken)
				|| TextUtils.isEmpty(voipId) || TextUtils.isEmpty(voipPwd)) {
			return false;
		} else {
			return true;
		}
	}
	
	public void callPhone(String phone,String name){
		// 使用Intent调用系统拨号器
				Intent intent = new Intent();
				// ACTION_CALL places the call at once instead of opening the dialer with the
				// number filled in.
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
	}
	/**
	 * 跳转到发送短信页面
	 *
	 * @param phone
	 */
	private void sendSMS(String phone) {
		Uri smsUri = null;
		// The smsto URI with an empty sms_body opens the messaging app addressed to the member,
		// with a blank message.
		smsUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsUri);
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}
}
