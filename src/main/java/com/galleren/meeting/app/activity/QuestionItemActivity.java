/*
 * Shows the subjects of one questionnaire and submits answers to them. Once the service connects,
 * the questionnaire is taken by the index extra from QuestionActivity's static list and kept in
 * the static vo, where the result button and submit can use it. Answers come from the adapter's
 * map, are split into three parallel lists and sent through mService. On success the returned
 * answers are appended to vo and the screen closes. The bottom bar becomes submittable only when
 * vo has no answers yet.
 */
package com.galleren.meeting.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.QuestionItemListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.QuestionItemResultVo;
import com.galleren.meeting.app.vo.QuestionnaireVo;
import com.galleren.meeting.app.vo.ResultAnswerVo;
import com.galleren.meeting.app.vo.SubjectVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查看详细问卷页面
 */
public class QuestionItemActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * 问卷对象
	 */
	public static QuestionnaireVo vo;
	/**
	 * 问卷列表数据
	 */
	public static List<SubjectVo> subjectVoList = new ArrayList<SubjectVo>();
	/**
	 * 特定问卷的数据适配器
	 */
	private QuestionItemListAdapter adapter;
	/**
	 * 问卷索引
	 */
	private int index;
	/**
	 * 无问卷提示的文本
	 */
	private TextView noQuestionText;
	/**
	 * 查看问卷结果
	 */
	private Button viewResult;
	private ListView questionItemListView;
	/**
	 * 提交结果的后，底部浮动的条目
	 */
	private RelativeLayout submit_layout;
	/**
	 * 问卷标题
	 */
	private TextView question_title;
	/**
	 * 提交文本
	 */
	private TextView submit_textview;
	/**
	 * 是否浮动条为可提交状态
	 */
	private boolean submitable =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_item_list);
		questionItemListView = (ListView) findViewById(R.id.question_list);
		questionItemListView.setOnItemClickListener(this);
		index = getIntent().getIntExtra("index", 0);
		noQuestionText = (TextView) findViewById(R.id.no_question_list_text);
		submit_layout = (RelativeLayout)findViewById(R.id.submit_layout);
		question_title = (TextView)findViewById(R.id.question_title);
		submit_textview = (TextView) findViewById(R.id.submit_textview);
		viewResult = (Button)findViewById(R.id.view_result);
		viewResult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the service connects, vo is still null, so the tap is ignored.
				if(vo==null)return;
				Intent i = new Intent(QuestionItemActivity.this,VoteResultActivity.class);
				i.putExtra("id", vo.getId());
				i.putExtra("type",0);
				startActivity(i);
			}
		});
	}
	
	public void initView(){
		// Expects QuestionActivity.list to still hold an entry at index. The reference returned is
		// the same object stored in that list, so answers added to it later also show there.
		vo = QuestionActivity.list.get(index);
		if(vo==null)return;
		question_title.setText(vo.getSubject());
		noQuestionText.setVisibility(View.GONE);
		subjectVoList.clear();
		// The static subjectVoList backs the adapter, so it is cleared and refilled rather than
		// replaced.
		subjectVoList.addAll(vo.getQuestions());
		// A new adapter is built on every call, so its answer map starts from whatever that
		// adapter holds, not from a previous adapter.
		adapter = new QuestionItemListAdapter(this, subjectVoList);;
		adapter.setAppManager(mService);
		questionItemListView.setAdapter(adapter);
		
		// Only an empty answers list switches the bar to the red submit state. A questionnaire
		// with one or more stored answers keeps submitable false, so a tap shows the
		// already-submitted toast.
		if(vo.getAnswers().size()<1){
		    submitable=true;
			submit_textview.setTextColor(getResources().getColor(R.color.red2));
			submit_textview.setText("提交");
			submit_layout.setBackgroundResource(R.drawable.red_btn_ret);
		}
		
		submit_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(submitable){
					submit();
				}else{
					Toast.makeText(QuestionItemActivity.this, "您已经提交过，请勿重新提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 提交问卷结果
	 */
	public void submit(){
		// Before initView has run there is no adapter, so nothing is sent.
		if(adapter==null)return;
		Map<Integer,QuestionItemResultVo> resultMap = adapter.getMap();
		Set<Integer> set = resultMap.keySet();
		Iterator<Integer> iterator = set.iterator();
		List<Integer> ids = new ArrayList<Integer>();
		List<String> markingContents = new ArrayList<String>();
		List<String> blankContents = new ArrayList<String>();
		
		// ids, blankContents and markingContents stay aligned by position, because each accepted
		// entry adds to all three. Type 2 entries are always sent, even when their content is
		// empty. Any other type with an empty marking content stops the whole submit. For example,
		// subject 4 of type 2 with no text plus subject 5 of type 0 with marking "" shows the
		// incomplete toast and sends nothing.
		while(iterator.hasNext()){
			Integer id = iterator.next();
			QuestionItemResultVo value = resultMap.get(id);
			if(value.getType()==2){
				//填空题,但是不要求作答
				ids.add(value.getSubjectVoId());
				blankContents.add(value.getBlankContent());
				markingContents.add(value.getMarkingContent());
			}else{//单选，多选，
				if(value.getMarkingContent().equals("")){
					Toast.makeText(this, "请输入完整再提交...", 1000).show();
					return;
				}else{
					ids.add(value.getSubjectVoId());
					blankContents.add(value.getBlankContent());
					markingContents.add(value.getMarkingContent());
				}
			}
		}
		// Cleared before the request, so taps while it is pending show the already-submitted
		// toast. The failure branch sets it back to true.
		submitable=false;
		mService.answerQuestions(vo.getId(), ids, markingContents, blankContents, new IResponseListener() {
			public void onResponse(GeneralResult result) {
				//提交成功
				if(result.getResult() == 0) {
					Toast.makeText(getApplicationContext(),"提交成功...", 1000).show();
					List<ResultAnswerVo> vos = (List<ResultAnswerVo>) result.getEntity();
					// Appends to the shared questionnaire object, so its answers list is no longer
					// empty and reopening this screen leaves the bar non-submittable.
					vo.getAnswers().addAll(vos);
					finish();
				}else{
					submitable=true;
					Toast.makeText(QuestionItemActivity.this, "提交失败..."+result.getReason(), 1000).show();
				}
			}
		});
	}
	
	
	
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the row in subjectVoList, the static list that backs this adapter.
		Intent intent = new Intent(this, SubJectActivity.class);
		intent.putExtra("index", position);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared statics, so after this the result button and submit find null and an
		// empty subject list.
		vo=null;
		subjectVoList.clear();
	}


}
