/*
 * Shows the cost records of one meeting: the name and total fee come from the launching intent,
 * and the individual records are fetched once the app service connects. The response entity is
 * parsed as a JSON array into CostRecordsDetailVo rows and bound to a new adapter. onResume only
 * redraws an adapter that already exists.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.CostRecordsDetailAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.CostRecordsDetailVo;
import com.galleren.meeting.app.vo.GeneralResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CostDetailActivity extends BaseActivity
{
	private TextView nameTextView,feeTextView,noDataTextView;
	private ListView listview;
	private List<CostRecordsDetailVo> list;
	private int meetingId;
	private String meettingName,fee;
	private CostRecordsDetailAdapter myAdapter;
	private String TAG = "CostDetailActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_detail);
		noDataTextView = (TextView)findViewById(R.id.no_records_list_text);
		listview = (ListView)findViewById(R.id.cost_records_detail_list);
		nameTextView = (TextView)findViewById(R.id.meeting_name);
		feeTextView = (TextView)findViewById(R.id.fee);
		// meetingId falls back to 0 when the intent has no such extra, and that 0 is then sent in
		// the query.
		meetingId = getIntent().getIntExtra("meetingId", 0);
		meettingName = getIntent().getStringExtra("meettingName");
		fee = getIntent().getStringExtra("fee");
				
		nameTextView.setText(meettingName);
		feeTextView.setText(fee+"元");
		Log.d(TAG, "meetingId-->"+meetingId);
	}

	@Override
	protected void onServiceConnected()
	{
		super.onServiceConnected();
		
		// Runs from onServiceConnected because the query needs mService.
		mService.queryConsumeItemRecords(meetingId, new IResponseListener()
		{

			@Override
			public void onResponse(GeneralResult gr)
			{
				try{
					// A fresh list is created for each response before parsing, so a rejected
					// query still gives the adapter an empty list.
					list = new ArrayList<CostRecordsDetailVo>();
					if (gr.getResult() == 0)
					{
						noDataTextView.setText("");
						Log.d(TAG, gr.getEntity().toString());
						// The entity's text must be a JSON array of objects with phone, fee,
						// startTime and endTime; a missing key throws, which stops parsing but
						// keeps the rows already added.
						JSONArray array = new JSONArray(gr.getEntity().toString());
						for (int i = 0; i < array.length(); i++) {
							CostRecordsDetailVo vo = new CostRecordsDetailVo();
							JSONObject json = array.getJSONObject(i);
							vo.setPhoneNum(json.getString("phone"));
							vo.setCostFee(json.getString("fee"));
							// Every "T" in the time text becomes a space, so a date-T-time value
							// is shown as the date and time separated by a space.
							vo.setStartTime(json.getString("startTime").replace("T", " "));
							vo.setEndTime(json.getString("endTime").replace("T", " "));
							list.add(vo);
						}
					}else{
						Toast.makeText(CostDetailActivity.this, gr.getReason(), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Runs even after an error, so the list is always replaced, possibly with no rows.
				myAdapter = new CostRecordsDetailAdapter(CostDetailActivity.this, list);
				listview.setAdapter(myAdapter);
			}

		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(myAdapter != null){
			myAdapter.notifyDataSetChanged();
		}
	}
}
