/*
 * Renders one row per meal, showing time and type, address, table number, a seating-chart link,
 * the menu and the diners. Each section is hidden when its data is empty, and every visibility is
 * reset first because rows are recycled. Diners are split so that the member whose phone equals
 * onePhone goes to their own field, while all others are joined into one text. Tapping the seating
 * link opens a preview activity with a relative URL for the stored seating image.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.ShareFileShowActivity;
import com.galleren.meeting.app.vo.MealVo;

import java.util.List;

public class MeetingMealListAdapter extends ArrayAdapter<MealVo> {

	private List<MealVo> vos;
	/**
	 * Phone of the viewing user, compared with equals against each member's phone to pick out
	 * their own entry.
	 */
	private String onePhone;

	private Context context;

	public MeetingMealListAdapter(Context context, List<MealVo> objects,
			String onePhone) {
		super(context, 0, objects);
		this.vos = objects;
		this.onePhone = onePhone;
		this.context = context;
	}

	private class ViewHolder {
		private TextView date;
		private TextView address;
		private TextView whichOne;
		private TextView oneText;
		private TextView twoText;
		private TextView oneTitle;
		private TextView twoTitle;
		private TextView meeting_meal_own;
		private TextView setWhichOne;
		private TableRow one;
		private TableRow two;
		private TableRow three;
		private TableRow four;
		private LinearLayout meeting_meal_address_layout;
		private LinearLayout meeting_meal_whicth_one_layout;
		private LinearLayout meeting_set_whicth_one_layout;

	}

	/**
	 * Kept in a field and reassigned on every getView call, so it refers only to the row currently
	 * being bound.
	 */
	private ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.meeting_meal_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.meeting_meal_date);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.meeting_meal_address);
			viewHolder.whichOne = (TextView) convertView
					.findViewById(R.id.meeting_meal_whicth_one);

			viewHolder.oneText = (TextView) convertView
					.findViewById(R.id.meal_book);
			viewHolder.meeting_meal_own = (TextView) convertView
					.findViewById(R.id.meeting_meal_own);
			viewHolder.setWhichOne = (TextView) convertView
					.findViewById(R.id.meeting_set_whicth_one);

			viewHolder.twoText = (TextView) convertView
					.findViewById(R.id.meeting_meal_other);
			viewHolder.oneTitle = (TextView) convertView
					.findViewById(R.id.one_title);
			viewHolder.twoTitle = (TextView) convertView
					.findViewById(R.id.two_title);

			viewHolder.one = (TableRow) convertView
					.findViewById(R.id.meal_row_one);
			viewHolder.two = (TableRow) convertView
					.findViewById(R.id.meal_row_tow);
			viewHolder.three = (TableRow) convertView
					.findViewById(R.id.meal_row_three);
			viewHolder.four = (TableRow) convertView
					.findViewById(R.id.meal_row_four);

			viewHolder.meeting_meal_address_layout = (LinearLayout) convertView
					.findViewById(R.id.meeting_meal_address_layout);
			viewHolder.meeting_meal_whicth_one_layout = (LinearLayout) convertView
					.findViewById(R.id.meeting_meal_whicth_one_layout);
			viewHolder.meeting_set_whicth_one_layout = (LinearLayout) convertView
					.findViewById(R.id.meeting_set_whicth_one_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows may have hidden these sections for a previous meal, so they are shown
		// again before this meal's checks.
		viewHolder.meeting_meal_address_layout.setVisibility(View.VISIBLE);
		viewHolder.meeting_meal_whicth_one_layout.setVisibility(View.VISIBLE);
		viewHolder.meeting_set_whicth_one_layout.setVisibility(View.VISIBLE);

		MealVo vo = getItem(position);

		final String name = vo.getSeatImgFileStoreName();

		// A missing seat image name hides the seating section; the click handler checks again and
		// shows a toast if reached without a name.
		if (TextUtils.isEmpty(name)) {
			viewHolder.meeting_set_whicth_one_layout.setVisibility(View.GONE);
		}
		viewHolder.setWhichOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(context, "无座次分布图...", 1000).show();
					return;
				}
				// For example, name "s1.jpg" gives "previewHtml?fileStoreName=s1.jpg&fileType=8",
				// which the activity receives under "url".
				String url = "previewHtml?fileStoreName=" + name
						+ "&fileType=8";
				Intent intent = new Intent(context,ShareFileShowActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
		});
		viewHolder.date.setText(vo.getMealTime() + " " + vo.getMealType());
		viewHolder.address.setText(vo.getAddress());

		if (TextUtils.isEmpty(vo.getAddress())) {
			viewHolder.meeting_meal_address_layout.setVisibility(View.GONE);
		}

		// All four table rows start visible, and the menu and member rules below hide some of
		// them.
		viewHolder.one.setVisibility(View.VISIBLE);
		viewHolder.two.setVisibility(View.VISIBLE);
		viewHolder.three.setVisibility(View.VISIBLE);
		viewHolder.four.setVisibility(View.VISIBLE);
		viewHolder.whichOne.setText(vo.getTableNumber());
		if (TextUtils.isEmpty(vo.getTableNumber())) {
			viewHolder.meeting_meal_whicth_one_layout.setVisibility(View.GONE);
		}

		viewHolder.oneTitle.setText("菜谱");
		viewHolder.twoTitle.setText("用餐人员");

		viewHolder.meeting_meal_own.setVisibility(View.VISIBLE);
		// With no menu, rows two and three are hidden, and with no members rows one and four and
		// the own-name field too. A menu with members goes into oneText; a menu without members
		// goes into twoText, and rows two and three and the own-name field are hidden. getMembers
		// must not return null.
		if (TextUtils.isEmpty(vo.getMealMenu())) {
			viewHolder.three.setVisibility(View.GONE);
			viewHolder.two.setVisibility(View.GONE);
			if (vo.getMembers().size() == 0) {
				viewHolder.one.setVisibility(View.GONE);
				viewHolder.four.setVisibility(View.GONE);
				viewHolder.meeting_meal_own.setVisibility(View.GONE);
			}
		} else {
			if (vo.getMembers().size() > 0) {
				viewHolder.oneText.setText(vo.getMealMenu());
			} else {
				viewHolder.three.setVisibility(View.GONE);
				viewHolder.two.setVisibility(View.GONE);
				viewHolder.twoText.setText(vo.getMealMenu());
				viewHolder.meeting_meal_own.setVisibility(View.GONE);
			}
		}

		StringBuffer sb = new StringBuffer();
		// Cleared first, so a meal without the current user never shows a recycled row's name.
		viewHolder.meeting_meal_own.setText("");
		// Each member's phone must be non-null, since equals is called on it. Other members are
		// joined with "、"; for example, A, B (the user) and C give "A、C", and B goes to the
		// own-name field; if several members match, the last one wins.
		for (int i = 0; i < vo.getMembers().size(); i++) {
			MealVo.MealMemberVo memberVo = vo.getMembers().get(i);
			if (memberVo.getPhone().equals(onePhone)) {
				viewHolder.meeting_meal_own.setText(memberVo.getRealname());
			} else {
				if (sb.length() > 0) {
					sb.append("、");
				}
				sb.append(memberVo.getRealname());
			}

		}
		// With members and no menu, the first title is relabelled to the diners heading; with
		// members in either case twoText receives the other diners, so the menu text set above is
		// kept only when there are no members.
		if (vo.getMembers().size() > 0) {
			if (TextUtils.isEmpty(vo.getMealMenu())) {
				viewHolder.oneTitle.setText("用餐人员");
				viewHolder.twoText.setText(sb.toString());
			} else {
				viewHolder.twoText.setText(sb.toString());
			}
		}

		return convertView;
	}

}
