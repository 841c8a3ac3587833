/*
 * Lists the items of one lucky draw, each with level, name, description, quantity and a winners
 * line. The winners line comes from scanning the separate record list given at construction and
 * joining the phones of the winning records for that item. Every call to getView rescans all
 * records, so the cost per row grows with the record count. Rows reuse their views through a
 * ViewHolder kept in the view's tag.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.LuckyDrawItemVo;
import com.galleren.meeting.app.vo.LuckyDrawRecordVo;

import java.util.List;

/**
 * 一次抽奖的奖项列表适配器：奖项等级、名称、描述、数量与中奖者
 */
public class LuckyDrawItemListAdapter extends ArrayAdapter<LuckyDrawItemVo> {

	private List<LuckyDrawItemVo> vos;
	private List<LuckyDrawRecordVo> records;
	private Context context;

	public LuckyDrawItemListAdapter(Context context, List<LuckyDrawItemVo> objects,
			List<LuckyDrawRecordVo> records) {
		super(context, 0, objects);
		this.vos = objects;
		this.records = records;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once per inflated row and cached in the holder. Later calls only
		// rebind text.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.lucky_item_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.lucky_item_row_name);
			viewHolder.descriptionTextView = (TextView) convertView
					.findViewById(R.id.lucky_item_row_description);
			viewHolder.numberTextView = (TextView) convertView
					.findViewById(R.id.lucky_item_row_number);
			viewHolder.winnerTextView = (TextView) convertView
					.findViewById(R.id.lucky_item_row_winner);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LuckyDrawItemVo vo = vos.get(position);
		viewHolder.nameTextView.setText(vo.getLevel() + ": " + vo.getName());
		viewHolder.descriptionTextView.setText(vo.getDescription());
		viewHolder.numberTextView.setText("数量: " + vo.getNumber());
		// 中奖者为该奖项下winner为1的记录
		StringBuffer sb = new StringBuffer();
		// A null record list, or one with no match, leaves the buffer empty, and the row then
		// shows "暂无".
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				LuckyDrawRecordVo record = records.get(i);
				// A record counts only if it is non-null, its item id equals this item's id and
				// its winner flag is exactly 1. For example, two such records with phones P1 and
				// P2 give "P1、P2" in list order.
				if (record != null && record.getItemId() == vo.getId() && record.getWinner() == 1) {
					if (sb.length() > 0) {
						sb.append("、");
					}
					sb.append(record.getPhone());
				}
			}
		}
		viewHolder.winnerTextView.setText("中奖者: " + (sb.length() > 0 ? sb.toString() : "暂无"));
		return convertView;
	}

	class ViewHolder {
		public TextView nameTextView;
		public TextView descriptionTextView;
		public TextView numberTextView;
		public TextView winnerTextView;
	}
}
