/*
 * Lists the votes of one meeting and submits all the answers in one request. When the service
 * connects, queryVotes asks the server. A non-empty reply sends message 0 to handler, which runs
 * initView, and initView reads the votes from the local database rather than from the reply. The
 * votes go into the static list that VoteActivity reads by position, and onDestroy empties it.
 * submit gathers the per-subject answers from the adapter's map and posts them with postVotes, and
 * the submitable flag blocks a repeat submission.
 */
package com.galleren.meeting.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.VoteItemListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.QuestionItemResultVo;
import com.galleren.meeting.app.vo.VoteResultVo;
import com.galleren.meeting.app.vo.VoteVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VoteListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView voteListView;
	private TextView noQuestionText;
	private VoteResultVo ownVote;
	private int meetingId;
	/**
	 * VoteActivity reads this list by the position passed as "index". The VoteVo objects are
	 * shared, so a result added there shows up here.
	 */
	public static List<VoteVo> list = new ArrayList<VoteVo>();

	private VoteItemListAdapter adapter;

	private RelativeLayout submit_layout;
	private TextView top_name;
	private TextView submit_textview;
	private Button viewResult;

	/**
	 * Stays false until initView loads votes with no result for the user's phone. It is also false
	 * while postVotes runs and goes back to true on failure.
	 */
	private boolean submitable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_list);

		meetingId = getIntent().getIntExtra("meetingId", 0);
		voteListView = (ListView) findViewById(R.id.vote_list);
		noQuestionText = (TextView) findViewById(R.id.no_vote_list_text);
		submit_layout = (RelativeLayout) findViewById(R.id.submit_layout);
		top_name = (TextView) findViewById(R.id.top_name);
		submit_textview = (TextView) findViewById(R.id.submit_textview);
		viewResult = (Button) findViewById(R.id.view_result);

		top_name.setText(getIntent().getStringExtra("moduleName"));
		viewResult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(VoteListActivity.this, VoteResultActivity.class);
				i.putExtra("id", meetingId);
				// Type 1 selects the vote-statistics branch of VoteResultActivity.
				i.putExtra("type", 1);
				startActivity(i);
			}
		});
	}

	public void initView() {
		if (mService.getDB() != null) {
			List<VoteVo> listVOs = mService.getDB().queryVotes(meetingId);
			// Reloads only when the database holds more votes than the list already has. For
			// example, 3 held and 3 returned leaves the adapter and its selections alone, while 4
			// returned replaces them.
			if (listVOs.size() > 0&&listVOs.size()>list.size()) {
				noQuestionText.setVisibility(View.GONE);
				list.clear();
				list.addAll(listVOs);
				adapter = new VoteItemListAdapter(VoteListActivity.this, list);
				adapter.setAppManager(mService);
				voteListView.setAdapter(adapter);
				voteListView.setOnItemClickListener(this);

				submit_layout.setVisibility(View.VISIBLE);
				submitable = true;
				submit_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (submitable)
							submit();
						else
							Toast.makeText(VoteListActivity.this, "您已经提交过，请勿重新提交", Toast.LENGTH_SHORT).show();
					}
				});
				// A result with the user's phone in any vote marks the whole set as submitted.
				// break leaves only the inner loop, so ownVote ends as the match from the last
				// vote that has one.
				for (int i = 0; i < listVOs.size(); i++) {
					for (int j = 0; j < listVOs.get(i).getResults().size(); j++) {
						if (listVOs.get(i).getResults().get(j).getPhone().equals(mService.getPhone())) {
							ownVote = listVOs.get(i).getResults().get(j);
							submitable = false;
							break;
						}
					}
				}
				if (submitable) {
					submit_textview.setTextColor(getResources().getColor(R.color.red2));
					submit_textview.setText("提交");
					submit_layout.setBackgroundResource(R.drawable.red_btn_ret);
				}
			}

		}
	}

	public void submit() {

		if (adapter == null) {
			return;
		}
		// The three lists are filled in step, so index i in ids and in markingContents refers to
		// the same subject.
		Map<Integer, QuestionItemResultVo> map = adapter.getMap();
		Iterator iterator = map.keySet().iterator();
		List<Integer> ids = new ArrayList<Integer>();
		List<String> markingContents = new ArrayList<String>();
		List<String> blankContents = new ArrayList<String>();

		while (iterator.hasNext()) {
			Integer key = (Integer) iterator.next();
			QuestionItemResultVo value = map.get(key);
			// Type 2 entries are taken even when markingContent is empty. Any other type with an
			// empty markingContent stops the whole submission, and nothing is sent.
			if (value.getType() == 2) {
				ids.add(value.getSubjectVoId());
				blankContents.add(value.getBlankContent());
				markingContents.add(value.getMarkingContent());
			} else {
				if (value.getMarkingContent().equals("")) {
					Toast.makeText(this, "请输入完整再提交...", 1000).show();
					return;
				}
				ids.add(value.getSubjectVoId());
				blankContents.add(value.getBlankContent());
				markingContents.add(value.getMarkingContent());
			}
		}

		// Cleared before posting, so the click listener refuses taps while the request is pending.
		submitable = false;
		mService.postVotes(meetingId, ids, markingContents, new IResponseListener() {

			@Override
			public void onResponse(GeneralResult gr) {
				if (gr.getResult() == 0) {
					Toast.makeText(VoteListActivity.this.getApplicationContext(), "提交成功...", 1000).show();
					finish();
				} else {
					submitable = true;
					Toast.makeText(getApplicationContext(), "提交失败..." + gr.getReason(), 1000).show();
				}

			}
		});

	}

	public void queryQuestion() {

		mService.queryVotes(meetingId, new IResponseListener() {

			@Override
			public void onResponse(GeneralResult gr) {
				if (gr.getResult() == 0) {
					// The reply is only checked for being non-empty. Going through handler runs
					// initView on the thread that created the activity.
					List<VoteVo> listVos = (List<VoteVo>) gr.getEntity();
					if (listVos != null && listVos.size() > 0) {
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				initView();
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		queryQuestion();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, VoteActivity.class);
		intent.putExtra("index", position);
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the shared list means the next time this screen opens, the size check in
		// initView starts from zero and loads the votes.
		list.clear();
	}
}
