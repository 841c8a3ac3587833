/*
 * Adapts a list of call records to rows showing name, phone, time and a direction icon. Each row's
 * views are reused through a holder stored as its tag. getTime turns a count of seconds into an
 * h:m:s string.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.CallRecordVo;

import java.util.List;

public class CallRecordsListAdapter extends ArrayAdapter<CallRecordVo> {

	private List<CallRecordVo> vos;

	/**
	 * A constructor. Initializes items and contexts.
	 * 
	 * @param context_ Context reference
	 * @param objects
	 *            List of the call records
	 */
	public CallRecordsListAdapter(Context context_, List<CallRecordVo> objects) {
		super(context_, 0, objects);
		this.vos = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Text holder;
		// Reads the list passed to the constructor, which is the same one handed to ArrayAdapter,
		// so both agree on size.
		CallRecordVo vo = this.vos.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.call_records_list_row_h, parent, false);

			holder = new Text();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.call_name);
			holder.phoneTextView = (TextView) convertView.findViewById(R.id.call_phone);
			holder.callTimeTextView = (TextView) convertView.findViewById(R.id.call_time_text);
			holder.callStatusImage = (ImageView) convertView.findViewById(R.id.call_recordes_list_row_image);

			convertView.setTag(holder);
		} else {
			holder = (Text) convertView.getTag();
		}
		// An empty or null real name shows as 未知 instead.
		holder.nameTextView.setText(TextUtils.isEmpty(vo.getRealname()) ? "未知" : vo.getRealname());
		// Flag 0 picks the outcoming drawable, 1 incoming and 2 nocoming; any other value leaves
		// the image the recycled row last had.
		if (vo.getFlag() == 0) {
			holder.callStatusImage.setImageResource(R.drawable.outcoming);
		} else if (vo.getFlag() == 1) {
			holder.callStatusImage.setImageResource(R.drawable.incoming);
		} else if (vo.getFlag() == 2) {
			holder.callStatusImage.setImageResource(R.drawable.nocoming);

		}
		holder.phoneTextView.setText(vo.getPhone());
		try {
			holder.callTimeTextView.setText(vo.getTime());
		} catch (Exception e) {
			holder.callTimeTextView.setText(vo.getTime());
		}

		return convertView;
	}

	/**
	 * Holder kept in the row tag, so findViewById runs only when a row is first inflated.
	 */
	class Text {
		public TextView nameTextView;
		public TextView phoneTextView;
		public TextView callTimeTextView;
		public ImageView callStatusImage;
	}

	/**
	 * Splits a duration in seconds without zero padding: 3725 gives 3725/3600 = 1 hour with
	 * remainder 125, which is 2 minutes and 5 seconds, returned as 1:2:5.
	 */
	public String getTime(int time) {
		int hh = time / 3600;
		int dd = time % 3600;
		int minute = dd / 60;
		int second = dd % 60;
		return hh + ":" + minute + ":" + second;
	}

}
