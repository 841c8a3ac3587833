/*
 * Shows one row per HotelVo with the hotel name and an address line, taken from the list passed to
 * the constructor. Rows are recycled: the holder with both TextViews is stored in the view's tag
 * when a row is first inflated and read back on reuse.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.HotelVo;

import java.util.List;

/**
 * 会议住宿的酒店列表适配器，每个酒店一行
 */
public class HotelListAdapter extends ArrayAdapter<HotelVo> {

	private List<HotelVo> vos;
	private Context context;

	public HotelListAdapter(Context context, List<HotelVo> objects) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row needs its views looked up. A recycled one brings its holder
		// in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.hotel_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.hotel_list_row_name);
			viewHolder.addressTextView = (TextView) convertView
					.findViewById(R.id.hotel_list_row_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HotelVo vo = vos.get(position);
		viewHolder.nameTextView.setText(vo.getHotel());
		// A null address still shows the "地址: " label with nothing after it, so the row keeps a
		// fixed shape.
		viewHolder.addressTextView.setText("地址: " + (vo.getAddress() != null ? vo.getAddress() : ""));
		return convertView;
	}

	class ViewHolder {
		public TextView nameTextView;
		public TextView addressTextView;
	}
}
