/*
 * Shows statistics for a questionnaire (type 0) or a vote (type 1), selected by the "id" and
 * "type" extras. onServiceConnected picks the query by type. On success, the entity's string form
 * is parsed as JSON into ResultDetailVo subjects, each with ResultDetailItemVo options, and shown
 * through ResultListAdapter. Questionnaire data is an object with a "title" and an "items" array,
 * while vote data is a bare array of subjects in the same shape.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.ResultListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.ResultDetailItemVo;
import com.galleren.meeting.app.vo.ResultDetailVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteResultActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;

	private TextView topTitle;

	private int id, resultType;

	private List<ResultDetailVo> list;

	private TextView resultTitle;

	String TAG = "VoteResultActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.votequestion_result_activity);
		listview = (ListView) findViewById(R.id.result_list);
		topTitle = (TextView) findViewById(R.id.chat_top_text);
		resultTitle = (TextView) findViewById(R.id.result_title);

		id = getIntent().getIntExtra("id", 0);
		// The default -1 matches no case, so no title is set and no query is made.
		resultType = getIntent().getIntExtra("type", -1);
		switch (resultType) {
		case 0:// 问卷
			topTitle.setText("问卷调查");
			break;
		case 1:// 投票
			topTitle.setText("会议投票");
			break;
		}
	}

	private void init(String result) {
		list = new ArrayList<ResultDetailVo>();
		Log.d(TAG, "result-->" + result);
		// Any parsing error is caught. Subjects added before the failure are still shown. For
		// example, if the second subject has no "type", only the first appears.
		try {
			JSONObject jsonObject = new JSONObject(result);
			resultTitle.setText(jsonObject.getString("title"));
			JSONArray array = jsonObject.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				ResultDetailVo vo = new ResultDetailVo();
				JSONObject subjectJson = array.getJSONObject(i);
				vo.setTitle(subjectJson.getString("title"));
				vo.setType(subjectJson.getInt("type"));
				List<ResultDetailItemVo> itemList = new ArrayList<ResultDetailItemVo>();
				JSONArray itemArray = subjectJson.getJSONArray("items");
				for (int j = 0; j < itemArray.length(); j++) {
					ResultDetailItemVo itemVo = new ResultDetailItemVo();
					JSONObject itemJson = itemArray.getJSONObject(j);
					itemVo.setChooseCount(itemJson.getInt("chooseCount"));
					itemVo.setContent(itemJson.getString("content"));
					itemVo.setTotal(itemJson.getInt("total"));
					// The percentage is kept as the string the server sends, not parsed into a
					// number.
					itemVo.setChoosePercent(itemJson.getString("percentage"));
					itemList.add(itemVo);
				}
				vo.setItemList(itemList);
				list.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResultListAdapter listAdapter = new ResultListAdapter(this, list);
		listview.setAdapter(listAdapter);
	}

	private void initForVote(String result) {
		list = new ArrayList<ResultDetailVo>();
		Log.d(TAG, "result-->" + result);
		try {
			// Vote statistics arrive as a top-level array, so there is no overall title to read.
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				ResultDetailVo vo = new ResultDetailVo();
				JSONObject subjectJson = jsonArray.getJSONObject(i);
				vo.setTitle(subjectJson.getString("title"));
				vo.setType(subjectJson.getInt("type"));
				List<ResultDetailItemVo> itemList = new ArrayList<ResultDetailItemVo>();
				JSONArray itemArray = subjectJson.getJSONArray("items");
				for (int j = 0; j < itemArray.length(); j++) {
					ResultDetailItemVo itemVo = new ResultDetailItemVo();
					JSONObject itemJson = itemArray.getJSONObject(j);
					itemVo.setChooseCount(itemJson.getInt("chooseCount"));
					itemVo.setContent(itemJson.getString("content"));
					itemVo.setTotal(itemJson.getInt("total"));
					itemVo.setChoosePercent(itemJson.getString("percentage"));
					itemList.add(itemVo);
				}
				vo.setItemList(itemList);
				list.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResultListAdapter listAdapter = new ResultListAdapter(this, list);
		listview.setAdapter(listAdapter);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		switch (resultType) {
		case 0:// 问卷
			resultTitle.setVisibility(View.VISIBLE);
			mService.queryQuestionPaperStatistics(id, new IResponseListener() {

				@Override
				public void onResponse(GeneralResult gr) {
					if (gr.getResult() == 0) {
						init(gr.getEntity().toString());
					} else {
						Toast.makeText(VoteResultActivity.this, gr.getReason(), Toast.LENGTH_SHORT).show();
						resultTitle.setText("暂无数据");
					}
				}
			});
			break;
		case 1:// 投票
			resultTitle.setVisibility(View.GONE);
			mService.queryVoteStatistics(id, new IResponseListener() {

				@Override
				public void onResponse(GeneralResult gr) {
					if (gr.getResult() == 0) {
						initForVote(gr.getEntity().toString());
					} else {
						// resultTitle was hidden for votes, so the no-data text set next is not
						// visible in this branch.
						Toast.makeText(VoteResultActivity.this, gr.getReason(), Toast.LENGTH_SHORT).show();
						resultTitle.setText("暂无数据");
					}
				}
			});
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the exit layout does anything here: it closes the screen.
		switch (v.getId()) {
		case R.id.layout_exit:
			finish();
			break;

		default:
			break;
		}
	}

}
