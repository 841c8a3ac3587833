/*
 * Shows a meeting's seat arrangement as a list fetched through the connected service. onCreate
 * reads the meeting id and title from the intent; once the service connects, the meeting is looked
 * up locally and its web id is used to request the seating. The callback signals the handler by
 * message code: 1 closes the progress dialog, 0 fills the list or shows the empty text, using the
 * shared list field.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.MeetingSetListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MealVo;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.SeatArrangementVo;

import java.util.ArrayList;
import java.util.List;

/**
* 会议座次安排  展示页面 
*/
public class MeetingSetActivity extends BaseActivity {
	
	private MeetingSetListAdapter adapter;
	private MealVo mealVo;
	private ListView mealList;
	private TextView noMealText;
	private TextView top_name;
	private int id;
	private MeetingVo meetingVo;
	private List<SeatArrangementVo> list = new ArrayList<SeatArrangementVo>();
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_set_list);
		
		// -1 is used when the extra is absent, and the later database lookup then decides whether
		// anything loads.
		id=getIntent().getIntExtra("meetingId", -1);
		
		initView();
		top_name=(TextView)findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
		
	}
	
	@Override
	public void topBak(View v) {
		finish();
	}
	
	/**
	 * 初始化页面组件
	 */
	public void initView(){
		mealList=(ListView)findViewById(R.id.meal_list);
		noMealText=(TextView)findViewById(R.id.no_meeting_meal_list_text);
	}
	
	@Override
	protected void onServiceConnected() {
		meetingVo=mService.getDB().queryMeetingById(id);
		// With no matching meeting, no request is sent and no dialog appears.
		if(meetingVo!=null){
			progress = ProgressDialog.show(this, "", "正在加载,请稍候...");
			mService.querySeatArrangement(meetingVo.getWebId(), false, new IResponseListener() {
				
				@Override
				public void onResponse(GeneralResult gr) {
					// Sent before the result check so the dialog closes on success and failure
					// alike.
					handler.sendEmptyMessage(1);
					if (gr.getResult() == 0) {

						Object obj = gr.getEntity();

						if ((obj instanceof List) && handler != null) {
							// The list is assigned before message 0 is sent, so the handler reads
							// the new data.
							list= (List<SeatArrangementVo>)obj;
							handler.sendEmptyMessage(0);
						}
					} else {
						Toast.makeText(MeetingSetActivity.this, "获取座次安排失败!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.v("Meeting", list.size()+"mealsize");
				// An empty result hides the list and shows the empty text instead.
				if(list.size()>0){
					noMealText.setVisibility(View.GONE);
					adapter = new MeetingSetListAdapter(MeetingSetActivity.this, list);
					mealList.setAdapter(adapter);
				}else{
					mealList.setVisibility(View.GONE);
					noMealText.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				if (progress != null) {
					progress.dismiss();
					// Cleared so a repeated message 1 does not dismiss the dialog twice.
					progress = null;
				}
			default:
				break;
			}
		}
	};
}
