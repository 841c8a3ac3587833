/*
 * Lists the meals of a meeting, one row each, with time and type on one line and the location on
 * another. Each row's TextViews are cached in a ViewHolder stored as the view's tag, so a recycled
 * row is only rebound.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.MealVo;

import java.util.List;

/**
 * 会议用餐列表适配器，每餐一行：用餐时间、餐别与地点
 */
public class MealListAdapter extends ArrayAdapter<MealVo> {

	private List<MealVo> vos;
	private Context context;

	public MealListAdapter(Context context, List<MealVo> objects) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookup happen only for a new row. A recycled row brings its holder in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.meal_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.dateTextView = (TextView) convertView
					.findViewById(R.id.meal_list_row_date);
			viewHolder.addressTextView = (TextView) convertView
					.findViewById(R.id.meal_list_row_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MealVo vo = vos.get(position);
		// String concatenation prints a null time or type as "null". Only the address gets a null
		// guard.
		viewHolder.dateTextView.setText(vo.getMealTime() + " " + vo.getMealType());
		viewHolder.addressTextView.setText("地点: " + (vo.getAddress() != null ? vo.getAddress() : ""));
		return convertView;
	}

	class ViewHolder {
		public TextView dateTextView;
		public TextView addressTextView;
	}
}
