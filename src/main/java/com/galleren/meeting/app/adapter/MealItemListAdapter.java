/*
 * Lists the tables of one meal, each row showing the table number and the diners. The diner whose
 * phone equals onePhone is shown by name in a separate view, and everyone else is joined by "、". A
 * null list from the caller becomes an empty list, so the adapter then has zero rows. Rows reuse
 * their views through a ViewHolder in the tag.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 一餐的桌位列表适配器：桌号与用餐人员，onePhone为当前用户，其名字单独显示
 */
public class MealItemListAdapter extends ArrayAdapter<MealVo> {

	private List<MealVo> vos;
	private String onePhone;
	private Context context;

	public MealItemListAdapter(Context context, List<MealVo> objects, String onePhone) {
		// 分组已清空时传入null，显示空列表
		super(context, 0, objects != null ? objects : new ArrayList<MealVo>());
		// The field gets its own empty list when objects is null, so vos.get is never reached on
		// null. With no rows, getView is not asked for any position.
		this.vos = objects != null ? objects : new ArrayList<MealVo>();
		this.onePhone = onePhone;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.meal_item_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tableTextView = (TextView) convertView
					.findViewById(R.id.meal_item_row_table);
			viewHolder.ownTextView = (TextView) convertView
					.findViewById(R.id.meal_item_row_own);
			viewHolder.membersTextView = (TextView) convertView
					.findViewById(R.id.meal_item_row_members);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MealVo vo = vos.get(position);
		viewHolder.tableTextView.setText("桌号: " + (vo.getTableNumber() != null ? vo.getTableNumber() : ""));
		// The own-name view is hidden first on every bind, because a recycled row may still show
		// the name from the table it displayed before.
		viewHolder.ownTextView.setVisibility(View.GONE);
		StringBuffer sb = new StringBuffer();
		if (vo.getMembers() != null) {
			for (int i = 0; i < vo.getMembers().size(); i++) {
				MealVo.MealMemberVo memberVo = vo.getMembers().get(i);
				// With a null onePhone every diner goes into the joined list. If several members
				// match, the last one's name stays in the own view. For example, with members
				// [X(onePhone), Y, Z], the own view shows X and the members line shows "Y、Z".
				if (onePhone != null && onePhone.equals(memberVo.getPhone())) {
					viewHolder.ownTextView.setText(memberVo.getRealname());
					viewHolder.ownTextView.setVisibility(View.VISIBLE);
				} else {
					if (sb.length() > 0) {
						sb.append("、");
					}
					sb.append(memberVo.getRealname());
				}
			}
		}
		viewHolder.membersTextView.setText(sb.toString());
		return convertView;
	}

	class ViewHolder {
		public TextView tableTextView;
		public TextView ownTextView;
		public TextView membersTextView;
	}
}
