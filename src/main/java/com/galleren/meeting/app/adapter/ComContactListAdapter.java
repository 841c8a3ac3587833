/*
 * Binds friend entries to member rows showing the friend's name, a locally stored portrait and an
 * unread private-message badge. Rows read from the vos list kept by the constructor. The call and
 * message buttons only record the tapped friend's phone and name into initPhoneNumber and
 * initPhoneName. Without setLocalDbHandler the portrait lookup throws inside its try and the
 * default icon stays. Without setAppManager the badge step is skipped.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.UserVo;

import java.io.File;
import java.util.List;

public class ComContactListAdapter extends ArrayAdapter<FriendListVo> {
	private String initPhoneName = "";
	private Context context;

	private IAppManager mService;

	private LocalDbHandler db;

	private List<FriendListVo> vos;

	/**
	 * A single holder field shared by all rows, repointed to the current row's holder on each
	 * getView.
	 */
	private ViewHolder viewHolder;
	
	public void setAppManager(IAppManager am) {
		mService = am;
	}

	public void setLocalDbHandler(LocalDbHandler db_) {
		this.db = db_;
	}

	/**
	 * Phone of the last friend whose call or message button was tapped; empty until a tap.
	 */
	private String initPhoneNumber = "";

	/**
	 * A constructor. Initializes items and contexts.
	 * 
	 * @param context_
	 *            Context reference
	 * @param objects
	 *            List of the friends
	 */
	public ComContactListAdapter(Context context_, List<FriendListVo> objects) {
		super(context_, 0);
		this.vos = objects;
		Log.v("ZJ", "ComContactListAdapter_vos=" + vos);
		context = context_;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.member_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.memberImg = (ImageView) convertView.findViewById(R.id.group_member_img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
			viewHolder.postion = (TextView) convertView.findViewById(R.id.member_position);
			viewHolder.orgname = (TextView) convertView.findViewById(R.id.member_orgname);
			viewHolder.callBtn = (RelativeLayout) convertView.findViewById(R.id.call_btn);
			viewHolder.messageBtn = (RelativeLayout) convertView.findViewById(R.id.message_btn);
			viewHolder.linnearLayout = (LinearLayout) convertView.findViewById(R.id.group_member_img_layout);
			// The badge is attached to the portrait's layout once per inflated row and reused
			// afterwards.
			viewHolder.badgeView = new BadgeView(context, viewHolder.linnearLayout);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Log.v("ZJ", "getView_vos=" + vos);
		// When vos is empty, binding is skipped and the bare row is returned.
		if (vos.size() > 0) {
			final FriendListVo mvo = vos.get(position);
			final String friendPhone = mvo.getFriendPhone();
			final String friendName = mvo.getRealname();
			// The portrait view's tag carries this row's FriendListVo.
			viewHolder.memberImg.setTag(mvo);
			// The listeners capture this row's phone and name as finals, so a recycled row's
			// buttons report the friend the row now shows.
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initPhoneNumber = friendPhone;
					initPhoneName = friendName;
				}
			});
			viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initPhoneNumber = friendPhone;
					initPhoneName = friendName;
				}
			});
			viewHolder.name.setText("  " + mvo.getRealname());
			// Any failure in the portrait lookup is logged and leaves the default icon in place.
			try {
				viewHolder.memberImg.setImageResource(R.drawable.member_icon_friends);
				UserVo user = db.queryUserSubAccount(mvo.getFriendPhone());
				if (user != null && !TextUtils.isEmpty(user.getPortraitFileStoreName())) {
					File logo = new File("/mnt/sdcard/jshb/meeting_download", user.getPortraitFileStoreName());
					if (logo.exists()) {
						MainActivity.imageLoader.displayImage("file://" + logo.getAbsolutePath(), viewHolder.memberImg, MainActivity.options, MainActivity.animateFirstListener);
					}
				}
			} catch (Exception e) {
				Log.v("Meeting", "syn member error" + e.getMessage());
			}
			// Counts unread private messages between this friend and the current user: 3 shows "3"
			// on the badge, and 0 hides it.
			if (mService != null) {
				int unRead = mService.getDB().queryPrivateChatUnread(friendPhone, mService.getPhone());
				if (unRead > 0) {
					viewHolder.badgeView.setText(unRead + "");
					viewHolder.badgeView.show();
				} else {
					viewHolder.badgeView.hide();
				}
			}

		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView memberImg;
		private TextView name;
		private TextView postion;
		private TextView orgname;
		private RelativeLayout callBtn;
		private RelativeLayout messageBtn;
		public BadgeView badgeView;
		public LinearLayout linnearLayout;

	}

	/**
	 * Indexes vos directly, so an out-of-range index throws.
	 */
	public FriendListVo getFriendVo(int index) {
		return vos.get(index);
	}

}
