/*
 * Shows one survey subject and submits the user's answer to it. onCreate takes the subject from
 * `QuestionItemActivity.subjectVoList` at the intent's "index" and the answers from
 * `QuestionItemActivity.vo`. Once the service connects, initView looks for this phone's earlier
 * answer and builds a text field, radio buttons or a check list depending on the subject type.
 * submit encodes the choice as "|"-joined 0/1 flags, sends it, and on success appends the returned
 * answer to the shared question's answers before closing.
 */
package com.galleren.meeting.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.SubjectListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.ResultAnswerVo;
import com.galleren.meeting.app.vo.SubjectVo;

import java.util.List;

public class SubJectActivity extends BaseActivity {
	private TextView subJectTitle;
	private RadioGroup radioGroup;
	private EditText adviseText;
	private ListView adviseList;
	private SubjectListAdapter adapter;
	private TextView noSubJectText;
	
	private ResultAnswerVo answerVo;
	private SubjectVo vo;
	private int index;
	private RelativeLayout submit_layout;
	private List<ResultAnswerVo> answers; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_info);
		// With no extra, index 0 is used. `QuestionItemActivity`'s static list must already hold
		// the subject.
		index=getIntent().getIntExtra("index", 0);
		vo=QuestionItemActivity.subjectVoList.get(index);
		radioGroup=(RadioGroup)findViewById(R.id.subject_group_radio);
		adviseText=(EditText)findViewById(R.id.adviseText);
		subJectTitle=(TextView)findViewById(R.id.subject_title);
		noSubJectText=(TextView)findViewById(R.id.no_subject_info_text);
		adviseList=(ListView)findViewById(R.id.advise_list);
		submit_layout=(RelativeLayout)findViewById(R.id.submit_layout);
		answers=QuestionItemActivity.vo.getAnswers();
	}
	
	/**
	 * Needs `mService` for the phone number, so it runs from onServiceConnected.
	 */
	public void initView(){
		if(vo!=null){
			submit_layout.setVisibility(View.VISIBLE);
			submit_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});
			noSubJectText.setVisibility(View.GONE);
			subJectTitle.setText(vo.getTitle());
			int i=0;
			for(;i<answers.size();i++){
				// An answer counts only when phone, question id and subject id all match; the
				// first match wins. A found answer makes submit refuse.
				if(answers.get(i).getPhone().equals(mService.getPhone()) && answers.get(i).getQuestionId().equals(QuestionItemActivity.vo.getId()) && answers.get(i).getSubjectId().equals(vo.getId())){
					answerVo=answers.get(i);
					break;
				}
			}
			if(vo.getType()==2){
				adviseText.setVisibility(View.VISIBLE);
				if(answerVo!=null){
					adviseText.setText(answerVo.getBlankContent());
				}
			}else if(vo.getType()==0){
				radioGroup.setVisibility(View.VISIBLE);
				// "|" is escaped because split takes a regex. Example: "A|B|C" gives three
				// buttons, and a stored "0|1|0" checks B.
				String[] radioStrs=vo.getMarkingContent().split("\\|");
				String[] answerMarks=null;
				if(answerVo!=null){
					answerMarks=answerVo.getMarkingContent().split("\\|");
				}
				for(i=0;i<radioStrs.length;i++){
					RadioButton radio=new RadioButton(this);
					radio.setText(radioStrs[i]);
					radio.setTextColor(Color.BLACK);
					// The length check tolerates a stored answer with fewer flags than options.
					if(answerMarks!=null && answerMarks.length>i && answerMarks[i].equals("1")){
						radio.setChecked(true);
					}
					radioGroup.addView(radio);
				}
			}else if(vo.getType()==1){
				adviseList.setVisibility(View.VISIBLE);
				String[] checkBoxStr=vo.getMarkingContent().split("\\|");
				String[] answerMarks=null;
				if(answerVo!=null){
					answerMarks=answerVo.getMarkingContent().split("\\|");
				}
				adapter=new SubjectListAdapter(this, checkBoxStr,answerMarks);
				adapter.setClickable(true);
				adapter.onCheck(new IResponseListener() {
					@Override
					public void onResponse(GeneralResult result) {
					}
				});
				adviseList.setAdapter(adapter);
				// Each row is measured so the list's height equals the sum of its rows plus
				// dividers. Example: three 40 px rows with a 1 px divider give 122.
				int totalHeight = 0;  
		        for (i = 0; i < adapter.getCount(); i++) {  
		            View listItem = adapter.getView(i, null, adviseList);  
		            listItem.measure(0, 0);  
		            totalHeight += listItem.getMeasuredHeight();  
		        }
		        ViewGroup.LayoutParams params = adviseList.getLayoutParams();  
		        params.height = totalHeight + (adviseList.getDividerHeight() * (adapter.getCount() - 1));  
		        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		        adviseList.setLayoutParams(params);
			}
		}
	}
	
	public void submit(){
		if(answerVo!=null){
			Toast.makeText(this, "请勿重复提交！！", Toast.LENGTH_SHORT).show();
		}else{
			String blankContent="";
			String markingContent="";
			if(vo.getType()==2){
				if(TextUtils.isEmpty(adviseText.getText().toString())){
					Toast.makeText(this, "请填写内容后再提交", Toast.LENGTH_SHORT).show();
					return;
				}
				blankContent=adviseText.getText().toString();
			}else if(vo.getType()==0){
				int selectId=radioGroup.getCheckedRadioButtonId();
				if(selectId==-1){
					Toast.makeText(this, "请选择！！", Toast.LENGTH_SHORT).show();
					return;
				}
				// One flag per child in order. Example: three buttons with the second checked give
				// "0|1|0". This relies on the group holding only the buttons added in initView.
				for(int i=0;i<radioGroup.getChildCount();i++){
					RadioButton radioBtn=(RadioButton)radioGroup.getChildAt(i);
					if(radioBtn.getId()==selectId){
						// The int is appended as the character "1".
						markingContent+=1;
						if(i<radioGroup.getChildCount()-1){
							markingContent+="|";
						}
					}else{
						markingContent+=0;
						if(i<radioGroup.getChildCount()-1){
							markingContent+="|";
						}
					}
				}
			}else if(vo.getType()==1){
				// The adapter's check flags are joined the same way; for example {1,0,1} gives
				// "1|0|1". At least one flag must be 1.
				int[] checks=adapter.getChecks();
				boolean isCheck=false;
				for(int i=0;i<checks.length;i++){
					if(checks[i]==1) isCheck=true;
					markingContent+=checks[i];
					if(i<checks.length-1){
						markingContent+="|";
					}
				}
				if(!isCheck){
					Toast.makeText(this, "请选择！！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The button is disabled while the request is pending and re-enabled only on failure.
			submit_layout.setClickable(false);
			mService.answerQuestion(QuestionItemActivity.vo.getId(), vo.getId(), markingContent, blankContent, new IResponseListener() {
				@Override
				public void onResponse(GeneralResult gr) {
					if(gr.getResult()==0){
						Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
						// The answer is appended so that reopening this subject finds it and
						// refuses a second submit.
						ResultAnswerVo answer=(ResultAnswerVo)gr.getEntity();
						QuestionItemActivity.vo.getAnswers().add(answer);
						finish();
					}else{
						submit_layout.setClickable(true);
						Toast.makeText(getApplicationContext(), "提交失败！"+gr.getReason(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initView();
	}
}
