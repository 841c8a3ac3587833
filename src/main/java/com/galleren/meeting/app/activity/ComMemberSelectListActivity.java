/*
 * Shows the user's friends as a checkbox list and creates an instant multi-party phone meeting
 * from the ones chosen. Once the service connects, onServiceConnected builds the adapter and
 * fetches friends; results reach the UI thread through the handler's numbered messages. The static
 * selectMemberMap holds the selection in two modes: normally it holds the picked friends, but
 * while the all-select box is checked it holds the excluded ones. getView, setTextView and
 * getMeetingMember all read it that way. sureBtn turns the selection into member ids and a
 * phone-to-name map, then sends the create request and handles its result codes.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.impl.SocketOperator;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.ImageLoadUtil;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.UserVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 参会人员
 * 
 */
public class ComMemberSelectListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public static final String ID_KEY = "id";
	/**
	 * Keyed by friend phone. Because it is static it outlives this activity instance, so onDestroy
	 * must clear it.
	 */
	public static Map<String, FriendListVo> selectMemberMap=new HashMap<String, FriendListVo>();
	private Context context = null;
	private ProgressDialog progress;
	private List<FriendListVo> list=new ArrayList<FriendListVo>();
	private List<FriendListVo> temporaryList=new ArrayList<FriendListVo>();
	private MyListView listView;
	private boolean hasMembers = true;
	private int index = 1;
	private TextView noMemberListText;
	private MemberSelectListAdapter adapter;
	private List<Integer> members = new ArrayList<Integer>();
	private Map<String, String> phoneMapRealname=new HashMap<String, String>();
	private boolean hasMore = true;//上拉是否已经结束
	private LinearLayout searchLayout;
	private TextView top_name;
	private int groupId;
	private TextView selectNameText;
	private TextView sure_text;
	private CheckBox allSelect;
	/**
	 * Only changes the confirm button's label prefix between two fixed captions.
	 */
	private boolean isCallFirst;//发起多方还是快速多方,默认false 快速多方

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commeeting_select_member);

		context = this;
		listView = (MyListView) findViewById(R.id.member_list);
		groupId = getIntent().getIntExtra("groupId",-1);
		top_name = (TextView) findViewById(R.id.top_name);
		selectNameText=(TextView) findViewById(R.id.select_name);
		sure_text=(TextView) findViewById(R.id.sure_text);
		allSelect=(CheckBox) findViewById(R.id.select_member_check_all);
		isCallFirst=getIntent().getBooleanExtra("CallFirst", false);
		// Toggling all-select flips what the map means (picks versus exclusions), so the old
		// entries are dropped and the rows and labels are redrawn.
		allSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(adapter!=null){
					selectMemberMap.clear();
					setTextView();
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		// Titles longer than 8 characters show the first 7 plus "...". A 10-character name
		// therefore appears as 7 characters and an ellipsis. An empty extra falls back to the
		// default title.
		String topname = getIntent().getStringExtra("moduleName");
		if (topname!=null) {
			if(topname.equals(""))
				topname = "参会人员";
			top_name.setText(topname.length()>8?topname.subSequence(0, 7)+"...":topname);
		}

		searchLayout = (LinearLayout) findViewById(R.id.meeting_list_search_layout);
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComMemberSelectListActivity.this,
						ComMeetingMemberListSearchActivity.class);
				intent.putExtra("isAllSelect", allSelect.isChecked());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Redraws the rows and labels so they match whatever the static map now holds when the
		// screen returns to the front.
		if(adapter != null){
			adapter.notifyDataSetChanged();
			setTextView();
		}
			
	}

	/**
	 * 初始化内容
	 */
	public void initView() {

		listView.setOnItemClickListener(this);

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh only closes the refresh header and does not reload anything.
				listView.onRefreshComplete();
			}
		});

		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Waits 300 ms off the UI thread, then sends message 4. The handler was created on
				// the main thread, so initMemberByDB runs there.
				new AsyncTask<Void, Void, Void>() {

					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(300);
							// 重新加载成员
							handler.sendEmptyMessage(4);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
					}

				}.execute();

			}
		});
		noMemberListText = (TextView) findViewById(R.id.no_member_list_text);

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing this stops message 0 from re-posting synMembers.
		this.hasMembers=false;
		selectMemberMap.clear();
	}

	public Runnable synMembers = new Runnable() {
		public void run() {
		}
	};

	@Override
	protected void onServiceConnected() {
		initView();
		// The list field itself is handed to the adapter, so initMemberByDB can clear and refill
		// it in place and then just call notifyDataSetChanged.
		adapter = new MemberSelectListAdapter(this, list,
				super.mService.getPhone());
		listView.setAdapter(adapter);
		adapter.setLocalDbHandler(super.mService.getDB());
		initMemberByDB();
		handler.post(synMembers);
	}

	/**
	 * 调用 fetchFriends 获取好友列表。
	 */
	public void initMemberByDB() {
		if (super.mService != null) {
			// No request is made if the service is not bound.
			super.mService.fetchFriends(new IResponseListener() {
				public void onResponse(GeneralResult gr) {
					if (gr.isSuccess()) {
						List<FriendListVo> loadedVos = (List<FriendListVo>) gr.getEntity();
						   // Replaces the displayed friends rather than appending. Message 1 then
						   // hides the empty text and redraws the rows.
						   list.clear();
						  list.addAll(loadedVos);
						  temporaryList.addAll(loadedVos);
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(3);
					} else {
						UIHelper.toastMessage(context, gr.getReason());
					}
					// Runs on both success and failure.
					index++;
				}
			});
		}
		
	}

	

	/**
	 * 批量查询好友真实姓名
	 * 
	 * @param memberLists
	 */
	public void synUsers(final List<MeetingMemberVo> memberLists) {
		// Builds a "|"-terminated list of phones that have no local account record. For two
		// unknown members a and b, this gives "a|b|". The remote query is only made if at least
		// one phone is unknown.
		String phones = "";
		for (int i = 0; i < memberLists.size(); i++) {
			UserVo user = super.mService.getDB().queryUserSubAccount(
					memberLists.get(i).getPhone());
			if (user == null)
				phones += memberLists.get(i).getPhone() + "|";
		}
		if (phones.length() > 0) {
			mService.queryUserSubAccount(phones, null,
					new IResponseListener() {
						public void onResponse(GeneralResult gr) {
							if (gr.getResult() == 0) {
								List<UserVo> list = (List<UserVo>) gr.getEntity();
								// Refreshes the list, then posts message 5 carrying the original
								// member list.
								if (list.size() > 0 && handler != null) {
									handler.sendEmptyMessage(1);
									Message mes = new Message();
									mes.obj = memberLists;
									mes.what = 5;
									handler.sendMessage(mes);
								}
							}
						}
					});
		}
	}

	/**
	 * 更新好友头像图片
	 * 
	 * @param memberLists
	 */
	public void synUserImage(final List<FriendListVo> memberLists) {
		for (int i = 0; i < memberLists.size(); i++) {
			UserVo user = super.mService.getDB().queryUserSubAccount(
					memberLists.get(i).getPhone());

			// A download is started only when the portrait name is known locally and the file is
			// not already on the storage card. Each finished download triggers a list redraw.
			if (user != null && !TextUtils.isEmpty(user.getPortraitFileStoreName())) {
				File logo = new File("/mnt/sdcard/jshb/meeting_download",
						user.getPortraitFileStoreName());
				if (!logo.exists()) {
					mService.downloadFile(user.getPortraitFileStoreName(),
							null, new IDownloadedListener() {
								public void onReady(File file) {
									handler.sendEmptyMessage(1);
								}
							}, null);
				}
			}
		}
	}

	String TAG = "MemberSelectListActivity";
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Re-posts synMembers for as long as the activity has not been destroyed.
			case 0:
				if (ComMemberSelectListActivity.this.hasMembers) {
					handler.post(synMembers);
				}
				break;

			case 1:
				if (adapter != null) {
					noMemberListText.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:// 如果没有成员
				if (list.size() < 1) {
					noMemberListText.setVisibility(View.VISIBLE);
				}
				break;
			case 4:// 从数据库中获得成员
				initMemberByDB();
				break;
				
			case 5:
				Log.d(TAG, "msg.obj--"+msg.obj);
				break;
			// Sent first by both create callbacks, so the progress dialog is closed before any
			// result dialog appears.
			case 6://新建完成
				if(progress !=null){
					progress.dismiss();
					progress = null;
				}
				break;

			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendListVo vo = list.get(position - 1);
	}

	
	/**
	 * Joins the selected real names with "、" and cuts off the trailing separator; HashMap order
	 * decides the name order. In all-select mode, fixed all-select captions replace the names and
	 * the count.
	 */
	public void setTextView(){
		String names="";
		Iterator<String> keyIterator=selectMemberMap.keySet().iterator(); 
		while(keyIterator.hasNext()){ 
		   String key=keyIterator.next(); 
		   FriendListVo value=selectMemberMap.get(key);
		   names+=value.getRealname()+"、";
		}
		if(names.length()>1)
			names=names.substring(0, names.length()-1);
		if(allSelect.isChecked()){
			selectNameText.setText("全选");
			if(isCallFirst){
				sure_text.setText("开始(全选)");
			}else{
				sure_text.setText("确定(全选)");
			}
		}else{
			selectNameText.setText(names);
			if(isCallFirst){
				sure_text.setText("开始("+selectMemberMap.size()+")");
			}else{
				sure_text.setText("确定("+selectMemberMap.size()+")");
			}
		}
		
	}
	
	public void sure(View view,boolean flag){
		
	}
	
	/**
	 * 确定发起电话会议
	 * 
	 * @param view
	 */
	public void sure(View view) {
			sureBtn(view);
		
	}
	/**创建即时多方会议*/
	public void sureBtn(View view){
		this.getMeetingMember();
		// The own phone is always added to phoneMapRealname, so it counts once. With no one
		// selected the total is 0+1 and creation is blocked. With one friend it is 1+2=3, which
		// passes.
		if (members.size()+phoneMapRealname.size() < 2) {
			Toast.makeText(getApplicationContext(), "参会人员最少2人..",1000).show();
			return;
		}
		progress = ProgressDialog.show(context, "", "正在创建,请稍候...");
		UserVo user = super.mService.getDB().queryUserSubAccount(
				super.mService.getPhone());
		String username = null;
		if(user!=null)
			username = user.getRealname();
		else
			username = super.mService.getPhone();
		final String _username=username;
		// The ternary covers the whole concatenation. A user with an empty real name gets the bare
		// phone as the title, with no suffix or counter. Otherwise the title is the name plus the
		// fixed suffix plus getIntValue().
		super.mService.createTelMeetingFast_v2(
						TextUtils.isEmpty(username) ? super.mService
								.getPhone() : username + "的即时多方会议"+this.getIntValue(),
						members,phoneMapRealname, new IResponseListener() {
									public void onResponse(GeneralResult gr) {
										handler.sendEmptyMessage(6);
										if (gr.getResult() == 0) {
											// On success the entity is parsed as an integer. A
											// positive value is shown as days of free creation
											// left, and the screen stays open. Zero or less shows
											// the success toasts and closes the screen.
											if(Integer.valueOf(gr.getEntity().toString())>0){
												UIHelper.alert(context,"发布成功,您的免费创建电话会议还剩"+gr.getEntity().toString() + "天");
											}else{
												Toast.makeText(getApplicationContext(), 
														"发布成功..", 1000).show();
												UIHelper.toastMessage(context, "发布成功..");
												finish();// 关闭当前页面
											}
										}else if(gr.getResult() == 7){
											UIHelper.showConfirmDialog(context, "确认", "取消", "　"+ gr.getReason()+"<br/>　是否继续创建？", new UIHelper.OnYesOrNoClickListener(){
												public void onYesClick(Object inputOrSelect) {
													createTelMeetingFastWithoutCheck(_username);
												}
												public void onNoClick() {
												}
											}, false);
										}else if (gr.getResult() == 1) {
											UIHelper.showConfirmDialog(context, "充值", "取消", gr.getReason(),new UIHelper.OnYesOrNoClickListener() {
														public void onYesClick(Object inputOrSelect) {
															UIHelper.showRechargeActivity(context);
														}
														public void onNoClick() {
														}
													}, false);
										} else {
											UIHelper.alert(context, "发布失败.."+ gr.getReason());
										}
									}
								});
		
	}
	/**
	 * 忽略已存在会议时，直接创建
	 * @param username
	 */
	private void createTelMeetingFastWithoutCheck(String username){
		progress = ProgressDialog.show(context, "", "正在创建,请稍候...");
		super.mService.createTelMeetingFast(
				TextUtils.isEmpty(username) ? super.mService
						.getPhone() : username + "的即时多方会议"+this.getIntValue(),
				members,phoneMapRealname, new IResponseListener() {
							public void onResponse(GeneralResult gr) {
								handler.sendEmptyMessage(6);
								if (gr.getResult() == 0) {
									if(Integer.valueOf(gr.getEntity().toString())>0){
										UIHelper.alert(context,"发功成功,您的免费创建电话会议还剩"+gr.getEntity().toString() + "天");
									}else{
										Toast.makeText(getApplicationContext(), 
												"发布成功..", 1000).show();
										UIHelper.toastMessage(context, "发布成功..");
										finish();// 关闭当前页面
									}
								} else if (gr.getResult() == 1) {
									UIHelper.showConfirmDialog(context, "充值", "取消", gr.getReason(),new UIHelper.OnYesOrNoClickListener() {
												public void onYesClick(Object inputOrSelect) {
													UIHelper.showRechargeActivity(context);
												}
												public void onNoClick() {
												}
											}, false);
								} else {
									UIHelper.alert(context, "发布失败.."+ gr.getReason());
								}
							}
						});
	}
	
	/**
	 * 获得多方会议成员
	 */
	private void getMeetingMember() {
		// Rebuilt on every call, so repeated presses do not accumulate members.
		members.clear();
		phoneMapRealname.clear();
		FriendListVo vo;
		
		// 全选时 selectMemberMap 中是不选的人
		for (int i = 0; allSelect.isChecked() && i < list.size(); i++) {
			if (selectMemberMap.get(list.get(i).getFriendPhone()) == null) {
				members.add(list.get(i).getId());
				phoneMapRealname.put(list.get(i).getFriendPhone(), list.get(i).getRealname());
			}
		}
		Iterator<String> keyIterator=selectMemberMap.keySet().iterator(); 
		// Runs only outside all-select mode, taking exactly the picked friends.
		while(!allSelect.isChecked() && keyIterator.hasNext()){ 
		   String key=keyIterator.next(); 
		   vo=selectMemberMap.get(key);
		   members.add(vo.getId());
		   Log.d(TAG, "vo.getRealname()-->"+vo.getRealname());
		   Log.d(TAG, "vo.getPhone()-->"+vo.getFriendPhone());
		   phoneMapRealname.put(vo.getFriendPhone(), vo.getRealname());
		}
		
		// Adds the caller's own phone if it is not already there. It uses the local real name when
		// one is found and the phone itself otherwise.
		if(phoneMapRealname.get(super.mService.getPhone()) == null){
			if(super.mService != null){
				UserVo userVo = super.mService.getDB().queryUserSubAccount(super.mService.getPhone());
				if(userVo != null)
					phoneMapRealname.put(super.mService.getPhone(), userVo.getRealname());
				else
					phoneMapRealname.put(super.mService.getPhone(), super.mService.getPhone());
			}
		}
	}
	
	
	public class MemberSelectListAdapter extends ArrayAdapter<FriendListVo> {

		private List<FriendListVo> lists;
		private Context context;
		private ViewHolder viewHolder;

		public MemberSelectListAdapter(Context context_,
				List<FriendListVo> objects, String phone_) {
			super(context_, 0, objects);
			this.lists = objects;
			this.context = context_;
		}


		/**
		 * 网络电话相关数据信息
		 * 
		 * @param context
		 * @return
		 */
		public boolean initVoIp(Context context) {
			String subAccount = PrefHelper.getStringValue(context,
					Constants.Sub_Account);
			String subToken = PrefHelper.getStringValue(context,
					Constants.Sub_Token);
			String voipId = PrefHelper.getStringValue(context, Constants.VoIP_ID);
			String voipPwd = PrefHelper.getStringValue(context,
					Constants.VoIP_PWD);
			// True only when all four stored VoIP preferences are non-empty.
			return (TextUtils.isEmpty(subAccount)
					|| TextUtils.isEmpty(subToken)
					|| TextUtils.isEmpty(voipId) || TextUtils
						.isEmpty(voipPwd)) ? false : true;
		}

		private LocalDbHandler db;

		public void setLocalDbHandler(LocalDbHandler db_) {
			this.db = db_;
		}

		/**
		 * 初始化列表项内容
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder from the tag, so the findViewById lookups
			// happen only once per inflated row.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.member_select_item,
						parent, false);
				viewHolder = new ViewHolder();

				viewHolder.memberImg = (ImageView) convertView
						.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.member_name);
				viewHolder.postion = (TextView) convertView
						.findViewById(R.id.member_position);
				viewHolder.orgname = (TextView) convertView
						.findViewById(R.id.member_orgname);
				viewHolder.checkBox=(CheckBox) convertView.findViewById(R.id.select_member_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final FriendListVo friendVo = lists.get(position);
			viewHolder.memberImg.setTag(friendVo);
			viewHolder.name.setText("  " + friendVo.getRealname());
			viewHolder.postion.setText("");// 暂时显示空
			viewHolder.orgname.setText("");// 暂时显示空
			final String phone=friendVo.getFriendPhone();
			// The old listener must be removed before setChecked below. Otherwise restoring a
			// recycled row's state would fire the previous row's listener and change the map.
			viewHolder.checkBox.setOnCheckedChangeListener(null);// 去除选择框上次保存的状态  
			
			// In all-select mode a row is checked unless it is excluded. Otherwise it is checked
			// only if it was picked.
			if(allSelect.isChecked()){
				if(selectMemberMap.get(friendVo.getFriendPhone())==null){
					viewHolder.checkBox.setChecked(true);
				}else{
					viewHolder.checkBox.setChecked(false);
				}
			}else{
				if(selectMemberMap.get(friendVo.getFriendPhone())==null){
					viewHolder.checkBox.setChecked(false);
				}else{
					viewHolder.checkBox.setChecked(true);
				}
			}
			
			
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Mirrors the rule above. Checking a row in all-select mode removes its
					// exclusion, and unchecking it adds one. In normal mode checking adds the pick
					// and unchecking removes it.
					if(isChecked){
						if(allSelect.isChecked()){
							selectMemberMap.remove(phone);
						}else{
							selectMemberMap.put(phone, friendVo);						
						}
					}else{
						if(allSelect.isChecked()){							
							selectMemberMap.put(phone, friendVo);	
						}else{
							selectMemberMap.remove(phone);		
						}
					}
					setTextView();
				}
			});
			viewHolder.checkBox.setTag(friendVo.getFriendPhone());
			
			String headImgUrl = "";
			// A URL is built only for a non-null, non-empty file name that is not the literal text
			// "null". Otherwise the empty URL is passed along with the default friend icon.
			if(friendVo.getHeadimgStoreFileName() != null && !StringUtils.isEmpty(friendVo.getHeadimgStoreFileName()) && !"null".equals(friendVo.getHeadimgStoreFileName())){
				headImgUrl = String.format("%s?downloadFileName=%s", SocketOperator.DOWNLOAD_URL,friendVo.getHeadimgStoreFileName());
			}
			ImageLoadUtil.loadBitmap(headImgUrl, viewHolder.memberImg, R.drawable.member_icon_friends);
			return convertView;
		}

		

		private class ViewHolder {
			private ImageView memberImg;
			private TextView name, postion, orgname;
			private CheckBox checkBox;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Members are reloaded only when scrolling stops with the last row visible and hasMore
		// is still true.
		if (scrollState == SCROLL_STATE_IDLE && hasMore) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1))
				initMemberByDB();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**创建新的电话会议递增新建id*/
	public int getIntValue(){
		Date date=new Date();
		int value=0;
		if(PrefHelper.getStringValue(getApplicationContext(), Constants.DATE_VALUE).equals(date.getYear()+""+date.getMonth()+date.getDate())){
			PrefHelper.setIntValue(getApplicationContext(), Constants.INT_VALUE,PrefHelper.getIntValue(getApplicationContext(), Constants.INT_VALUE)+1);
			PrefHelper.setStringValue(getApplicationContext(), Constants.DATE_VALUE, date.getYear()+""+date.getMonth()+date.getDate());
			value= PrefHelper.getIntValue(getApplicationContext(), Constants.INT_VALUE);
		}else{
			PrefHelper.setStringValue(getApplicationContext(), Constants.DATE_VALUE, date.getYear()+""+date.getMonth()+date.getDate());
			PrefHelper.setIntValue(getApplicationContext(), Constants.INT_VALUE, 1);
			value= PrefHelper.getIntValue(getApplicationContext(), Constants.INT_VALUE);
		}
		return value;
	}

	
}
