/*
 * Shows promotions from the service database. Once the service connects, it first calls
 * savePromotion, and only in that callback creates the adapter and loads the first page of up to
 * 200 rows. Clicking a row marks it read and opens PromotionDetailsActivity with the promotion's
 * content passed directly.
 */
package com.galleren.meeting.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.PromotionListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.PromotionVo;

import java.util.ArrayList;
import java.util.List;

public class PromotionListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static and cleared in both onCreate and onDestroy, so its contents last only while this
	 * screen is alive.
	 */
	public static List<PromotionVo> list = new ArrayList<PromotionVo>();
	private PromotionListAdapter adapter;
	private TextView noPromotionText;
	private ListView promotionList;
	private boolean hasPromotion = true;
	private int index = 1;

	String TAG = "PromotionListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_list);

		noPromotionText = (TextView) findViewById(R.id.no_promotion_list_text);
		promotionList = (ListView) findViewById(R.id.promotion_list);
		promotionList.setOnItemClickListener(this);

		list.clear();

	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();

		mService.savePromotion(new IResponseListener() {

			@Override
			public void onResponse(GeneralResult gr) {
				Log.d(TAG, "getResult-->" + gr.getResult());
				Log.d(TAG, "getEntity-->" + gr.getEntity());

				// The adapter exists only after savePromotion responds. Until then onResume skips
				// its refresh, and initData must not run because it dereferences adapter.
				adapter = new PromotionListAdapter(PromotionListActivity.this,  list);
				adapter.setDB(mService.getDB());
				promotionList.setAdapter(adapter);
				initData();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void initData() {

		// Requests page index with size 200. Nothing here calls initData again, so only the first
		// page is ever shown.
		List<PromotionVo> promotions = mService.getDB().queryPromotion(index, 200);
		Log.d(TAG, "noticeList-->" + promotions.size());
		// The loop only logs each promotion's fields; the getter calls after the logs do not
		// change anything.
		for (PromotionVo pro : promotions) {
			Log.d(TAG, "pro--" + pro);
			Log.d(TAG, "getPromotionContent--" + pro.getPromotionContent());
			Log.d(TAG, "getPromotionTitle--" + pro.getPromotionTitle());
			pro.getPromotionContent();
			pro.getPromotionTitle();
		}
		if (promotions.size() > 0) {
			noPromotionText.setVisibility(View.GONE);
			list.addAll(promotions);
			adapter.notifyDataSetChanged();
		} else {
			hasPromotion = false;
		}
		// Advances even when the page was empty.
		index++;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PromotionDetailsActivity.class);
		PromotionVo vo = list.get(position);
		intent.putExtra("id", vo.getPromotionId());
		// The content is passed as the "detail" extra, so the details screen does not depend on
		// this static list.
		intent.putExtra("detail", vo.getPromotionContent());
		// The read flag is updated in the database and on the object, so the onResume refresh
		// redraws the row as read.
		if (vo.getIsReaded() == 0) {
			Log.d("id-->", "getPromotionId-->" + vo.getPromotionId());
			mService.getDB().setPromotionReaded(vo.getPromotionId());
			vo.setIsReaded(1);
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
	}

}
