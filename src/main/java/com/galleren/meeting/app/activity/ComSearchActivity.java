/*
 * Lets the user filter their friends by name and reach one by phone call, SMS, in-app chat or a
 * network voice call. Once the app service connects, initView builds the list, and each keystroke
 * runs searchMeeting, which reads friends from the local database on a background thread and keeps
 * those whose name contains the typed text. A row's call or message button stores that friend's
 * phone and name in initPhoneNumber and initPhoneName, then shows a selection layout. The handlers
 * bound to that layout read those two fields, hide the layout and start the chosen action.
 * isShowLayout records whether a selection layout is open, so the back key closes it before
 * leaving the screen.
 */
package com.galleren.meeting.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ComSearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	public static final String ACTION = "com.galleren.meeting.app.activity.ComSearchActivity";
	
	EditText searchEditText;
	Button clearButton, bakButton;
	private ListView listView;
	
	private ComContactListAdapter adapter;
	/**
	 * Starts as the adapter's backing list; searchMeeting later points this field at each new
	 * result list, so after the first search it is no longer the list the adapter draws from.
	 */
	private List<FriendListVo> list = new LinkedList<FriendListVo>();
	/**
	 * Phone and name of the friend whose call or message button was tapped last; callByMobile,
	 * msgByMobile, msgByNet and callByNet all read these two fields.
	 */
	private String initPhoneNumber = "";
	private String initPhoneName = "";
	private RelativeLayout call_select_layout;
	private RelativeLayout msg_select_layout;
	/**
	 * Whether all stored VoIP credentials are present; it is computed once in initView, and
	 * callByNet checks it before dialing.
	 */
	private boolean isCanCall;
	/**
	 * True while the call or message selection layout is visible, so onKeyDown hides the layout
	 * instead of finishing.
	 */
	private boolean isShowLayout = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_search_activity);
	}

	/**
	 * Reads mService for the adapter's app manager and database, so it must run only once mService
	 * is available; onServiceConnected calls it for that reason.
	 */
	public void initView() {
		searchEditText = (EditText)findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(mTextWatcher);
		clearButton = (Button) findViewById(R.id.button_clear);
		bakButton = (Button)findViewById(R.id.meeting_list_search_bak);
		bakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.meeting_search_list);
		adapter = new ComContactListAdapter(this, list);
		adapter.setAppManager(mService);
		adapter.setLocalDbHandler(mService.getDB());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		call_select_layout = (RelativeLayout)findViewById(R.id.call_select_layout);
		msg_select_layout = (RelativeLayout)findViewById(R.id.msg_select_layout);
		isCanCall = initVoIp(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.meeting_list_search_bak:
				finish();
				break;
			case R.id.button_clear:
				searchEditText.setText("");
				break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchMeeting(s.toString());
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear button only while the box holds text, for example after one letter
			// is typed; once the box is empty the button is hidden but keeps its space.
			if(searchEditText.getText().toString() != null && !searchEditText.getText().toString().equals("")){
				clearButton.setVisibility(View.VISIBLE);
			}else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Empties the shown rows at once; for non-empty text it then filters in the background, while
	 * empty text just leaves the list blank.
	 */
	public void searchMeeting(String name) {
		adapter.clear();
		list.clear();
		if (!TextUtils.isEmpty(name)) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						List<FriendListVo> listNew =new LinkedList<FriendListVo>();
						List<FriendListVo> list1 = getData();
						// Case-sensitive substring match on the real name: with "Ming" typed, "Li
						// Ming" is kept but "li ming" is not. getData has already replaced missing
						// names, so getRealname() is not null here.
						for (int i = 0; i < list1.size(); i++) {
							Log.v("ZJ", "name=" + name);
							if (list1.get(i).getRealname().contains(name)) {
								Log.v("ZJ", "list1.get(" + i + ").getRealname()=" + list1.get(i).getRealname());
								listNew.add(list1.get(i));
							}
						}
						// Assigned on the worker thread and read by onPostExecute on the main
						// thread; AsyncTask runs doInBackground to completion before
						// onPostExecute.
						list = listNew;
						Log.v("ZJ", "listNew=" + listNew);
					} catch (Exception e) {
						// A failure while reading or filtering is only printed; onPostExecute
						// still runs and shows whatever list holds at that point.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the main thread, so it is safe to change the adapter
					// here. The answer to a text the box no longer holds is dropped; the current
					// one replaces the rows.
					if (name.equals(searchEditText.getText().toString())) {
						adapter.clear();
						adapter.addAll(list);
					}
				}
			}.execute();

		}
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initView();
	}
	
	/**
	 * Reads friends from the local database with the query arguments shown, so the search only
	 * ever covers the rows this one call returns.
	 */
	public List<FriendListVo> getData() {
		List<FriendListVo> list_temp = mService.getDB().queryFriendList("", 1, 100);

		for (int i = 0; i < list_temp.size(); i++) {
			// Null, empty and the literal text "null" are all treated as having no name.
			if (list_temp.get(i).getRealname() == null|| list_temp.get(i).getRealname().length() <= 0
					|| list_temp.get(i).getRealname().equals("") || list_temp.get(i).getRealname().equals("null")) {
				// 无名联系人使用默认名称
				list_temp.get(i).setRealname("佚名");
			}
		}
		return list_temp;
	}
	
	/**
	 * Row adapter for friends; initView sets its app manager and database handler before attaching
	 * it to the list, since getView uses both.
	 */
	public class ComContactListAdapter extends ArrayAdapter<FriendListVo> {
		private List<FriendListVo> vos;
		private IAppManager mService;
		private LocalDbHandler db;
		private Context context;

		/**
		 * Keeps a reference to the same list that ArrayAdapter stores, so clear() and the addAll
		 * below act on the same rows.
		 */
		public ComContactListAdapter(Context context_, List<FriendListVo> objects) {
			super(context_, 0, objects);
			vos = objects;
			Log.v("ZJ", "ComContactListAdapter_vos=" + vos);
			this.context = context_;
		}

		public void setAppManager(IAppManager am) {
			this.mService = am;
		}

		public void setLocalDbHandler(LocalDbHandler db_) {
			this.db = db_;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and wires a row only when none is recycled; a recycled row brings back its
			// ViewHolder and BadgeView through its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.member_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
				viewHolder.callBtn = (RelativeLayout)convertView.findViewById(R.id.call_btn);
				viewHolder.messageBtn = (RelativeLayout)convertView.findViewById(R.id.message_btn);
				viewHolder.linnearLayout = (LinearLayout)convertView.findViewById(R.id.group_member_img_layout);
				viewHolder.badgeView = new BadgeView(context, viewHolder.linnearLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Log.v("ZJ", "getView_vos=" + vos);
			int size = vos.size();
			FriendListVo mvo = vos.get(position);
			final String friendPhone = mvo.getFriendPhone();
			final String friendName = mvo.getRealname();
			viewHolder.memberImg.setTag(mvo);
			// The listeners are replaced on every bind, so a recycled row always acts on the
			// friend it now shows.
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initPhoneNumber = friendPhone;
					initPhoneName = friendName;
					showCallSelectLayout();
					
				}
			});
			viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initPhoneNumber = friendPhone;
					initPhoneName = friendName;
					showMsgSelectLayout();
					
				}
			});
			viewHolder.name.setText("  "+mvo.getRealname());
			try {
				// Resets to the default icon first, so a recycled row does not keep the previous
				// friend's portrait when this friend has none on disk.
				viewHolder.memberImg.setImageResource(R.drawable.member_icon_friends );
				UserVo user = db.queryUserSubAccount(mvo.getFriendPhone());
				if(user != null && (!TextUtils.isEmpty(user.getPortraitFileStoreName()))){
					// 只显示已下载的图标
					File logo = new File("/mnt/sdcard/jshb/meeting_download", user.getPortraitFileStoreName());
					if(logo.exists()){
						MainActivity.imageLoader.displayImage("file://"+logo.getAbsolutePath(), viewHolder.memberImg, MainActivity.options, MainActivity.animateFirstListener);
					}
				}
			} catch (Exception e) {
				// A database or image error is logged, and the row is still returned with its name
				// and the default icon.
				Log.v("Meeting", "syn member error"+e.getMessage());
			}
			// The unread badge is set or hidden on every bind because a recycled row may still
			// show another friend's count; with no app manager set, the badge is left as it was.
			if (mService != null) {
				int unRead = mService.getDB().queryPrivateChatUnread(friendPhone, mService.getPhone());
				if (unRead > 0) {
					viewHolder.badgeView.setText(unRead + "");
					viewHolder.badgeView.show();
				} else {
					viewHolder.badgeView.hide();
				}
			}
			return convertView;
		}
		
		@Override
		public void addAll(Collection<? extends FriendListVo> collection) {
			vos.addAll(collection);
			Log.v("ZJ", "addAll_vos=" + vos);
			notifyDataSetChanged();
		}

		private class ViewHolder {
			private ImageView memberImg;
			private TextView name;
			private RelativeLayout callBtn ;
			private RelativeLayout messageBtn ;
			public LinearLayout linnearLayout;
			public BadgeView badgeView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// As in the friends list, a row opens nothing: its call and message buttons act.
	}
	
	public void hidnDialog(View view){
		hidnCallSelectLayout();
	}
	
	public void showCallSelectLayout(){
		isShowLayout = true;
		call_select_layout.setVisibility(View.VISIBLE);
	}
	
	public void showMsgSelectLayout(){
		isShowLayout = true;
		msg_select_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides both selection layouts, whichever one was opened.
	 */
	public void hidnCallSelectLayout(){
		isShowLayout = false;
		call_select_layout.setVisibility(View.GONE);
		msg_select_layout.setVisibility(View.GONE);
	}
	
	/**
	 * The handlers below are the actions of the selection layouts; each one closes the layouts and
	 * acts on the friend stored by the last row-button tap.
	 */
	public void callByMobile(View view){
		hidnCallSelectLayout();
		callPhone(initPhoneNumber , initPhoneName);
	}
	
	public void msgByMobile(View view){
		hidnCallSelectLayout();
		sendSMS(initPhoneNumber);
	}
	
	public void msgByNet(View view){
		hidnCallSelectLayout();
		Intent intent = new Intent(ComSearchActivity.this, MeetingPrivateChartActivity.class);
		intent.putExtra("userPhone", initPhoneNumber);
		intent.putExtra("userName", initPhoneName);
		// Marks this friend's private chat as read before the chat screen opens.
		mService.getDB().setPrivateChatReaded(initPhoneNumber, mService.getPhone());
		ComSearchActivity.this.startActivity(intent);
	}
	
	public void callByNet(View view){
		hidnCallSelectLayout();
		if(isCanCall){
			startVoipCall(initPhoneNumber,initPhoneName);
		}else{
			Toast.makeText(this, "您无通话权限!!", Toast.LENGTH_SHORT).show();
		}
	}
	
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
	
	void startVoipCall(final String phoneStr,final String name){
		// Looks the friend up in the local database first and asks the service only if no entry is
		// found; the service's answer is handled in onResponse.
		UserVo user = mService.getDB().queryUserSubAccount(phoneStr);
		if(user == null){
			Toast.makeText(this, "正在获取对方通讯号码!!", Toast.LENGTH_SHORT).show();
			mService.queryUserSubAccount(phoneStr, null, new IResponseListener(){

				@Override
				public void onResponse(GeneralResult gr) {
					// A zero result with an empty list does nothing, and a non-zero result shows a
					// failure toast; otherwise the first entry is used.
					if(gr.getResult() == 0){
						@SuppressWarnings("unchecked")
						List<UserVo> vos = (List<UserVo>)gr.getEntity();
						if(vos.size() > 0){
							UserVo user = vos.get(0);
							if(TextUtils.isEmpty(user.getVoipAccount())){
								Toast.makeText(ComSearchActivity.this, "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
							}else{
								// A call starts only when the friend has a VoIP account and
								// CCPHelper reports being online; the extras tell CallOutActivity
								// the account, the mode and who is being called.
								if(CCPHelper.getInstance().isOnline()){
									Intent intent =new Intent(ComSearchActivity.this,CallOutActivity.class);
					            	intent.putExtra("VoIPInput", user.getVoipAccount());
					            	intent.putExtra("mode", "voip_talk");
					            	intent.putExtra("callName", name);
					            	intent.putExtra("callPhone", user.getPhone());
					    			startActivity(intent);
								}else{
									Toast.makeText(ComSearchActivity.this, "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
								}
							}
						}
					}else{
						Toast.makeText(ComSearchActivity.this, "获取对方通话信息失败...", Toast.LENGTH_LONG).show();
					}
				}
				
			});
		}else{
			// Same checks as in onResponse, applied to the user found in the local database.
			if(TextUtils.isEmpty(user.getVoipAccount())){
				Toast.makeText(ComSearchActivity.this, "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
			}else{
				if(CCPHelper.getInstance().isOnline()){
					Intent intent =new Intent(ComSearchActivity.this,CallOutActivity.class);
	            	intent.putExtra("VoIPInput", user.getVoipAccount());
	            	intent.putExtra("mode", "voip_talk");
	            	intent.putExtra("callName", name);
	            	intent.putExtra("callPhone", user.getPhone());
	    			startActivity(intent);
				}else{
					Toast.makeText(ComSearchActivity.this, "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * True only when all four stored values are non-empty; if any one is missing, for example the
	 * VoIP password, network calls are disabled.
	 */
	public boolean initVoIp(Context context_){
		 final String subAccount = PrefHelper.getStringValue(context_, Constants.Sub_Account);
		 final String subToken = PrefHelper.getStringValue(context_, Constants.Sub_Token);
		 final String voipId = PrefHelper.getStringValue(context_,  Constants.VoIP_ID);
		 final String voipPwd = PrefHelper.getStringValue(context_, Constants.VoIP_PWD);
       
        if(TextUtils.isEmpty(subAccount) || TextUtils.isEmpty(subToken) || TextUtils.isEmpty(voipId) || TextUtils.isEmpty(voipPwd)){
       	return false;
       }else{
       	return true;
       }
	}
	
	/**
   	 * 直接拨打电话
   	 * */
	public void callPhone(String phone , String name){
    	// ACTION_CALL dials at once without showing the dialer screen, which requires the
    	// CALL_PHONE permission.
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_CALL);
    	intent.setData(Uri.parse("tel:"+ phone));
    	startActivity(intent);
	}
	private void sendSMS(String phone) {   
        // The smsto URI opens a messaging app addressed to the phone number, with an empty body
        // for the user to fill in.
        Uri smsToUri = Uri.parse("smsto:"+phone);   
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
        intent.putExtra("sms_body", "");
        startActivity(intent);  
    }  
}
