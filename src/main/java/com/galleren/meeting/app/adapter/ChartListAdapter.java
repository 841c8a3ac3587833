/*
 * Renders group chat messages as rows. Other people's messages use a left layout and the current
 * user's messages use a right layout, chosen by comparing each row's phone with
 * mService.getPhone(). getViewTypeCount and getItemViewType report the two layouts, so a recycled
 * view always comes from the same side. Each row shows the send time only when more than five
 * seconds have passed since the previous message. It also shows the member's name and portrait
 * from the local database and, for the user's own messages, a send-status icon. setAppManager and
 * setLocalDbHandler must be called before the list is drawn, since getItemViewType and getView
 * both use them.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.vo.GroupChat;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.UserVo;

import java.io.File;
import java.util.List;

public class ChartListAdapter extends BaseAdapter implements MediaPlayer.OnErrorListener {

	private static final String TAG = ChartListAdapter.class.getSimpleName();

	/**
	 * A single shared field, reassigned on every getView call; it holds only the holder of the row
	 * currently being bound.
	 */
	private Text holder;

	private Context context;

	/**
	 * Raw list whose elements must be GroupChat.TableRowVo, since every access casts to that type.
	 */
	private List items;

	private LayoutInflater inflater;

	private MediaPlayer mediaPlayer;

	private IAppManager mService;

	private LocalDbHandler db;

	public void setAppManager(IAppManager am) {
		mService = am;
	}

	public void setLocalDbHandler(LocalDbHandler db_) {
		this.db = db_;
	}

	/**
	 * Public constructor. 构造函数
	 */
	public ChartListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, so a row's id changes when items are inserted before it.
		return position;
	}

	// 自己与他人的消息使用左右两种布局，分别复用
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		GroupChat.TableRowVo tableRowVO = (GroupChat.TableRowVo) items.get(position);
		boolean isMine = mService.getPhone().equals(tableRowVO.getPhone());
		// 0 is the right-hand (own) layout and 1 the left-hand one; both must stay below
		// getViewTypeCount's 2.
		return isMine ? 0 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final GroupChat.TableRowVo tableRowVO = (GroupChat.TableRowVo) items.get(position);

		boolean isMine = mService.getPhone().equals(tableRowVO.getPhone());

		if (convertView == null) {

			if (isMine == false) {
				convertView = LayoutInflater.from(context).inflate(R.layout.meeting_chart_item_text_left, parent, false);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.meeting_chart_item_text_right, parent, false);
			}
			holder = new Text();
			holder.sendTimeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.userNameView = (TextView) convertView.findViewById(R.id.tv_username);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.sendStatusView = (TextView) convertView.findViewById(R.id.send_status);
			holder.isMine = isMine;
			holder.memberImg = (ImageView) convertView.findViewById(R.id.tv_member_img);
			convertView.setTag(holder);
		} else {
			holder = (Text) convertView.getTag();
		}
		// The first row always shows its time. Later rows compare with the previous message:
		// 10:00:00 then 10:00:07 differ by 7000 ms, more than 5000, so the time is shown, while a
		// 3 s gap hides it.
		if (position > 0) {
			GroupChat.TableRowVo tableRowVOOld = (GroupChat.TableRowVo) items.get(position - 1);
			try {
				// If either time fails to parse, the exception is swallowed and the recycled row
				// keeps its previous time visibility.
				long interval = DateTimeUtils.parse(tableRowVO.getSendTime()).getTime() - DateTimeUtils.parse(tableRowVOOld.getSendTime()).getTime();
				if (interval > 5 * 1000) {
					holder.sendTimeView.setVisibility(View.VISIBLE);
					holder.sendTimeView.setText(tableRowVO.getSendTime());
				} else {
					holder.sendTimeView.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}
		} else {
			holder.sendTimeView.setVisibility(View.VISIBLE);
			holder.sendTimeView.setText(tableRowVO.getSendTime());
		}
		// Two local lookups per bind: the user record supplies the portrait and the meeting member
		// supplies the display name.
		UserVo user = db.queryUserSubAccount(tableRowVO.getPhone());
		MeetingMemberVo membervo = db.queryMember(tableRowVO.getMeetingId(), tableRowVO.getPhone());
		// With no member record the name view is not set; own messages show 我 instead of the real
		// name.
		if (membervo != null) {
			if (!isMine) {
				holder.userNameView.setText(membervo.getRealname());
			} else {
				holder.userNameView.setText("我");
			}
		}

		// The default icon is set first, so a row whose member has no portrait file shows it
		// instead of another member's image.
		holder.memberImg.setImageResource(R.drawable.member_icon_friends);
		if (user != null && !TextUtils.isEmpty(user.getPortraitFileStoreName())) {
			// Portraits are read only from local storage; no download happens here.
			File logo = new File("/mnt/sdcard/jshb/meeting_download", user.getPortraitFileStoreName());
			if (logo.exists()) {
				MainActivity.imageLoader.displayImage("file://" + logo.getAbsolutePath(), holder.memberImg, MainActivity.options, MainActivity.animateFirstListener);
			}
		}
		// Success 0 shows the error icon, 1 hides the status and 2 shows the sending icon; rows
		// from others leave the status view untouched.
		if (isMine == true) { // 显示成功 与失败图标
			if (tableRowVO.getSuccess() == 0) {
				holder.sendStatusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.send_error_icon));
				holder.sendStatusView.setVisibility(View.VISIBLE);
			} else if (tableRowVO.getSuccess() == 1) {
				holder.sendStatusView.setVisibility(View.GONE);
			} else if (tableRowVO.getSuccess() == 2) {
				holder.sendStatusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.send_ing));
				holder.sendStatusView.setVisibility(View.VISIBLE);
			}
		}

		holder.contentView.setText(tableRowVO.getContent());
		// Clears any compound drawables, so a text row carries no leftover icon.
		holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		return convertView;
	}

	class Text {
		public TextView sendTimeView;

		public TextView userNameView;

		public TextView contentView;

		public TextView sendStatusView;

		public ImageView memberImg;

		public boolean isMine = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

}
