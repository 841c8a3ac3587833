/*
 * Lists a meeting's groups and marks the group the user belongs to. Tapping a row opens
 * MemberListActivity for that group, passing the meeting's local id, the group id and the group
 * name as the title. Rows are recycled through a ViewHolder stored as the row's tag.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.MemberListActivity;
import com.galleren.meeting.app.vo.MeetingGroupVo;

import java.util.List;

/**
 * 会议分组列表的适配器。id为会议的本地id，ownGroupId为本人所在分组的id（-1不标记），点击分组打开该组的参会人员
 */
public class GroupListAdapter extends ArrayAdapter<MeetingGroupVo> {

	private List<MeetingGroupVo> vos;
	private Context context;
	/**
	 * Local meeting id, passed unchanged to the member list of whichever group is tapped.
	 */
	private int id;
	/**
	 * -1 means no group is marked, even if a group's own id is -1.
	 */
	private int ownGroupId;

	public GroupListAdapter(Context context, List<MeetingGroupVo> objects, int id, int ownGroupId) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
		this.id = id;
		this.ownGroupId = ownGroupId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated and its two TextViews are looked up only once. Recycled rows take them
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.group_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.group_list_row_name);
			viewHolder.selfTextView = (TextView) convertView
					.findViewById(R.id.group_list_row_self);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MeetingGroupVo vo = vos.get(position);
		viewHolder.nameTextView.setText(vo.getGroupName());
		// Visibility is set in both branches, so a recycled row never keeps another group's mark.
		if (ownGroupId != -1 && ownGroupId == vo.getGroupId()) {
			viewHolder.selfTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selfTextView.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so a recycled row opens the group it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MemberListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("groupId", vo.getGroupId());
				intent.putExtra("moduleName", vo.getGroupName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView nameTextView;
		public TextView selfTextView;
	}
}
