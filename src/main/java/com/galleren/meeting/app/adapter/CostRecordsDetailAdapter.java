/*
 * Lists per-phone charge details, showing phone number, start and end times and the fee prefixed
 * with a minus sign. Each row's views are cached in a holder kept as its tag.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.CostRecordsDetailVo;

import java.util.List;

public class CostRecordsDetailAdapter extends ArrayAdapter<CostRecordsDetailVo> {

	private List<CostRecordsDetailVo> vos;

	/**
	 * A constructor. Initializes items and contexts.
	 * 
	 * @param context_
	 *            Context reference
	 * @param objects
	 *            List of the cost record details
	 */
	public CostRecordsDetailAdapter(Context context_, List<CostRecordsDetailVo> objects) {
		super(context_, 0, objects);
		this.vos = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Text holder;
		// Reads the constructor's list, which is shared with ArrayAdapter, so positions match its
		// count.
		CostRecordsDetailVo vo = this.vos.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cost_detail_row, parent, false);

			holder = new Text();
			holder.phoneTextView = (TextView) convertView.findViewById(R.id.phone_num);
			holder.startTimeTextView = (TextView) convertView.findViewById(R.id.start_time);
			holder.endTimeTextView = (TextView) convertView.findViewById(R.id.end_time);
			holder.costFee = (TextView) convertView.findViewById(R.id.cost_fee);
			convertView.setTag(holder);

		} else {
			holder = (Text) convertView.getTag();
		}
		holder.phoneTextView.setText(vo.getPhoneNum());
		// Times are shown exactly as stored, unlike CostRecordsAdapter, which replaces the T
		// separator.
		holder.startTimeTextView.setText(vo.getStartTime());
		holder.endTimeTextView.setText(vo.getEndTime());
		// The fee is displayed as a deduction: 1.50 becomes -1.50.
		holder.costFee.setText("-" + vo.getCostFee());
		return convertView;
	}

	/**
	 * Holder kept in the row tag, so the four views are looked up only when a row is inflated.
	 */
	class Text {
		public TextView phoneTextView;
		public TextView startTimeTextView;
		public TextView endTimeTextView;
		public TextView costFee;
	}
}
