/*
 * Shows cost records for the period requested with year, the current month and extra = 0, and
 * opens a detail screen for a tapped record. onCreateView sets the query parameters, and
 * onServiceCreated sends an asynchronous request. Its callback passes the parsed month-grouped
 * JSON to initData, which flattens it into a fresh list and binds a new adapter. Unlike the
 * history tab, no footer is added and no record is flagged as first of its month.
 * onActivityCreated rebinds the kept adapter when the view is created again.
 */
package com.galleren.meeting.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.CostDetailActivity;
import com.galleren.meeting.app.adapter.CostRecordsAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.vo.CostRecordsVo;
import com.galleren.meeting.app.vo.GeneralResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本月消费记录的Fragment
 * 
 */
public class CostRecordsMonthFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listview;
	private List<CostRecordsVo> list;
	private CostRecordsAdapter myAdapter;
	private TextView noDataTextView;
	/**
	 * year and month come from DateTimeUtils, and extra is passed to the service unchanged.
	 */
	private int year, month, extra;
	String TAG = "CostRecordsMonthFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.cost_records, container, false);
		noDataTextView = (TextView) v.findViewById(R.id.no_records_list_text);
		year = DateTimeUtils.getYear();
		month = DateTimeUtils.getMonth();
		extra = 0;
		listview = (ListView) v.findViewById(R.id.recharge_records_list);

		listview.setOnItemClickListener(this);
		return v;
	}

	private void initData(JSONArray records) {
		// Each response replaces the list and adapter instead of appending to them.
		list = new ArrayList<CostRecordsVo>();
		// A malformed group or item ends parsing there; records added before it are kept and
		// shown.
		try {
			for (int i = 0; i < records.length(); i++) {
				JSONObject jsonTemp = records.getJSONObject(i);
				// The group's month is copied onto every item it contains.
				int month = jsonTemp.getInt("month");
				JSONArray items = jsonTemp.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					CostRecordsVo costRecordsVo = new CostRecordsVo();
					JSONObject json = items.getJSONObject(j);
					costRecordsVo.setMeettingName(json.getString("meetingName"));
					costRecordsVo.setStartTime(json.getString("startTime"));
					costRecordsVo.setEndTime(json.getString("endTime"));
					costRecordsVo.setMeetingId(json.getInt("meetingId"));
					costRecordsVo.setCostFee(json.getString("fee"));
					costRecordsVo.setMonth(month);
					list.add(costRecordsVo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "list-->" + list);
		// Only the empty-text view's text is cleared, and the view itself stays in the layout.
		if (list.size() > 0) {
			noDataTextView.setText("");
		}
		myAdapter = new CostRecordsAdapter(getActivity(), list);
		listview.setAdapter(myAdapter);
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A kept adapter means data arrived before this view was recreated, so it is bound to the
		// new list view.
		if (myAdapter != null) {
			listview.setAdapter(myAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header or footer is added here, so positions index list directly.
		CostRecordsVo costRecord = list.get(position);
		Intent i = new Intent(getActivity(), CostDetailActivity.class);
		i.putExtra("meetingId", costRecord.getMeetingId());
		i.putExtra("meettingName", costRecord.getMeettingName());
		i.putExtra("fee", costRecord.getCostFee());
		startActivity(i);
	}

	@Override
	public void onServiceCreated(IAppManager am) {
		// The query result comes back later through the listener, so the views are filled only
		// when it arrives.
		mService.queryConsumeRecordsV2(year, month, extra, new IResponseListener() {

			@Override
			public void onResponse(GeneralResult gr) {
				// The fragment may have been detached while waiting, and then there is no activity
				// for the toast or the adapter.
				if (getActivity() == null) {
					return;
				}
				// A result of 0 means success. Otherwise the reason is shown.
				if (gr.getResult() == 0) {
					Log.d(TAG, "gr.getEntity()-->" + gr.getEntity());
					try {
						// The entity is turned into a string and parsed as a JSON array; if
						// parsing fails, only the stack trace is printed and the earlier list
						// stays.
						JSONArray records = new JSONArray(gr.getEntity().toString());
						initData(records);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), gr.getReason(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			}
		};
	};

}
