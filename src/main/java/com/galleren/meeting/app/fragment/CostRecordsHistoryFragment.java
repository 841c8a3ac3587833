/*
 * Shows cost records for the period requested with year, the current month and extra = 2, and
 * opens a detail screen for a tapped record. onCreateView sets the query parameters, and
 * onServiceCreated sends an asynchronous request. Its callback parses the month-grouped JSON in
 * initData, which flattens it into a list, marks the first record of each month, adds a
 * non-selectable footer and binds a new adapter. When the view is created again, onActivityCreated
 * rebinds the kept adapter.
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
 * 历史记录
 * 
 */
public class CostRecordsHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listview;
	private List<CostRecordsVo> list;
	private CostRecordsAdapter myAdapter;
	private TextView noDataTextView;
	private View footView;
	/**
	 * year and month come from DateTimeUtils, and extra is passed to the service unchanged: 2
	 * here, 0 in the month tab.
	 */
	private int year, month, extra;
	String TAG = "CostRecordsHistoryFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.cost_records, container, false);
		// Inflated without a parent and added to the list only when records exist.
		footView = inflater.inflate(R.layout.check_more, null, false);
		noDataTextView = (TextView) view.findViewById(R.id.no_records_list_text);
		year = DateTimeUtils.getYear();
		month = DateTimeUtils.getMonth();
		extra = 2;
		listview = (ListView) view.findViewById(R.id.recharge_records_list);

		listview.setOnItemClickListener(this);
		return view;
	}

	private void initData(JSONArray records) {
		// Each response builds a fresh list and adapter, replacing the earlier ones.
		list = new ArrayList<CostRecordsVo>();
		// A malformed group or item ends parsing at that point; rows added before it are kept and
		// still shown.
		try {
			for (int i = 0; i < records.length(); i++) {
				JSONObject jsonTemp = records.getJSONObject(i);
				// Each group holds a month and an items array; that month is copied onto every
				// item in the group.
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
					// Only the first item of each month is flagged. For example, groups of 3 and 2
					// items flag positions 0 and 3.
					if (j == 0) {
						costRecordsVo.setShow(true);
					}
					list.add(costRecordsVo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			// The footer is added as not selectable, so a tap on it does not reach onItemClick and
			// list.get.
			listview.addFooterView(footView, null, false);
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
		// A non-null adapter means data arrived before the view was recreated. On older platforms
		// a footer must be added before setAdapter, hence the order.
		if (myAdapter != null) {
			Log.d(TAG, "----onActivityCreated--");
			listview.addFooterView(footView, null, false);
			listview.setAdapter(myAdapter);
			if (list.size() > 0) {
				noDataTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions line up with list because the only extra row is the non-selectable footer
		// after the last record.
		CostRecordsVo costRecord = list.get(position);
		Intent i = new Intent(getActivity(), CostDetailActivity.class);
		i.putExtra("meetingId", costRecord.getMeetingId());
		i.putExtra("meettingName", costRecord.getMeettingName());
		i.putExtra("fee", costRecord.getCostFee());
		startActivity(i);
	}

	@Override
	public void onServiceCreated(IAppManager am) {
		// The response arrives later through the listener, so the request is sent only once the
		// service is available.
		mService.queryConsumeRecordsV2(year, month, extra, new IResponseListener() {

			@Override
			public void onResponse(GeneralResult gr) {
				// The fragment may have been detached while the request was pending; without an
				// activity nothing is shown.
				if (getActivity() == null) {
					return;
				}
				// A result of 0 means success.
				if (gr.getResult() == 0) {
					noDataTextView.setText("");
					try {
						// The entity is turned into a string and parsed as a JSON array; if
						// parsing fails, the stack trace is printed and the earlier list stays.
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
