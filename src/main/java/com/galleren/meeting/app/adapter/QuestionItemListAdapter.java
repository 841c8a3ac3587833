/*
 * Renders each questionnaire subject as a text, single-choice or multiple-choice answer row, and
 * collects the user's answers in resultMap, keyed by subject id. The constructor seeds one result
 * object per subject with empty blank and marking content. getView looks for an already stored
 * answer in QuestionItemActivity.vo for this phone, questionnaire and subject; if one exists it
 * shows it read-only, otherwise it wires listeners that write edits into that subject's result
 * object. setAppManager must be called before the first getView, because mService.getPhone() is
 * read there. Callers fetch the collected answers through getMap.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.QuestionItemActivity;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.QuestionItemResultVo;
import com.galleren.meeting.app.vo.ResultAnswerVo;
import com.galleren.meeting.app.vo.SubjectVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionItemListAdapter extends ArrayAdapter<SubjectVo> {

	private Context context;

	private List<SubjectVo> vos;
	/**
	 * Keyed by subject id, so two subjects with the same id share one result entry; the later put
	 * replaces the earlier one.
	 */
	private Map<Integer, QuestionItemResultVo> resultMap=new HashMap<Integer, QuestionItemResultVo>();
	String TAG="QuestionItemListAdapter";
	private IAppManager mService;
	public QuestionItemListAdapter(Context context, List<SubjectVo> vos) {
		super(context, 0, vos);
		this.vos = vos;
		// Blank and marking content start as empty strings rather than null, so getView can call
		// equals and split on them directly.
		for(int i=0;i<vos.size();i++){
			QuestionItemResultVo resultVo=new QuestionItemResultVo();
			resultVo.setType(vos.get(i).getType());
			resultVo.setSubjectVoId(vos.get(i).getId());
			resultVo.setBlankContent("");
			resultVo.setMarkingContent("");
			
			resultMap.put(vos.get(i).getId(), resultVo);
		}
		this.context = context;
	}
	
	public void setAppManager(IAppManager am){
		this.mService=am;
	}
	public Map<Integer, QuestionItemResultVo> getMap(){
		return resultMap;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SubjectVo vo = vos.get(position);
		final ViewHolder holder;
		ResultAnswerVo answerVo=null;
		// The listeners below capture this object, so a draft outlives the row view and is
		// restored when the row is rebuilt after scrolling.
		final QuestionItemResultVo finalresultVo=resultMap.get(vo.getId());
		Log.d(TAG,"finalresultVo-->"+finalresultVo);
		// A fresh layout is inflated on every call and convertView is ignored, because each type
		// uses its own layout and radio buttons are added to the group on each bind. A subject
		// type other than 0, 1 or 2 yields no view at all.
		if (vo.getType()==2) {
			convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.subject_info_edit , parent , false);
		}else if (vo.getType()==0) {
			convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.subject_info_radiogroup, parent , false);
		}else if (vo.getType()==1) {
			convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.subject_info_list, parent , false);
		}else{
			return null;
		}
		holder = new ViewHolder();
		
		holder.radioGroup=(RadioGroup)convertView.findViewById(R.id.subject_group_radio);
		holder.adviseText= (EditText)convertView.findViewById(R.id.adviseText);
		holder.subJectTitle=(TextView)convertView.findViewById(R.id.subject_title);
		holder.noSubJectText=(TextView)convertView.findViewById(R.id.no_subject_info_text);
		holder.adviseList=(ListView)convertView.findViewById(R.id.advise_list);
		
		convertView.setTag(holder);
        
		holder.noSubJectText.setVisibility(View.GONE);
		// Subjects are numbered from 1: at position 0, a title "Color" becomes "Q1:Color", and
		// types 0 and 1 get a single-choice or multiple-choice suffix.
		String title="Q"+(position+1)+":"+vo.getTitle();
		if(vo.getType()==0){
			title+="  (单选)";
		}else if(vo.getType()==1){
			title+="  (多选)";
		}
		holder.subJectTitle.setText(title);
		// The first stored answer that matches the current phone, this questionnaire's id and this
		// subject's id wins. The ids are compared through intValue so boxed Integers are compared
		// by value, not by reference.
		for(int i=0;i<QuestionItemActivity.vo.getAnswers().size();i++){
			if(QuestionItemActivity.vo.getAnswers().get(i).getPhone().equals(mService.getPhone()) && QuestionItemActivity.vo.getAnswers().get(i).getQuestionId().intValue() == QuestionItemActivity.vo.getId().intValue() &&QuestionItemActivity.vo.getAnswers().get(i).getSubjectId().intValue() == vo.getId().intValue()){
				answerVo=QuestionItemActivity.vo.getAnswers().get(i);
				break;
			}
		}

		Log.d(TAG,"answerVo-->"+answerVo);
		if(vo.getType()==2){
			holder.adviseText.setVisibility(View.VISIBLE);
			// A submitted answer is shown read-only. Without one, every text change copies the
			// whole field into the result object.
			if(answerVo!=null){
				holder.adviseText.setText(answerVo.getBlankContent());
				holder.adviseText.setEnabled(false);
			}else{
				holder.adviseText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						finalresultVo.setBlankContent(s.toString());
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
			}
			// Puts an unsubmitted draft back into the field when the row is rebuilt.
			if(!finalresultVo.getBlankContent().equals("")){
				holder.adviseText.setText(finalresultVo.getBlankContent());
			}
		}else if(vo.getType()==0){
			holder.radioGroup.setVisibility(View.VISIBLE);
			// Options come from the subject's marking content split on "|", so "A|B|C" produces
			// three radio buttons.
			String[] radioStrs=vo.getMarkingContent().split("\\|");
			holder.radioGroup.clearCheck();
			if(answerVo!=null){
				String[] answerMarks=answerVo.getMarkingContent().split("\\|");
				for(int i=0;i<radioStrs.length;i++){
					RadioButton radio=new RadioButton(context);
					radio.setText(radioStrs[i]);
					radio.setTextColor(Color.BLACK);
					radio.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_selector1));
					radio.setPadding(40, 10, 20, 10); 
					radio.setClickable(false);
					// For a stored answer, option i is checked when mark i equals "1". For
					// example, marks "0|1|0" check the second option. Its buttons are not
					// clickable.
					if(answerMarks!=null&&answerMarks.length>i&&answerMarks[i].equals("1")){
						holder.radioGroup.addView(radio);
						holder.radioGroup.check(radio.getId());
						holder.radioGroup.setEnabled(false);
					}else{
						holder.radioGroup.addView(radio);
					}
				}
			}else{
				String[] answerMarks=finalresultVo.getMarkingContent().split("\\|");
				for(int i=0;i<radioStrs.length;i++){
					RadioButton radio=new RadioButton(context);
					radio.setText(radioStrs[i]);
					radio.setTextColor(Color.BLACK);
					radio.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_selector1));
					radio.setPadding(40, 10, 20, 10); 
					// A draft is applied only when it has at least as many marks as there are
					// options. An empty draft splits into a single empty string, so for a question
					// with several options nothing is checked.
					if(answerMarks!=null&&answerMarks.length>=radioStrs.length&&answerMarks[i].equals("1")){
						holder.radioGroup.addView(radio);
						holder.radioGroup.check(radio.getId());
					}else{
						holder.radioGroup.addView(radio);
					}
				}
			}
			// On each change the marks are rebuilt from the group's buttons: with three buttons
			// and the second one checked, "0|1|0" is stored. The listener is attached after the
			// initial check calls, so restoring the state does not itself write to the result.
			holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){  
  
		        @Override  
		        public void onCheckedChanged(RadioGroup group, int checkedId) {  
		        	String markingContent="";
		        	for(int i=0;i<holder.radioGroup.getChildCount();i++){
		        		RadioButton radioBtn=(RadioButton)holder.radioGroup.getChildAt(i);
		        		if(radioBtn.getId()==checkedId){
		        			markingContent+=1;
		        			if(i<holder.radioGroup.getChildCount()-1){
		        				markingContent+="|";
		        			}
		        		}else{
		        			markingContent+=0;
		        			if(i<holder.radioGroup.getChildCount()-1){
		        				markingContent+="|";
		        			}
		        		}
		        	}
		        	finalresultVo.setMarkingContent(markingContent);
		        }           
		    }); 
			
		}else if(vo.getType()==1){
			holder.adviseList.setVisibility(View.VISIBLE);
			String[] checkBoxStr=vo.getMarkingContent().split("\\|");
			String[] answerMarks = null;
			boolean isClickable = true;
			// A stored answer makes the checkboxes non-clickable. Otherwise the draft marks
			// prefill them.
			if(answerVo!=null){
				answerMarks=answerVo.getMarkingContent().split("\\|");
				isClickable=false;
			}else{
				answerMarks=finalresultVo.getMarkingContent().split("\\|");
			}
			final SubjectListAdapter adapter=new SubjectListAdapter(context,checkBoxStr, answerMarks);
			adapter.setClickable(isClickable);
			holder.adviseList.setAdapter(adapter);
			// SubjectListAdapter reports one int per option, 1 meaning checked, and they are
			// joined with "|": {1,0,1} becomes "1|0|1". When nothing is checked the content is
			// reset to "", the same empty value the constructor seeds.
			adapter.onCheck(new IResponseListener() {
				@Override
				public void onResponse(GeneralResult gr) {
					String markingContent="";
					int[] checks=(int[])gr.getEntity();
					boolean isCheck=false;
					for(int i=0;i<checks.length;i++){
						if(checks[i]==1){
							isCheck=true;
						}
						markingContent+=checks[i];
						if(i<checks.length-1){
		        			markingContent+="|";
		        		}
					}
					if(!isCheck)markingContent="";
		        	finalresultVo.setMarkingContent(markingContent);
				}
			});
			// 计算所有子项的高度,添加到listview
			int totalHeight = 0;
			// A ListView nested in a list row is given a fixed height equal to the summed measured
			// item heights plus one divider between each pair of items. For example, three 50px
			// items with 1px dividers give 152. measure(0,0) measures with no size constraint.
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, holder.adviseList);
				listItem.measure(0, 0);
				// 计算子项view 的宽高
				totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = holder.adviseList.getLayoutParams();
			params.height = totalHeight + (holder.adviseList.getDividerHeight() * (adapter.getCount() - 1));
			// This cast requires the nested list's layout params to support margins, which depends
			// on its parent in the row layout.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
			mlp.setMargins(0, 10, 0, 10);
			holder.adviseList.setLayoutParams(params);
		}
        return convertView;
	}
    class ViewHolder {
        public RadioGroup radioGroup;
        public EditText adviseText;
        public TextView subJectTitle;
        public TextView noSubJectText;
        public ListView adviseList;
    }
}
