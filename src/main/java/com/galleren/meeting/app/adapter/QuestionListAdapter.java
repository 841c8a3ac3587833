/*
 * Lists questionnaires, each row showing the subject and its closing time plus one of two status
 * panels: not started or finished. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.QuestionnaireVo;

import java.util.List;

public class QuestionListAdapter extends ArrayAdapter<QuestionnaireVo> {

	private List<QuestionnaireVo> vos;
	public QuestionListAdapter(Context context, List<QuestionnaireVo> questionnaire) {
		super(context, 0, questionnaire);
		this.vos = questionnaire;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionnaireVo vo = vos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.question_list_row , parent , false);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.question_info);
			holder.closeTimeTextView = (TextView) convertView.findViewById(R.id.quesion_date);
			holder.finish=(LinearLayout)convertView.findViewById(R.id.question_list_row_layout_finish);
			holder.noStrat=(LinearLayout)convertView.findViewById(R.id.question_list_row_layout_no_start);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTextView.setText(vo.getSubject());
		// The closing time is shown after a fixed label, just as getCloseTime returns it, with no
		// formatting.
		holder.closeTimeTextView.setText("截止时间: "+ vo.getCloseTime());
		// An empty answer list shows the not-started panel; one or more answers show the finished
		// panel. Both visibilities are set on every bind so a recycled row does not keep another
		// row's state. getAnswers must not return null.
		if(vo.getAnswers().size()<1){
			holder.noStrat.setVisibility(View.VISIBLE);
			holder.finish.setVisibility(View.GONE);
		}else{
			holder.noStrat.setVisibility(View.GONE);
			holder.finish.setVisibility(View.VISIBLE);
		}
        return convertView;
	}
    class ViewHolder {
        public TextView nameTextView;
        public TextView closeTimeTextView;
        private LinearLayout noStrat;
        private LinearLayout finish;
    }
}
