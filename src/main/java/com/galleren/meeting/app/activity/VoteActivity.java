/*
 * Shows one vote, picked from the static list in VoteListActivity by the "index" extra, and lets
 * the user answer it once. onCreate only binds views. The content is built in initView once the
 * service is connected, because it needs the service and the user's phone. Type 0 votes get radio
 * buttons and type 1 votes get a SubjectListAdapter list, and both are pre-filled from ownVote
 * when the user has already answered. submit encodes the choice as "1"/"0" flags joined by "|" and
 * posts it. On success it adds the returned result to the shared vote's results and closes.
 */
package com.galleren.meeting.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.galleren.meeting.app.vo.VoteResultVo;
import com.galleren.meeting.app.vo.VoteVo;

import java.util.List;

public class VoteActivity extends BaseActivity {

	private TextView subJectTitle;
	private TextView noSubJectText;
	private RadioGroup radioGroup;
	private ListView adviseList;
	private List<VoteResultVo> answers;
	private VoteVo vo;
	private VoteResultVo ownVote;
	private SubjectListAdapter adapter;

	private int index;
	private RelativeLayout submit_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_info);

		index = getIntent().getIntExtra("index", 0);
		// The entry at this index must already exist in VoteListActivity.list, or get throws
		// IndexOutOfBoundsException. vo is the same object held in that list, so results added in
		// submit are seen there too.
		vo = VoteListActivity.list.get(index);
		answers = vo.getResults();
		radioGroup = (RadioGroup) findViewById(R.id.subject_group_radio);
		subJectTitle = (TextView) findViewById(R.id.subject_title);
		noSubJectText = (TextView) findViewById(R.id.no_subject_info_text);
		adviseList = (ListView) findViewById(R.id.advise_list);

		submit_layout = (RelativeLayout) findViewById(R.id.submit_layout);
	}

	/**
	 * Called from onServiceConnected because it reads mService.getPhone(). The first result whose
	 * phone matches becomes ownVote, and submit() then refuses a second vote.
	 */
	public void initView() {
		if (vo != null) {
			submit_layout.setVisibility(View.VISIBLE);
			submit_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submit_layout.setClickable(true);
					submit();

				}
			});
			noSubJectText.setVisibility(View.GONE);
			subJectTitle.setText(vo.getTitle());
			for (int i = 0; i < answers.size(); i++) {
				if (answers.get(i).getPhone().equals(mService.getPhone())) {
					ownVote = answers.get(i);
					break;
				}
			}
			

			if (vo.getType() == 0) {
				radioGroup.setVisibility(View.VISIBLE);
				// split takes a regex, so the pipe is escaped to split on a literal "|". For
				// example, "Yes|No" gives two buttons.
				String[] radioStrs = vo.getMarkingContent().split("\\|");
				String[] answerParts = null;
				if (ownVote != null) {
					answerParts = ownVote.getMarkingContent().split("\\|");
				}
				for (int i = 0; i < radioStrs.length; i++) {
					// Buttons are added in option order, and submit walks the group's children in
					// that same order, so the flag positions line up with the options.
					RadioButton radio = new RadioButton(this);
					radio.setText(radioStrs[i]);
					radio.setTextColor(Color.BLACK);
					// The saved flags are matched by position, and the length check guards a saved
					// answer shorter than the options. For example, options "A|B|C" with saved
					// "0|1" check only B, and C is skipped because length 2 is less than 3.
					if (answerParts != null && answerParts.length>=i+1 && answerParts[i].equals("1")) {
						radio.setChecked(true);
					}
					radioGroup.addView(radio);
				}
			} else if (vo.getType() == 1) {
				adviseList.setVisibility(View.VISIBLE);
				String[] checkBoxStr = vo.getMarkingContent().split("\\|");
				String[] answerParts = null;
				if (ownVote != null) {
					answerParts = ownVote.getMarkingContent().split("\\|");
				}
				adapter = new SubjectListAdapter(this, checkBoxStr, answerParts);
				adapter.setClickable(true);
				adapter.onCheck(new IResponseListener() {
					@Override
					public void onResponse(GeneralResult result) {
					}
				});
				adviseList.setAdapter(adapter);
				// The items are measured one by one and the list height is set to their sum plus
				// the dividers between them, so every row gets room. For example, 3 rows of 60px
				// with a 1px divider give 60*3 + 1*2 = 182.
				int totalHeight = 0;
				for (int i = 0; i < adapter.getCount(); i++) {
					View listItem = adapter.getView(i, null, adviseList);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = adviseList.getLayoutParams();
				params.height = totalHeight
						+ adviseList.getDividerHeight() * (adapter.getCount() - 1);
				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				adviseList.setLayoutParams(params);
			}
		}
	}

	public void submit() {
		if (ownVote!=null){
			Toast.makeText(this, "请勿重复提交！！", Toast.LENGTH_SHORT).show();
		}else {
			String markingContent = "";
			if (vo.getType() == 0) {
				int selectId = radioGroup.getCheckedRadioButtonId();
				// -1 is what RadioGroup returns when no button is checked.
				if (selectId == -1) {
					Toast.makeText(this, "请选择！！", Toast.LENGTH_SHORT).show();
					return;
				}
				// One flag is written per child, with "|" between flags. For example, three
				// options with the second selected give "0|1|0".
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					RadioButton radioBtn = (RadioButton) radioGroup.getChildAt(i);
					if (radioBtn.getId() == selectId) {
						markingContent = markingContent + "1";
						if (i < radioGroup.getChildCount() - 1)
							markingContent = markingContent + "|";
					} else {
						markingContent = markingContent + "0";
						if (i < radioGroup.getChildCount() - 1)
							markingContent = markingContent + "|";
					}

				}
			} else if (vo.getType() == 1) {
				// The adapter gives one int per option. For example, {1,0,1} becomes "1|0|1". The
				// whole string is built first, and it is rejected if it holds no 1.
				int[] checks = adapter.getChecks();
				boolean isCheck = false;
				for (int i = 0; i < checks.length; i++) {
					if (checks[i] == 1) {
						isCheck = true;
					}
					markingContent = markingContent + checks[i];
					if (i < checks.length - 1)
						markingContent = markingContent + "|";
				}
				if (!isCheck) {
					Toast.makeText(this, "请选择！！", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Taps are refused while the vote is on its way, and taken again after a failure.
			submit_layout.setClickable(false);
			mService.postVote(vo.getMeetingId(), vo.getId(), markingContent, new IResponseListener() {

				@Override
				public void onResponse(GeneralResult gr) {
					if (gr.getResult() == 0) {
						Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
						VoteResultVo	voteResultVO = (VoteResultVo) gr.getEntity();
						// Adding the result to the shared vote means that reopening this vote
						// finds it as ownVote and refuses another submit.
						vo.getResults().add(voteResultVO);
						VoteActivity.this.finish();
					} else {
						submit_layout.setClickable(true);
						Toast.makeText(getApplicationContext(), "提交失败！" + gr.getReason(), Toast.LENGTH_SHORT)
								.show();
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
