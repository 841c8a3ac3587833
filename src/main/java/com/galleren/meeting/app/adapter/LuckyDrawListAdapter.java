/*
 * Shows lucky draw events, one per row: the event description and a time range. The range is built
 * from the start and end times, each passed through DateTimeUtils.trimToMinutes and joined with "
 * - ". Row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.vo.LuckyDrawVo;

import java.util.List;

/**
 * 抽奖活动列表适配器：活动描述与起止时间
 */
public class LuckyDrawListAdapter extends ArrayAdapter<LuckyDrawVo> {

	private List<LuckyDrawVo> vos;
	private Context context;

	public LuckyDrawListAdapter(Context context, List<LuckyDrawVo> objects) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its holder cached only when there is no view to recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.lucky_draw_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.lucky_draw_row_name);
			viewHolder.dateTextView = (TextView) convertView
					.findViewById(R.id.lucky_draw_row_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LuckyDrawVo vo = vos.get(position);
		viewHolder.nameTextView.setText(vo.getDescription());
		// Both ends go through the same helper so that start and end are formatted alike, for
		// example "S - E", where S and E are the trimmed start and end values.
		viewHolder.dateTextView.setText(DateTimeUtils.trimToMinutes(vo.getStartTime())
				+ " - " + DateTimeUtils.trimToMinutes(vo.getEndTime()));
		return convertView;
	}

	class ViewHolder {
		public TextView nameTextView;
		public TextView dateTextView;
	}
}
