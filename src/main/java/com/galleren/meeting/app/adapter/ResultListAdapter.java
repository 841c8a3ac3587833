/*
 * Shows result details: each row has a title and a nested ListView listing that result's items
 * through ResultListItemAdapter. The outer rows are recycled through a ViewHolder, but a new item
 * adapter is built on every bind. The nested list's height is then fixed to fit all of its items,
 * since a ListView inside a list row does not size itself to its content.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.ResultDetailVo;

import java.util.List;

public class ResultListAdapter extends ArrayAdapter<ResultDetailVo> {

	private Context context;

	private List<ResultDetailVo> vos;
	String TAG="QuestionItemListAdapter";
	public ResultListAdapter(Context context, List<ResultDetailVo> vos) {
		super(context, 0, vos);
		this.vos = vos;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultDetailVo vo = vos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.result_row , parent , false);
			holder = new ViewHolder();
			holder.adviseList=(ListView)convertView.findViewById(R.id.listView1);
			holder.resultTitle=(TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new item adapter on every bind makes a recycled row show the current result's items,
		// not the previous ones.
		ResultListItemAdapter itemAdapter=new ResultListItemAdapter(context,vo.getItemList());
		holder.adviseList.setAdapter(itemAdapter);
		int totalHeight = 0;
		// The height is the summed measured item heights plus one divider between each pair of
		// items: two 40px items with a 2px divider give 82. With a single item no divider is
		// added.
		for (int i = 0; i < itemAdapter.getCount(); i++) {
			View listItem = itemAdapter.getView(i, null, holder.adviseList);
			listItem.measure(0, 0);
			// 计算子项view 的宽高
			totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = holder.adviseList.getLayoutParams();
		params.height = totalHeight + (holder.adviseList.getDividerHeight() * (itemAdapter.getCount() - 1));
		// This cast requires the nested list's layout params to support margins, which depends on
		// its parent in the result_row layout.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
		mlp.setMargins(0, 10, 0, 10);
		holder.adviseList.setLayoutParams(params);
		holder.resultTitle.setText(vo.getTitle());
        return convertView;
	}
    class ViewHolder {
        public TextView resultTitle;
        public ListView adviseList;
    }
}
