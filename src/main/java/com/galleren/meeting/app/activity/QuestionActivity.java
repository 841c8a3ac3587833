/*
 * Shows the questionnaires of one meeting in a list that is filled from the local database held by
 * mService. Once the service connects, a handler message runs initView at once, and again after
 * the server query reports a non-empty result. The static list is shared with
 * QuestionItemActivity, which reads the entry at the tapped position. The list is emptied in
 * onDestroy.
 */
package com.galleren.meeting.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.QuestionListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.QuestionnaireVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看问卷列表
 */
public class QuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * 问卷对象列表
	 */
	public static List<QuestionnaireVo> list = new ArrayList<QuestionnaireVo>();
	/**
	 * 会议id
	 */
	private int meetingId;
	/**
	 * 问卷数据适配器
	 */
	private QuestionListAdapter adapter;
	/**
	 * 问卷列表
	 */
	private ListView questionListView;
	/**
	 * 无问卷提示
	 */
	private TextView noQuestionText;
	/**
	 * 是否是参会人员
	 */
	public static boolean isBelong = false;
	
	private TextView top_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_list);
		
		// meetingId falls back to 0 and isBelong to false when the extras are missing. isBelong is
		// a static field, so each launch overwrites the value for every reader.
		meetingId = getIntent().getIntExtra("meetingId",0);
		isBelong = getIntent().getBooleanExtra("isBelong",false);
		
		questionListView = (ListView) findViewById(R.id.question_list);
		// The adapter wraps the static list itself, so changing that list and then calling
		// notifyDataSetChanged redraws the rows.
		adapter  = new QuestionListAdapter(this,list);
		questionListView.setAdapter(adapter);
		questionListView.setOnItemClickListener(this);
		
		noQuestionText = (TextView) findViewById(R.id.no_question_list_text);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
	}

	public void initView(){
		// Nothing happens until the service exposes a database. The list is replaced only when the
		// query returns more entries than are already shown. With 3 shown, a result of 3 leaves it
		// untouched, while a result of 5 replaces all entries. An empty result never hides the
		// no-questionnaire text.
		if(mService.getDB()!=null){
			List<QuestionnaireVo> listVOs = mService.getDB().queryQuestions(meetingId);
			if(listVOs.size()>0&&listVOs.size()>list.size()){
				noQuestionText.setVisibility(View.GONE);
				list.clear();
				list.addAll(listVOs);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 查询本次会议问卷列表
	 */
	public void queryQuestion(){
		// The response entity is not kept here. A successful, non-empty result only posts message
		// 0, so initView re-reads the database.
		mService.queryQuestions(meetingId,mService.getPhone(),new IResponseListener() {
			public void onResponse(GeneralResult result) {
				//查询成功
				if(result.getResult() == 0) {
					List<QuestionnaireVo> listVos = (List<QuestionnaireVo>) result.getEntity();
					if(listVos!= null && listVos.size() > 0){
						if(handler != null){
							handler.sendEmptyMessage(0);
						}
					}	
				}
			}
		});
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// Loads whatever the database already holds before the server query returns.
		handler.sendEmptyMessage(0);
		queryQuestion();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					initView();
				break;
			default:
					break;					
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the static list, and QuestionItemActivity reads that list directly.
		Intent intent = new Intent(this, QuestionItemActivity.class);
		intent.putExtra("index",position);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the shared list means the next launch starts from size 0, so initView's size
		// check accepts any non-empty result.
		list.clear();
	}

}
