/*
 * Shows one row per survey-result detail entry, with the option text, its percentage, its vote
 * count with thousands grouping, and a progress bar filled to the whole part of the percentage. A
 * row is inflated only when no recycled view is offered. Its four child views are then found once
 * and cached in a ViewHolder stored as the view's tag, so later binds just reset the texts and the
 * progress.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.ResultDetailItemVo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * 问卷调查结果明细的适配器
 * @ClassName: ResultListItemAdapter
 * @Description: 问卷调查结果明细的适配器
 * 
 */
public class ResultListItemAdapter extends ArrayAdapter<ResultDetailItemVo> {

	String TAG = "QuestionItemListAdapter";
	private List<ResultDetailItemVo> vos;
	private Context context;

	/**
	 * 构造
	 * @param context
	 * @param objects
	 */
	public ResultListItemAdapter(Context context,
			List<ResultDetailItemVo> objects) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultDetailItemVo vo = vos.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.result_item_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.item_content);
			viewHolder.percent = (TextView) convertView
					.findViewById(R.id.percent);
			viewHolder.chooseCount = (TextView) convertView
					.findViewById(R.id.choose_count);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.content.setText(vo.getContent());
		// choosePercent arrives as a string and is shown unchanged with "%" appended. The same
		// string is parsed as a float for the bar and truncated, so "66.7" shows "66.7%" and
		// progress 66. A non-numeric string makes parseFloat throw NumberFormatException.
		viewHolder.percent.setText(vo.getChoosePercent() + "%");
		// The count goes through getMoneyNum for grouping, so 12345 shows as "12,345票".
		viewHolder.chooseCount.setText(getMoneyNum(vo.getChooseCount()) + "票");
		viewHolder.progressBar
				.setProgress((int) Float.parseFloat(vo.getChoosePercent()));
		return convertView;
	}

	@SuppressWarnings("unused")
	private String getPercent(int xNum, int yNum) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(1);// 保留到小数点后几位
		return nf.format(xNum * 1.0 / (yNum * 100));
	}

	@SuppressWarnings("unused")
	private int getPercentInt(int xNum, int yNum) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(0);// 保留到小数点后0位
		return Integer.parseInt(nf.format(xNum * 1.0 / (yNum * 100)).replace(
				"%", ""));
	}

	/**
	 * The pattern "###,##0" groups by thousands, always prints at least one digit and drops
	 * decimals, so 0 gives "0" and 1234567 gives "1,234,567".
	 */
	private String getMoneyNum(int num) {
		DecimalFormat numFormat = new DecimalFormat("###,##0");
		return numFormat.format(num * 1.0);
	}

	/**
	 * Holds the row's child views, found once when the row is inflated, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		public ProgressBar progressBar;
		public TextView chooseCount;
		public TextView percent;
		public TextView content;
	}

}
