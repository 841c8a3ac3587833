/*
 * Builds one question view for each vote item. Type 2 gets a free-text layout, type 0 a
 * single-choice radio group and type 1 a nested multi-choice checkbox list. Answers are kept in
 * resultMap, with one QuestionItemResultVo per item id created up front; its markingContent holds
 * a "|"-separated 0/1 flag for each option, is rewritten by the listeners on every change, and is
 * exposed through getMap. When the current phone already has a result, its marks are shown and the
 * inputs are locked. setAppManager must be called before binding, because getView reads the phone
 * from mService.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.QuestionItemResultVo;
import com.galleren.meeting.app.vo.VoteResultVo;
import com.galleren.meeting.app.vo.VoteVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议签到投票的adapter
 * @ClassName: VoteItemListAdapter
 * @Description: 会议签到投票的adapter
 * 
 */
public class VoteItemListAdapter extends ArrayAdapter<VoteVo> {

	private List<VoteVo> vos;
	private Map<Integer, QuestionItemResultVo> resultMap = new HashMap<Integer, QuestionItemResultVo>();
	private Context context;
	private IAppManager mService;

	/**
	 * 构造
	 * @param context
	 * @param objects
	 */
	public VoteItemListAdapter(Context context, List<VoteVo> objects) {
		super(context, 0, objects);
		this.vos = objects;

		// Every item starts with empty marking and blank content, keyed by item id. Items that
		// share an id share one entry, and the later put wins.
		for (int i = 0; i < objects.size(); i++) {
			QuestionItemResultVo choiceSub = new QuestionItemResultVo();
			choiceSub.setType(objects.get(i).getType());
			choiceSub.setSubjectVoId(objects.get(i).getId());
			choiceSub.setBlankContent("");
			choiceSub.setMarkingContent("");
			resultMap.put(objects.get(i).getId(), choiceSub);
		}

		this.context = context;
	}

	public void setAppManager(IAppManager am) {
		this.mService = am;
	}

	public Map<Integer, QuestionItemResultVo> getMap() {
		return resultMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoteVo vo = vos.get(position);

		VoteResultVo voteResult = null;
		View view;
		ViewHolder viewHolder;
		final QuestionItemResultVo finalresultVo = resultMap.get(vo.getId());

		// convertView is never reused: a fresh view is inflated on each bind, because the layout
		// depends on the type and radio buttons are added one by one, which would pile up on a
		// reused group.
		if (vo.getType() == 2) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.subject_info_edit, parent, false);
		} else if (vo.getType() == 0) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.subject_info_radiogroup, parent, false);
		} else if (vo.getType() == 1) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.subject_info_list, parent, false);
		} else {
			return null;
		}

		viewHolder = new ViewHolder();
		viewHolder.radioGroup = (RadioGroup) view
				.findViewById(R.id.subject_group_radio);
		viewHolder.adviseText = (EditText) view.findViewById(R.id.adviseText);
		viewHolder.subJectTitle = (TextView) view
				.findViewById(R.id.subject_title);
		viewHolder.noSubJectText = (TextView) view
				.findViewById(R.id.no_subject_info_text);
		viewHolder.adviseList = (ListView) view.findViewById(R.id.advise_list);
		view.setTag(viewHolder);

		viewHolder.noSubJectText.setVisibility(View.GONE);
		// The number shown is position + 1, so the first single-choice item reads "1:title  (单选)".
		String itemTitle = (position + 1) + ":" + vo.getTitle();
		if (vo.getType() == 0) {
			itemTitle += "  " + "(单选)";
		} else if (vo.getType() == 1) {
			itemTitle += "  " + "(多选)";
		}
		
		
		viewHolder.subJectTitle.setText(itemTitle);

		// Takes the first result whose phone equals the current user's phone; no match leaves
		// voteResult null.
		for (int i = 0; i < vo.getResults().size(); i++) {
			if (vo.getResults().get(i).getPhone().equals(mService.getPhone())) {
				voteResult = vo.getResults().get(i);
				break;
			}
		}

		if (vo.getType() == 0) {
			viewHolder.radioGroup.setVisibility(View.VISIBLE);

			// split takes a regex, so "|" is escaped. "A|B|C" yields three radio buttons.
			String[] radioStrs = vo.getMarkingContent().split("\\|");
			viewHolder.radioGroup.clearCheck();

			String[] answerMarks;
			if (voteResult != null) {
				answerMarks = voteResult.getMarkingContent().split("\\|");

				for (int i = 0; i < radioStrs.length; i++) {
					RadioButton radio = new RadioButton(context);
					radio.setText(radioStrs[i]);
					radio.setTextColor(Color.BLACK);
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.checkbox_selector1);
					radio.setButtonDrawable(drawable);
					radio.setPadding(40, 10, 20, 10);

					radio.setClickable(false);
					// For an existing result every radio is non-clickable. Only options whose
					// index holds "1" get checked; a missing or shorter marks array leaves the
					// remaining options unchecked.
					if (answerMarks == null || answerMarks.length <= i || !answerMarks[i].equals("1")) {
						viewHolder.radioGroup.addView(radio);
						continue;
					}
					viewHolder.radioGroup.addView(radio);
					viewHolder.radioGroup.check(radio.getId());
					viewHolder.radioGroup.setEnabled(false);
				}
			} else {
				// With no prior vote, this session's own choice is restored from resultMap, so
				// scrolling away and back keeps it. At first the marking is "", which splits to
				// [""], so no option starts checked.
				answerMarks = finalresultVo.getMarkingContent().split("\\|");

				for (int i = 0; i < radioStrs.length; i++) {
					RadioButton radio = new RadioButton(context);
					radio.setText(radioStrs[i]);
					radio.setTextColor(Color.BLACK);
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.checkbox_selector1);

					radio.setButtonDrawable(drawable);
					radio.setPadding(40, 10, 20, 10);

					if (answerMarks == null || answerMarks.length < radioStrs.length) {
						viewHolder.radioGroup.addView(radio);
						continue;
					}

					if (answerMarks[i].equals("1")) {
						viewHolder.radioGroup.addView(radio);
						viewHolder.radioGroup.check(radio.getId());
						continue;
					} else {
						viewHolder.radioGroup.addView(radio);
					}
				}

			}

			// Attached after the restoring check() calls, so restoring does not fire it.
			viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,int checkedId) {

							String markingContent = "";

							// Rebuilds the flags from every child: the checked button gives 1 and
							// the others 0, joined by "|". Three options with the second checked
							// give "0|1|0".
							for (int i = 0; i < viewHolder.radioGroup.getChildCount(); i++) {
								RadioButton radioBtn = (RadioButton) viewHolder.radioGroup.getChildAt(i);
								if (radioBtn.getId() == checkedId) {
									markingContent += 1;

									if (i < viewHolder.radioGroup.getChildCount() - 1) {
										markingContent += "|";
									}
								} else {
									markingContent += 0;

									if (i < viewHolder.radioGroup.getChildCount() - 1) {
										markingContent += "|";
									}
								}
							}

							finalresultVo.setMarkingContent(markingContent);
						}
					});
		} else if (vo.getType() == 1) {
			viewHolder.adviseList.setVisibility(View.VISIBLE);
			String[] checkBoxStr = vo.getMarkingContent().split("\\|");

			String[] answerMarks;
			boolean isClickable = true;
			if (voteResult != null) {
				// An existing result both seeds the boxes and locks them.
				answerMarks = voteResult.getMarkingContent().split("\\|");
				isClickable = false;
			} else {
				answerMarks = finalresultVo.getMarkingContent().split("\\|");
			}

			// The nested adapter seeds its checks from answerMarks, where only "1" entries count
			// as checked.
			SubjectListAdapter adapter = new SubjectListAdapter(context,
					checkBoxStr, answerMarks);
			adapter.setClickable(isClickable);

			viewHolder.adviseList.setAdapter(adapter);
			adapter.onCheck(new IResponseListener() {
				@Override
				public void onResponse(GeneralResult result) {
					String markingContent = "";
					
					boolean isCheck = false;
					
					// checks is the nested adapter's live array. With nothing checked the marking
					// is reset to "", which matches the untouched initial value instead of
					// "0|0|0".
					int[] checks = (int[]) result.getEntity();
					for (int i = 0; i < checks.length; i++) {
						
						if(checks[i] == 1){
							isCheck = true;
						}
						markingContent += checks[i];
						if (i < checks.length - 1) {
							markingContent += "|";
						}
					}
					
					if(!isCheck){
						markingContent = "";
					}

					finalresultVo.setMarkingContent(markingContent);
				}
			});

			// The nested ListView sits inside a row of this list, so its height is fixed to the
			// sum of its rows, each measured unconstrained, plus one divider between each pair.
			// For example, 3 rows of 50 px with a 2 px divider give 154 px, so every option shows
			// without inner scrolling.
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, viewHolder.adviseList);

				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = viewHolder.adviseList.getLayoutParams();
			params.height = totalHeight
					+ (viewHolder.adviseList.getDividerHeight() * (adapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 10, 0, 10);
			viewHolder.adviseList.setLayoutParams(params);
		}

		return view;
	}

	class ViewHolder {
		public RadioGroup radioGroup;
		public TextView subJectTitle;
		public TextView noSubJectText;
		public EditText adviseText;
		public ListView adviseList;
	}

}
