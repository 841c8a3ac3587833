/*
 * Renders each room string as a two-line row, splitting the room number from the member names at
 * the first space. A row view is inflated once, and its two TextViews are cached in a ViewHolder
 * stored as the view's tag, so a recycled row skips the lookups.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;

/**
 * 一个酒店的房间列表适配器，每项为“房间号 人员1、人员2”
 */
public class HotelItemListAdapter extends ArrayAdapter<String> {

	private String[] items;
	private Context context;

	public HotelItemListAdapter(Context context, String[] objects) {
		super(context, 0, objects);
		this.items = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means the list has no row to recycle, so a new one is inflated and
		// its holder attached. Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.hotel_item_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.roomTextView = (TextView) convertView
					.findViewById(R.id.hotel_item_row_room);
			viewHolder.membersTextView = (TextView) convertView
					.findViewById(R.id.hotel_item_row_members);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 房间号与人员以第一个空格分开
		String item = items[position];
		int index = item.indexOf(" ");
		// For "301 A、B" the index is 3, so the room is "301" and the members are "A、B". For "301"
		// with no space the whole string is the room and the members are empty.
		String room = index < 0 ? item : item.substring(0, index);
		String members = index < 0 ? "" : item.substring(index + 1);
		viewHolder.roomTextView.setText("房间号: " + room);
		viewHolder.membersTextView.setText(members);
		return convertView;
	}

	class ViewHolder {
		public TextView roomTextView;
		public TextView membersTextView;
	}
}
