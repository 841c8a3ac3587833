/*
 * Shows each vote item's title as a single text row. A row's TextView is found only when the row
 * is first inflated and is cached in a holder kept in the view's tag, so recycled rows just get
 * new text.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.VoteVo;

import java.util.List;

/**
 * @ClassName: VoteListAdapter
 * @Description: 会议签到投票的适配器
 * 
 */
public class VoteListAdapter extends ArrayAdapter<VoteVo> {

	private List<VoteVo> vos;

	public VoteListAdapter(Context context, List<VoteVo> objects) {
		super(context, 0, objects);
		this.vos = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoteVo vo = vos.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.vote_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.vote_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the title is bound here; the rest of VoteVo is not shown in this list.
		viewHolder.nameTextView.setText(vo.getTitle());
		return convertView;
	}

	class ViewHolder {
		public TextView nameTextView;
	}

}
