/*
 * Hosts two cost-record tabs, this month and history, in a FragmentTabHost backed by the child
 * fragment manager. Tapping one of two header layouts switches the tab and paints that header's
 * underline red and the other one in the meeting_line color. isSelectLeft remembers the choice, so
 * when the activity is created again the history tab and its underline are restored.
 */
package com.galleren.meeting.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.vo.RechargeRecordsVo;

import java.util.ArrayList;
import java.util.List;

public class CostListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout thisMonthLayout, historyLayout;
	private View leftLine, rightLine;
	/**
	 * False until the first onActivityCreated; later calls restore the previously selected tab.
	 */
	private boolean isCreate = false;
	private List<RechargeRecordsVo> list;
	final String TAG = "CostListFragment";
	/**
	 * True while the this-month tab is selected, which is the default after onCreateView.
	 */
	private boolean isSelectLeft = true;
	private FragmentTabHost tabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.cost_records_fragment, container, false);
		leftLine = view.findViewById(R.id.recharge_line_left);
		rightLine = view.findViewById(R.id.recharge_line_right);

		thisMonthLayout = (RelativeLayout) view.findViewById(R.id.this_month_layout);
		historyLayout = (RelativeLayout) view.findViewById(R.id.history_layout);
		thisMonthLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		// The left underline starts red to match the first tab, which the tab host shows by
		// default.
		leftLine.setBackgroundColor(Color.RED);
		rightLine.setBackgroundColor(getResources().getColor(R.color.meeting_line));

		initTable(view);
		return view;
	}

	/**
	 * 初始化选项，设置对应fragment在框架中的位置
	 * 
	 * @param v
	 */
	private void initTable(View v) {
		tabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
		// The child fragment manager nests the tab fragments inside this one, and their content is
		// placed in realtabcontent.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

		// The tags "tag" and "tag1" are what onClick and onActivityCreated pass to
		// setCurrentTabByTag, so they must stay in step with these specs.
		tabHost.addTab(tabHost.newTabSpec("tag").setIndicator("tag"), CostRecordsMonthFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tag1").setIndicator("tag1"), CostRecordsHistoryFragment.class, null);
	}

	/**
	 * Builds twelve sample recharge rows. The money is string concatenation, not addition: i = 3
	 * gives "1" + 45 = "145". Only rows 4, 8 and 11 are flagged to show.
	 */
	private void initData() {
		list = new ArrayList<RechargeRecordsVo>();
		for (int i = 0; i < 12; i++) {
			RechargeRecordsVo r = new RechargeRecordsVo();
			r.setPayType("翼支付");
			r.setRechargeDate("2014-10-" + (i + 1) + " 09:08:22");
			r.setRechargeMoney("1" + i * 15);
			if (i == 4) {
				r.setShow(true);
			} else if (i == 8) {
				r.setShow(true);
			} else if (i == 11) {
				r.setShow(true);
			} else {
				r.setShow(false);
			}
			list.add(r);
		}
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isCreate) {
			isCreate = true;
		} else {
			// Only the history selection needs restoring, because onCreateView has already reset
			// the view to the left tab.
			if (!isSelectLeft) {
				tabHost.setCurrentTabByTag("tag1");
				rightLine.setBackgroundColor(Color.RED);
				leftLine.setBackgroundColor(getResources().getColor(R.color.meeting_line));
			}
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick.id-->" + v.getId());
		// Each branch updates both underlines, the current tab and isSelectLeft together; clicks
		// from any other id are ignored.
		switch (v.getId()) {
		case R.id.this_month_layout:
			leftLine.setBackgroundColor(Color.RED);
			rightLine.setBackgroundColor(getResources().getColor(R.color.meeting_line));
			tabHost.setCurrentTabByTag("tag");
			isSelectLeft = true;
			break;
		case R.id.history_layout:
			rightLine.setBackgroundColor(Color.RED);
			leftLine.setBackgroundColor(getResources().getColor(R.color.meeting_line));
			tabHost.setCurrentTabByTag("tag1");
			isSelectLeft = false;
			break;
		}
	}

	@Override
	public void onServiceCreated(IAppManager am) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			}
		};
	};

}
