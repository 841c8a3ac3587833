/*
 * Shows each seat-arrangement item as one text row giving row, seat and person name, reusing
 * recycled rows through a holder kept in the view's tag. A LocalDbHandler can be handed in through
 * setDB, but binding reads only the item itself.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.vo.SeatArrangementVo;

import java.util.List;

public class SetListAdapter extends ArrayAdapter<SeatArrangementVo.Item> {

	protected LocalDbHandler dbHandler;
	private List<SeatArrangementVo.Item> vos;
	private Context context;

	/**
	 * Only stores the handler; nothing in this class reads dbHandler.
	 */
	public void setDB(LocalDbHandler db) {
		dbHandler = db;
	}

	public SetListAdapter(Context context, List<SeatArrangementVo.Item> objects) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SeatArrangementVo.Item vo = vos.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.set_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.notice_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Row 3, seat 12 renders as "3排12号" followed by the fixed run of spaces and the real name,
		// which sets the name apart from the seat label.
		viewHolder.nameTextView.setText(vo.getRowNumber() + "排"
				+ vo.getSeatNumber() + "号             " + vo.getRealname());
		return convertView;
	}

	class ViewHolder {
		public TextView nameTextView;
	}

}
