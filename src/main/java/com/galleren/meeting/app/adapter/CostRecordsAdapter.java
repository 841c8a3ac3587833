/*
 * Lists cost records per meeting, showing the meeting name, start and end times and the fee. A
 * month header appears only on records flagged to show it. Each row's views are cached in a holder
 * kept as the row tag.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.CostRecordsVo;

import java.util.List;

public class CostRecordsAdapter extends ArrayAdapter<CostRecordsVo> {
	
	private List<CostRecordsVo> vos;

	/**
	 * A constructor. Initializes items and contexts.
	 * 
	 * @param context_ Context reference
	 * @param objects
	 *            List of the cost records
	 */
	public CostRecordsAdapter(Context context_, List<CostRecordsVo> objects) {
		super(context_, 0, objects);
		this.vos = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Text holder;
		CostRecordsVo vo = this.vos.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cost_records_row, parent, false);

			holder = new Text();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.meeting_name);
			holder.startTimeTextView = (TextView) convertView.findViewById(R.id.start_time);
			holder.endTimeTextView = (TextView) convertView.findViewById(R.id.end_time);
			holder.costFee = (TextView) convertView.findViewById(R.id.cost_fee);
			holder.monthTextView = (TextView) convertView.findViewById(R.id.month);
			convertView.setTag(holder);

		} else {
			holder = (Text) convertView.getTag();
		}
		holder.nameTextView.setText(vo.getMeettingName());
		// The T between date and time is replaced with a space for display.
		holder.startTimeTextView.setText(vo.getStartTime().replace("T", " "));
		holder.endTimeTextView.setText(vo.getEndTime().replace("T", " "));
		holder.costFee.setText(vo.getCostFee());
		// The month header appears only where isShow is true, e.g. month 3 displays as 3月.
		// Otherwise it is hidden, so a recycled row drops any earlier header.
		if (vo.isShow()) {
			holder.monthTextView.setVisibility(View.VISIBLE);
			holder.monthTextView.setText(vo.getMonth() + "月");
		} else {
			holder.monthTextView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holder kept in the row tag, so the five views are looked up only when a row is inflated.
	 */
	class Text {
		public TextView nameTextView;
		public TextView startTimeTextView;
		public TextView endTimeTextView;
		public TextView costFee;
		public TextView monthTextView;
	}

}
