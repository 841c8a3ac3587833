/*
 * Lists phone contacts with a photo, a name, a call button and a message button, and holds the
 * helpers those actions lead to. Pressing a row's call button stores that row's index, phone and
 * name in shared fields. It then refreshes the list so only that row shows its reminder panel.
 * sendRealMessage and inviteFriend read the same shared phone and name, so they act on the contact
 * whose call button was pressed last. callPhone, sendRealMessage and inviteFriend use the
 * IAppManager service, which setAppManager must supply first.
 */
package com.galleren.meeting.app.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.MeetingPrivateChartActivity;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.impl.DefaultResponseListener;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.vo.CallRecordVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.UserVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class MobileContactListAdapter extends ArrayAdapter<MobileContactVo> {
	private static final String TAG = "linkmanListAdapter";
	/**
	 * Reassigned on every getView call; only the holder of the row being bound is meaningful.
	 */
	private ViewHolder viewHolder;
	private Context context;
	private IAppManager mService;
	private List<MobileContactVo> lists;
	/**
	 * Position whose reminder panel is shown; -1 matches no row, so no panel shows until a call
	 * button is pressed.
	 */
	private int showIndex = -1;
	/**
	 * Phone and name of the contact last picked through its call button; they stay empty until the
	 * first such click.
	 */
	private String initPhoneNumber = "";
	private String initPhoneName = "";
	private boolean isShowLayout = false;

	// 设置服务
	public void setAppManager(IAppManager appManager) {
		mService = appManager;
	}

	// 手机联系人信息
	private static final String[] PHONES_PROJECTION = new String[] {
			"display_name", "data1", "photo_id", "contact_id" };
	/**
	 * Index 1 in PHONES_PROJECTION, which is the data1 column.
	 */
	private static final int PHONES_NUMBER_INDEX = 1;

	public MobileContactListAdapter(Context context,
			List<MobileContactVo> objects) {
		super(context, 0, objects);
		this.context = context;
		lists = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.contact_member_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.memberImg = (ImageView) convertView
					.findViewById(R.id.group_member_img);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.member_name);
			viewHolder.callBtn = (RelativeLayout) convertView
					.findViewById(R.id.call_btn);
			viewHolder.networkTelephone = (LinearLayout) convertView
					.findViewById(R.id.network_telephone);
			viewHolder.ordinaryTelephone = (LinearLayout) convertView
					.findViewById(R.id.ordinary_telephone);
			viewHolder.telephonReminder = (RelativeLayout) convertView
					.findViewById(R.id.telephone_reminder);
			viewHolder.messageBtn = (RelativeLayout) convertView
					.findViewById(R.id.message_btn);
			viewHolder.linnearLayout = (LinearLayout) convertView
					.findViewById(R.id.group_member_img_layout);
			viewHolder.badgeView = new BadgeView(context,
					viewHolder.linnearLayout);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 得到联系人信息并显示出来
		MobileContactVo mvo = lists.get(position);
		final String tmpphone = mvo.getPhone();
		final String tmpname = mvo.getName();
		// A positive photo id means the contact's picture is read as a stream from a contact URI
		// built from its id. The stream is closed only when it is non-null. Other contacts get the
		// default member icon.
		if (mvo.getPhotoId() > 0) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					mvo.getId());
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), uri);
			viewHolder.memberImg.setImageBitmap(BitmapFactory.decodeStream(input));
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		} else {
			viewHolder.memberImg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.member_icon_friends));
		}

		// Both branches are needed because a recycled row may carry the panel state of another
		// position.
		if (showIndex == position) {
			viewHolder.telephonReminder.setVisibility(View.VISIBLE);
		} else {
			viewHolder.telephonReminder.setVisibility(View.GONE);
		}
		viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing the position and calling showCallSelect redraws every visible row, so
				// the panel opens on this row and closes on any other.
				showIndex = position;
				initPhoneNumber = tmpphone;
				initPhoneName = tmpname;
				showCallSelect();

			}
		});

		viewHolder.networkTelephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		viewHolder.ordinaryTelephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSMS(tmpphone);
			}
		});
		viewHolder.name.setText(mvo.getName());

		return convertView;
	}

	// 打开系统短信界面
	private void sendSMS(String phone) {
		// An smsto URI with ACTION_SENDTO opens the messaging app addressed to the number, here
		// with an empty body.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		sendIntent.putExtra("sms_body", "");
		context.startActivity(sendIntent);
	}

	// 带短信内容的发送
	private void sendSMS(String phone, String body) {
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		sendIntent.putExtra("sms_body", body);
		context.startActivity(sendIntent);
	}

	/**
	 * Saves a call record of type 0 with the current formatted time to the local database. It then
	 * starts ACTION_CALL with a tel URI, which places the call directly instead of only opening
	 * the dial pad.
	 */
	public void callPhone(String phone, String realname) {
		// 电话联系界面中增加一条拨打电话记录
		CallRecordVo record = new CallRecordVo();
		record.setType(0);// 0 类型是拨打电话
		record.setTime(DateTimeUtils.format(new Date()));
		record.setPhone(phone);
		record.setRealname(realname);
		mService.getDB().saveOrUpdate(record);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * Only refreshes the list; getView then compares each position with showIndex to decide which
	 * row shows its panel.
	 */
	public void showCallSelect() {
		notifyDataSetChanged();
	}

	// 邀请好友：对方不是会议云用户时，确认后发送邀请短信
	private void inviteFriend() {
		UIHelper.showConfirmDialog(context, "邀请", "取消",
				"TA还不是会议云用户，是否邀请TA加入？",
				new UIHelper.OnYesOrNoClickListener() {

					@Override
					public void onYesClick(Object inputOrSelect) {
						// Sends the invitation to the number in initPhoneNumber. Result 0 shows
						// the sent message, and any other result shows the server's reason.
						mService.inviteFriend(initPhoneNumber,
								new DefaultResponseListener() {
									public void onResponse(GeneralResult gr) {
										if (gr.getResult() == 0) {
											Toast.makeText(context,
													"邀请好友短信已发送", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context,
													gr.getReason(), Toast.LENGTH_SHORT).show();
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
	 * 开启聊天界面
	 */
	public void sendRealMessage() {
		// The local database is checked first. A user found there opens the private chat at once,
		// after setPrivateChatReaded is called with the contact's phone and the current user's
		// phone.
		final UserVo user = mService.getDB()
				.queryUserSubAccount(initPhoneNumber);
		if (user != null) {

			Intent intent = new Intent(context,
					MeetingPrivateChartActivity.class);
			intent.putExtra("userPhone", initPhoneNumber);
			intent.putExtra("userName", initPhoneName);
			mService.getDB().setPrivateChatReaded(initPhoneNumber,
					mService.getPhone());
			context.startActivity(intent);

		} else {
			// Otherwise the server is asked. Result 0 with a non-null first user opens the chat
			// the same way, and an empty list or a null first user leads to inviteFriend. Any
			// other result does nothing.
			mService.queryUserSubAccount(initPhoneNumber, null,
					new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) {
							if (gr.getResult() == 0) {
								List<UserVo> list = (List<UserVo>) gr
										.getEntity();
								if (list.size() > 0) {
									UserVo userVo = list.get(0);
									if (userVo != null && context != null) {
										Intent intent = new Intent(context,
												MeetingPrivateChartActivity.class);
										intent.putExtra("userPhone",
												initPhoneNumber);
										intent.putExtra("userName",
												initPhoneName);
										mService.getDB().setPrivateChatReaded(
												initPhoneNumber,
												mService.getPhone());
										context.startActivity(intent);
									} else {
										inviteFriend();
									}
								} else {
									inviteFriend();
								}
							}
						}
					});
		}
	}

	private class ViewHolder {
		private ImageView memberImg;
		private TextView name;
		public LinearLayout linnearLayout;
		public BadgeView badgeView;
		private RelativeLayout callBtn;
		private RelativeLayout telephonReminder;
		public LinearLayout networkTelephone;
		public LinearLayout ordinaryTelephone;
		private RelativeLayout messageBtn;

	}

}
