/*
 * Shows one meeting participant's details passed in through the launching Intent and lets the user
 * add that person as a friend. Once the service is bound, onServiceConnected checks the local
 * friend table for the phone number. A match hides the add-friend row; otherwise it shows a
 * progress dialog, syncs friends from the server and rechecks through hideView. Adding runs from
 * addFrinend to isMeetingMember, which looks the number up as a registered user and either adds it
 * as a friend or offers to invite it by SMS. Results reach the views through handler messages: 0
 * hides the add row, 1 dismisses the progress dialog and 2 reruns the friend check.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.impl.DefaultResponseListener;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

public class MeetingMemberInfoActivity extends BaseActivity {

	private TextView nameText;
	
	private TextView phoneText;
	
	private TextView postionText;
	
	private TextView genderText;
	
	private TextView orgNameText;
	
	private RelativeLayout add_friend_layout;
	
	private String name;
	
	private String phone;
	
	private String postion;
	
	private String gender;
	
	/**
	 * A value of 1 means the number may be shown, and 1 is also the default when the extra is
	 * absent; any other value masks the number and blocks adding a friend.
	 */
	private int isShowPhone;
	
	private String orgName;
	
	/**
	 * Shared by the friend sync in onServiceConnected and the add in isMeetingMember; handler
	 * message 1 dismisses it and nulls the field, so a repeated message 1 does nothing.
	 */
	private ProgressDialog progress;
	
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_info);
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		postion = getIntent().getStringExtra("postion");
		gender = getIntent().getStringExtra("gender");
		isShowPhone = getIntent().getIntExtra("isShowPhone",1);
		orgName =  getIntent().getStringExtra("OrgName");
		context = this;
		initView();
	}
	
	
	public void initView() {
		add_friend_layout = (RelativeLayout) findViewById(R.id.add_friend_layout);
		nameText = (TextView) findViewById(R.id.member_name);
		phoneText = (TextView)findViewById(R.id.member_phone);
		postionText = (TextView)findViewById(R.id.member_postion);
		genderText = (TextView)findViewById(R.id.member_gender);
		orgNameText = (TextView)findViewById(R.id.member_company_name);
		nameText.setText(name);
		if(isShowPhone!=1){
			// hidden number: show it masked like a password
			phoneText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Log.v("Meeting", String.valueOf(isShowPhone));
		}
		phoneText.setText(phone);
		postionText.setText(postion);
		genderText.setText(gender);
		orgNameText.setText(orgName);
	}
	
	/**
	 * Asks for confirmation, then has the service send an invite to phone; result 0 shows a sent
	 * toast, and any other result shows the server's reason.
	 */
	private void inviteFriend(){
		
		      UIHelper.showConfirmDialog(context,
					"邀请", "取消",
					"TA还不是会议云用户，是否邀请TA加入？",
					new UIHelper.OnYesOrNoClickListener() {
						
						@Override
						public void onYesClick(Object inputOrSelect) {
							mService.inviteFriend(phone, new DefaultResponseListener(){
								@Override
								public void onResponse(GeneralResult gr) {
									if(gr.getResult()==0){
										Toast.makeText(context, "邀请好友短信已发送", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(context, gr.getReason(), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						@Override
						public void onNoClick() {
						}
					}, true);
		
		
	}
	
	/**
	 * The phone counts as a registered user when the lookup succeeds with a non-empty list whose
	 * first entry is not null, and is then added as a friend. An empty list or a null first entry
	 * falls back to inviteFriend, and a non-zero lookup result does nothing.
	 */
	public void isMeetingMember(){
		mService.queryUserSubAccount(phone, null, new IResponseListener() {
			@Override
			public void onResponse(GeneralResult gr) {
				if (gr.getResult() == 0) {
					List<UserVo> list = (List<UserVo>)gr.getEntity();
					if(list.size()>0){
						UserVo userVo = list.get(0);
						if(userVo!=null&&MeetingMemberInfoActivity.this!=null){
							List<String> listPhone = new ArrayList<String>();
							listPhone.add(phone);
							progress = ProgressDialog.show(MeetingMemberInfoActivity.this, "", "正在添加,请稍候...");
							// Message 1 closes the progress dialog whatever the outcome; only on
							// success is 0 also sent to hide the add row, since the person is now
							// a friend.
							mService.addFriends(listPhone, new ArrayList<>(), new IResponseListener(){
								@Override
								public void onResponse(GeneralResult gr) {
									handler.sendEmptyMessage(1);
									if(gr.getResult() == 0){
											handler.sendEmptyMessage(0);
										Toast.makeText(MeetingMemberInfoActivity.this, "添加成功...", 1000).show();
									}else{
										Toast.makeText(MeetingMemberInfoActivity.this, "添加失败..." + gr.getReason(), 1000).show();
									}
								}
							});
						}else{
							inviteFriend();
						}
					}else{
						inviteFriend();
				    }
				}
			}
		});
	}
	
	/**
	 * Takes a View so it can serve as a click handler. A hidden number is refused with a toast,
	 * and nothing happens while mService is still null.
	 */
	public void addFrinend(View view){
		if (isShowPhone != 1) {
			UIHelper.toastMessage(context, "此与会者的号码已设置为隐藏，无法添加到常用联系人");
		} else {
			if (mService != null){
				this.isMeetingMember();
			}
		}
	}
	
	public void hideView(){
		List<FriendListVo> list = mService.getDB()
				.queryFriendList(phone, 1, 1);
		if (list.size() > 0) {
			handler.sendEmptyMessage(0);
		} 
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// A non-empty query result means this phone is already stored as a friend, so the add row
		// is hidden without contacting the server.
		List<FriendListVo> list = mService.getDB()
				.queryFriendList(phone, 1, 1);
		if (list.size() > 0) {
			handler.sendEmptyMessage(0);
		} else {
			progress = ProgressDialog.show(MeetingMemberInfoActivity.this, "", "正在同步联系人,请稍候...");
			mService.fetchFriends(new IResponseListener(){
				@Override
				public void onResponse(GeneralResult gr) {
					// Whether or not the fetch succeeded, 1 closes the dialog and 2 runs hideView
					// against the freshly synced table.
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(2);
				}
			});
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			add_friend_layout.setVisibility(View.GONE);
			break;
		case 1:
			if(progress!=null){
				progress.dismiss();
				progress = null;
			}
			break;
		case 2:
			hideView();
			break;
	   }
		
	  }
	};
  
}
