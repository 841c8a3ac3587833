/*
 * Lists notices, each labelled with its meeting's name from the local database or, when that
 * meeting is not stored, with the notice text, and styled by its read flag. setDB must be called
 * before the list is shown, since getView queries dbHandler without a null check.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.NoticeVo;

import java.util.List;

public class NoticeListAdapter extends ArrayAdapter<NoticeVo>{
	
	protected LocalDbHandler dbHandler;// 本地数据操作对象
	private List<NoticeVo> vos;
	private Context context;
	
	public void setDB(LocalDbHandler dbHandler) {
		this.dbHandler = dbHandler;
	}


	public NoticeListAdapter(Context context, List<NoticeVo> objects) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		NoticeVo vo = vos.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.notice_list_row, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.notice_date);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.notice_info_location);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// Labels longer than 8 characters are cut to 8 and followed by an ellipsis, so a
		// 10-character name shows its first 8 characters then ...; labels of 8 or fewer characters
		// are shown whole.
		MeetingVo meetingVo = dbHandler.queryMeetingById(vo.getMeetingId());
		if (meetingVo != null) {
			viewHolder.nameTextView.setText(meetingVo.getMeetingName().length()>8?new StringBuilder(meetingVo
					.getMeetingName().substring(0, 8)).append("...").toString():meetingVo
					.getMeetingName());
		} else {
			viewHolder.nameTextView.setText(
					vo.getContent().length()>8?new StringBuilder(vo.getContent().substring(0, 8)).append("...").toString()	:vo.getContent());
		}
		// An isReaded value of 0 selects the icon and turns the text red, and any other value
		// clears both. Each branch sets both states because rows are reused.
		if (vo.getIsReaded() == 0) { 
			viewHolder.imageView.setSelected(true); 
			viewHolder.nameTextView.setTextColor(context.getResources().getColor(R.color.red2));
		}else{
			viewHolder.imageView.setSelected(false); 	
			viewHolder.nameTextView.setTextColor(context.getResources().getColor(R.color.meeting_logon_text));
		}

		return convertView;
	}

	class ViewHolder {
		public TextView nameTextView;
		public ImageView imageView;
	}
}
