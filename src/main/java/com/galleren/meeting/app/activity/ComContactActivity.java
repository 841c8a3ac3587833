/*
 * Shows the user's frequent contacts and lets them call, message or add contacts. After the base
 * class reports the service connection, onServiceConnected builds the adapter over the shared list
 * and calls initMemberByDB, whose callback refills the list and posts handler messages that redraw
 * the rows and close the dialogs. Each row's call and message buttons store that contact's phone
 * and name in initPhoneNumber and initPhoneName and show a choice layout, and the choice handlers
 * read those two fields. To add contacts, a selection screen returns a SelectAllMemberVo.
 * getMeetingMember flattens it into unique ids, which are sent with addFriends, and a success
 * reloads the list.
 */
package com.galleren.meeting.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.impl.SocketOperator;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.ImageLoadUtil;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.SelectMemberVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComContactActivity extends BaseActivity {
	private List<FriendListVo> vos;
	/**
	 * Shared with MemberListAdapter and refilled in place by initMemberByDB, so the adapter shows
	 * new data after notifyDataSetChanged without being rebuilt.
	 */
	private List<FriendListVo> list = new ArrayList<FriendListVo>();
	private MemberListAdapter adapter;
	private MyListView listView;
	private ImageView add_people,creat_phone;
	private Context context;
	private TextView noMemberListText;
	/**
	 * Used both to send the empty SelectAllMemberVo to the selection screen and to read the filled
	 * one back in onActivityResult.
	 */
	public static final String seralizableKey = "irdc.ex03_9.seralizableKey";
	private SelectAllMemberVo selectAllMemberVo;
	private ImageView meImageView;

	public static final String ID_KEY = "id";
	
	private RelativeLayout call_select_layout,msg_select_layout;
	
	/**
	 * Stay empty until a row's call or message button is pressed, and are overwritten by every
	 * later press.
	 */
	private String initPhoneNumber = ""; 
	private String initPhoneName = ""; 
	/**
	 * Lets the back key hide an open choice layout instead of finishing the activity.
	 */
	private boolean isShowLayout = false;
	private boolean isCanCall;
	
	private LinearLayout searchLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_contact);
		context = this;
		listView = (MyListView) findViewById(R.id.member_list);
		call_select_layout = (RelativeLayout) findViewById(R.id.call_select_layout);
		msg_select_layout = (RelativeLayout) findViewById(R.id.msg_select_layout);
		// Worked out once from stored preferences and never checked again, so callByNet sees the
		// value from creation time.
		isCanCall = initVoIp(this);
		searchLayout = (LinearLayout) findViewById(R.id.meeting_list_search_layout);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.galleren.meeting.app.activity.ComSearchActivity");
				startActivity(intent);
			}
		});
		add_people = (ImageView) findViewById(R.id.add_people);
		creat_phone = (ImageView) findViewById(R.id.creat_phone);
		add_people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComContactActivity.this,SelectMemberActivity.class);
				intent.putExtra("isComContact", true);
				selectAllMemberVo = new SelectAllMemberVo();
				intent.putExtra(seralizableKey, selectAllMemberVo);
				// Request code 1 is the only code onActivityResult handles.
				startActivityForResult(intent, 1);
			}
		});
		
		creat_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  =  new  Intent(ComContactActivity.this, ComMemberSelectListActivity.class);
				intent.putExtra("moduleName", "常用联系人");
				intent.putExtra("CallFirst", true);
				startActivity(intent);
			}
		});
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				try {
					selectAllMemberVo = (SelectAllMemberVo) data.getSerializableExtra(seralizableKey);
					// Rebuilds members from the returned selection; the loading dialog and server
					// request happen only when at least one id was picked.
					getMeetingMember();
					if(members.size()>0){
						UIHelper.showLoadingDialog(context, "正在加载，请稍后...", false);
						mService.addFriends(new ArrayList<String>(), members , new IResponseListener() {
							@Override
							public void onResponse(GeneralResult gr) {
								// Message 0 closes the loading dialog whatever the result. On
								// success the list is cleared and message 4 runs initMemberByDB to
								// reload it from the server.
								handler.sendEmptyMessage(0);
								if (gr.getResult()== 0) {
									Toast.makeText(ComContactActivity.this,"添加成功",1000).show();
									index = 1;
									list.clear();
									handler.sendEmptyMessage(4);
								} else {
									Toast.makeText(ComContactActivity.this,"添加失败," + gr.getReason(), 1000).show();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		default:
			break;
		}
	}
	private int index = 1;
	/**
	 * Turns the selection into unique member ids, and the local map serves as a seen-set across
	 * all groups. For a group that is not fully selected, each member in its map is taken. For a
	 * fully selected group, its ids list is the whole membership and the map entries are left out.
	 * Example: ids [3,5,7] with a map entry of id 5 gives 3 and 7, and gives only 7 if an earlier
	 * group already added 3.
	 */
	public void getMeetingMember() {
		members.clear();
		Map<Integer,Integer> map = new HashMap<Integer, Integer>();
		Iterator it = selectAllMemberVo.getSelectMemberVoMap().keySet().iterator();

		while(it.hasNext()){
			Integer key	= (Integer) it.next();
			SelectMemberVo selectMemberVo = selectAllMemberVo.getSelectMemberVoMap().get(key);

			if(!selectMemberVo.isAllSelect()){

				Iterator mit = selectMemberVo.getSelectMemberMap().keySet().iterator();
				while(mit.hasNext()){
					String key1 = (String) mit.next();
					MeetingMemberVo meetingMemberVo = selectMemberVo.getSelectMemberMap().get(key1);
					// put returns null only when the id was not yet present, so one call both
					// tests and records it.
					if(map.put(meetingMemberVo.getId(), meetingMemberVo.getId())==null)
					{
						members.add(meetingMemberVo.getId());
					}

				}
			}else{
				List<Integer> ids = selectMemberVo.getIds();
				List<Integer> excluded = new ArrayList<Integer>(); // 全选时map中是按手机号保存的不选的人
				for (MeetingMemberVo vo : selectMemberVo.getSelectMemberMap().values()) excluded.add(vo.getId());
				for (int i = 0; i < ids.size(); i++) {
					Integer id = ids.get(i);
					if(selectMemberVo.getSelectMemberMap().get(id)==null && !excluded.contains(id) && map.get(id)==null){
						members.add(id);
						map.put(id, id);
					}
				}
			}
		}
	}
	/**
	 * Reused between selections; getMeetingMember clears it first.
	 */
	List<Integer> members = new ArrayList<Integer>();
	@Override
	public void onResume(){
		super.onResume();
		// The adapter is null until the service connects. Redrawing on resume recomputes the
		// unread badges, for example after returning from a chat.
		if(adapter==null) return;
		adapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * 关闭呼叫/消息选择对话框
	 * @param view
	 */
	public void hidnDialog(View view){
		hidnCallSelectLayout();
	}
	
	/**
	 * 显示呼叫选项选择框
	 */
	public void showCallSelectLayout(){
		isShowLayout = true;
		call_select_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示消息选项选择框
	 */
	public void showMsgSelectLayout(){
		isShowLayout = true;
		msg_select_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * 关闭 呼叫|消息 选择窗口
	 */
	public void hidnCallSelectLayout(){
		isShowLayout = false;
		call_select_layout.setVisibility(View.GONE);
		msg_select_layout.setVisibility(View.GONE);
	}
	
	/**
	 * 调用移动电话呼叫
	 * @param view
	 */
	public void callByMobile(View view){
		// callPhone uses ACTION_CALL, which dials the number at once rather than opening the
		// dialer.
		hidnCallSelectLayout();
		callPhone(initPhoneNumber, initPhoneName);
	}
	
	public void msgByMobile(View view){
		hidnCallSelectLayout();
		sendSMS(initPhoneNumber);
	}
	
	/**
	 * Marks this contact's private chat as read in the local database before opening it, so the
	 * row's badge clears on the redraw in onResume.
	 */
	public void msgByNet(View view){
		hidnCallSelectLayout();
		Intent intent = new Intent(ComContactActivity.this, MeetingPrivateChartActivity.class);
		intent.putExtra("userPhone",initPhoneNumber);
		intent.putExtra("userName",initPhoneName);
		mService.getDB().setPrivateChatReaded(initPhoneNumber,mService.getPhone());
		startActivity(intent);
	}
	/**
	 * 调用APP网络呼叫
	 * @param view
	 */
	public void callByNet(View view){
		hidnCallSelectLayout();
		// When VoIP credentials were missing at creation, only a notice is shown.
		if(isCanCall){
			startVoipCall(initPhoneNumber, initPhoneName);
		}else{
			Toast.makeText(ComContactActivity.this, "您无通话权限!!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wires pull-to-refresh and reaching the last item to a full reload, then shows the user's own
	 * portrait. When the local database holds the user's record, that record supplies the
	 * portrait; otherwise the server is asked and its first result is used.
	 */
	public void initView() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initMemberByDB();
			}
		});
		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						try {
							// The pause runs on the worker thread, and message 4 triggers a full
							// reload of the list rather than fetching another page.
							Thread.sleep(300);
							handler.sendEmptyMessage(4);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					protected void onPostExecute(Void result) {
					}
				}.execute(new Void[0]);
			}
		});

		noMemberListText = (TextView)findViewById(R.id.no_member_list_text);
		meImageView = (ImageView)findViewById(R.id.me_member_img);
		final UserVo user = mService.getDB().queryUserSubAccount(mService.getPhone());
		try{
			if(user!=null){

				// The response is ignored; the portrait below comes from the locally stored
				// record.
				mService.queryUserSubAccount(mService.getPhone(), null, new IResponseListener(){
					@Override
					public void onResponse(GeneralResult gr) {
					}
				});
				if(!TextUtils.isEmpty(user.getPortraitFileStoreName())){
					// A portrait already in this fixed download directory is shown directly.
					// Otherwise it is downloaded and shown only when onReady gets a non-null file.
					File logo = new File("/mnt/sdcard/jshb/meeting_download",user.getPortraitFileStoreName());
					if(logo.exists()){
						meImageView.setImageURI(Uri.fromFile(logo));
					}else{
						final ImageView meImage = meImageView;
						mService.downloadFile(user.getPortraitFileStoreName(), null, new IDownloadedListener(){
							@Override
							public void onReady(File file) {
								if(file!=null&&meImage!=null){
									meImage.setImageURI(Uri.fromFile(file));
								}
							}
						},null);
					}
				}else{
					meImageView.setImageResource(R.drawable.member_icon_friends);
				}
			}else{
				// With no local record, the portrait is taken from the first entry of the server
				// result, and an empty result leaves the image unchanged.
				mService.queryUserSubAccount(mService.getPhone(), null, new IResponseListener(){
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(GeneralResult gr) {
						if (gr.getResult()== 0) {
							List<UserVo> list = (List<UserVo>) gr.getEntity();
							if(list.size()>0&&ComContactActivity.this.meImageView!=null){
								UserVo userVo = list.get(0);
								if(!TextUtils.isEmpty(userVo.getPortraitFileStoreName())){
									File logo = new File("/mnt/sdcard/jshb/meeting_download",userVo.getPortraitFileStoreName());
									if(logo.exists()){
										ComContactActivity.this.meImageView.setImageURI(Uri.fromFile(logo));
									}else{
										final ImageView meImage = ComContactActivity.this.meImageView;
										ComContactActivity.this.mService.downloadFile(userVo.getPortraitFileStoreName(), null, new IDownloadedListener(){
											@Override
											public void onReady(File file) {
												if(file!=null&&meImage!=null){
													meImage.setImageURI(Uri.fromFile(file));
												}
											}
										},null);
									}
								}
							}
						}
					}
				});
			}
		}catch (Exception e) {
			// Only errors thrown while issuing the requests are caught here; failures inside the
			// callbacks are not.
			Log.v("Meeting", "syn me info error!!");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void topBak(View v){
		finish();
	}
	
	@Override
	protected void onServiceConnected() {
		// initView needs mService, so it runs here rather than in onCreate.
		initView();
		adapter = new MemberListAdapter(this, list, mService.getPhone());
		listView.setAdapter(adapter);
		adapter.setAppManager(mService);
		adapter.setLocalDbHandler(mService.getDB());
		initMemberByDB();
		// The dialog is opened after the request is issued and closed by message 3 when the fetch
		// callback runs.
		UIHelper.showLoadingDialog(context, "加载中...",false);
	}
	/**
	 * Does nothing while mService is null. On success the list contents are replaced, and on
	 * failure the old rows stay and the reason is shown. Either way messages 1, 2, 3 and 5 follow
	 * in that order: 1 hides the empty text and redraws, 2 shows it again only if the list is
	 * empty, so 2 must come after 1. Then 3 closes the loading dialog and 5 ends the
	 * pull-to-refresh.
	 */
	public void initMemberByDB() {
		if(mService != null){
			mService.fetchFriends(new IResponseListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(GeneralResult gr) {
					if (gr.isSuccess()) {
						List<FriendListVo> loadedVos = (List<FriendListVo>) gr.getEntity();
						list.clear();
						list.addAll(loadedVos);
					} else {
						UIHelper.toastMessage(context, gr.getReason());
					}
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(3);
					handler.sendEmptyMessage(5);

				}
			});
		}

	}
	/**
	 * Message codes: 0 and 3 close the loading dialog, 1 and 2 update the rows and the empty text,
	 * 4 reloads, 5 ends the pull-to-refresh.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				UIHelper.dismissLoadingDialog();
				break;
			case 1:
				// Before the adapter exists, this case is skipped, but messages 2, 3 and 5 are
				// still handled separately.
				if(adapter==null)return;
				noMemberListText.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				if(list.size()<1){
					noMemberListText.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				UIHelper.dismissLoadingDialog();
				break;
			case 4:
				// 刷新成员列表
				initMemberByDB();
				break;
			case 5:
				listView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Draws one row per contact from the shared list. The row buttons write into the activity's
	 * selected phone and name, and the service set through setAppManager supplies the unread
	 * counts.
	 */
	public class MemberListAdapter extends ArrayAdapter<FriendListVo> {
		private List<FriendListVo> lists;
		/**
		 * Reassigned on every getView call, so it refers to the current row only during that call.
		 */
		private ViewHolder viewHolder;
		private String phone;
		private IAppManager mService;
		private LocalDbHandler db;
		private Context context;
		public MemberListAdapter(Context ctx, List<FriendListVo> objects,
				String phoneNumber) {
			super(ctx, 0, objects);
			lists = objects;
			phone = phoneNumber;
			context = ctx;
		}

		public void setAppManager(IAppManager appManager) {
			mService = appManager;
		}
		public void setLocalDbHandler(LocalDbHandler localDb) {
			db = localDb;
		}
		private Map<String, Boolean> updateUserMap = new HashMap<String, Boolean>();

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			// A new row is inflated and its views looked up once, then the holder is kept as the
			// row's tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.member_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
				viewHolder.postion = (TextView) convertView.findViewById(R.id.member_position);
				viewHolder.orgname = (TextView) convertView.findViewById(R.id.member_orgname);
				viewHolder.callBtn = (RelativeLayout) convertView.findViewById(R.id.call_btn);
				viewHolder.messageBtn = (RelativeLayout) convertView.findViewById(R.id.message_btn);
				viewHolder.linnearLayout = (LinearLayout) convertView.findViewById(R.id.group_member_img_layout);
				// One badge is attached to each inflated row's image layout and reused with the
				// row.
				viewHolder.badgeView = new BadgeView(context, viewHolder.linnearLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FriendListVo mvo = lists.get(position);
			final String friendPhone = mvo.getFriendPhone();
			final String friendName = mvo.getRealname();
			
			viewHolder.memberImg.setTag(mvo);
			// Listeners are bound again on each call and capture this position's phone and name,
			// so a recycled row never keeps the previous contact.
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initPhoneNumber = friendPhone;
					initPhoneName = friendName;
					showCallSelectLayout();
				}
			});
			viewHolder.messageBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					initPhoneNumber = friendPhone;
					initPhoneName = friendName;
					showMsgSelectLayout();
				}

			});
			
			
			
			// An empty real name is replaced by the fallback text, and two leading spaces are
			// always added.
			viewHolder.name.setText("  "+ (StringUtils.isEmpty(mvo.getRealname())?"佚名":mvo.getRealname()));
			String headImgUrl = "";
			// The URL stays empty when the stored file name is null, empty or the text "null".
			// Otherwise a name such as a.jpg gives DOWNLOAD_URL?downloadFileName=a.jpg.
			if (mvo.getHeadimgStoreFileName()!=null && !StringUtils.isEmpty(mvo.getHeadimgStoreFileName()) && !"null".equals(mvo.getHeadimgStoreFileName())) {
				headImgUrl = String.format("%s?downloadFileName=%s", SocketOperator.DOWNLOAD_URL, mvo.getHeadimgStoreFileName()) ;
			
			}
			ImageLoadUtil.loadBitmap(headImgUrl, viewHolder.memberImg , R.drawable.member_icon_friends);
			
			// Until setAppManager is called, the badge keeps whatever state the recycled row had.
			if(mService!=null){
				// Counts this contact's unread private messages with a local database query on
				// every getView call.
				int unRead = mService.getDB().queryPrivateChatUnread(friendPhone, mService.getPhone());
				if(unRead>0){
					viewHolder.badgeView.setText(String.valueOf(unRead));
					viewHolder.badgeView.show();
				}else{
					viewHolder.badgeView.hide();

				}
			}
			return convertView;
		}

		public void showCallSelect() {
			this.notifyDataSetChanged();
		}

		private class ViewHolder {
			private ImageView memberImg;
			private TextView name;
			private TextView postion;
			private TextView orgname;
			private RelativeLayout callBtn,messageBtn;
			public LinearLayout linnearLayout;
			public BadgeView badgeView;
		}

	}

	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		// Back hides an open choice layout, or else finishes the activity. false is returned for
		// every key, including back.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(isShowLayout){
				hidnCallSelectLayout();
			}else{
				finish();
			}
		}
		return false;
	}

	
	//开始VoIP呼叫并赋值
	void startVoipCall(String phoneStr, String name) {
		UserVo user = mService.getDB().queryUserSubAccount(phoneStr);
		if(user==null){
			Toast.makeText(ComContactActivity.this, "正在获取对方通讯号码!!", Toast.LENGTH_SHORT).show();
			mService.queryUserSubAccount(phoneStr, null, new IResponseListener(){
				@Override
				public void onResponse(GeneralResult gr) {
					if (gr.getResult()== 0) {
						@SuppressWarnings("unchecked")
						List<UserVo> vos = (List<UserVo>) gr.getEntity();
						if(vos.size()>0){
							UserVo user = vos.get(0);
							if (TextUtils.isEmpty(user.getVoipAccount())) {
								Toast.makeText(ComContactActivity.this, "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
							} else {
								if (CCPHelper.getInstance().isOnline()) {
									Intent intent = new Intent(ComContactActivity.this, CallOutActivity.class);
									intent.putExtra("VoIPInput", user.getVoipAccount());
									intent.putExtra("mode", "voip_talk");
									intent.putExtra("callName", name);
									intent.putExtra("callPhone", user.getPhone());
									startActivity(intent);
								} else {
									Toast.makeText(ComContactActivity.this, "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
								}

							}
						}
					} else {
						Toast.makeText(ComContactActivity.this, "获取对方通话信息失败...", Toast.LENGTH_LONG).show();
					}
				}
			});
		}else{
			if (TextUtils.isEmpty(user.getVoipAccount())) {
				Toast.makeText(ComContactActivity.this, "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
			} else {
				if (CCPHelper.getInstance().isOnline()) {
					Intent intent = new Intent(ComContactActivity.this, CallOutActivity.class);
					intent.putExtra("VoIPInput", user.getVoipAccount());
					intent.putExtra("mode", "voip_talk");
					intent.putExtra("callName", name);
					intent.putExtra("callPhone", user.getPhone());
					startActivity(intent);
				} else {
					Toast.makeText(ComContactActivity.this, "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
				}

			}
		}
		
	}

	/**
	 * Returns true only when all four stored VoIP values are non-empty.
	 */
	public boolean initVoIp(Context ctx){
		String subAccount = PrefHelper.getStringValue(ctx, Constants.Sub_Account);
		String subToken = PrefHelper.getStringValue(ctx, Constants.Sub_Token);
		String voipId = PrefHelper.getStringValue(ctx, Constants.VoIP_ID);
		String voipPwd = PrefHelper.getStringValue(ctx, Constants.VoIP_PWD);
		
		
		if (TextUtils.isEmpty(subAccount) 
				|| TextUtils.isEmpty(subToken) 
				|| TextUtils.isEmpty(voipId) 
				|| TextUtils.isEmpty(voipPwd)) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 呼出电话
	 * @param phone
	 */
	public void callPhone(String phone, String name) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}
	
	
	private void sendSMS(String phone) {
		// 调用系统发送短信
		Uri smsToUri = Uri.parse("smsto:"+phone);
		// SENDTO with an smsto URI opens the messaging app addressed to the phone, with an empty
		// body.
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}
}
