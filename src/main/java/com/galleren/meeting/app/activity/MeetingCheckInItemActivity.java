/*
 * Shows the hotel name, address, room number and roommates for one meeting. onCreate reads the
 * meeting id from the intent. When the base class reports the service connected,
 * onServiceConnected looks the meeting up in the local database, shows a spinner and asks the
 * service for hotel records from an AsyncTask. The response listener stores the returned records
 * in the shared list field and posts message 0, so the handler fills the views from the first
 * record on its own thread.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.HotelVo;
import com.galleren.meeting.app.vo.MealVo;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MeetingCheckInItemActivity
 * @Description: (住宿人员及房间号)
 */
public class MeetingCheckInItemActivity extends BaseActivity {
	private TextView hotelName ;
	private TextView hotelAddress ;
	private TextView hotelNum ;
	private TextView hotelMember ;
	private TextView no_meeting_hotel_text;
	private LinearLayout hotelLayout;

	private MeetingVo meetingVo;
	/**
	 * -1 is the value kept when the intent carries no "meetingId" extra.
	 */
	private int id=-1;
	
	private List<HotelVo> list=new ArrayList<HotelVo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_chech_in);
		id = getIntent().getIntExtra("meetingId", -1);
		initView();
	}
	public void initView(){
		hotelName=(TextView) findViewById(R.id.hotel_name);
		hotelAddress=(TextView) findViewById(R.id.hotel_address);
		
		hotelNum=(TextView) findViewById(R.id.hotel_num);
		hotelMember=(TextView) findViewById(R.id.hotel_members);
		
		no_meeting_hotel_text=(TextView) findViewById(R.id.no_meeting_hotel_text);
		hotelLayout=(LinearLayout)findViewById(R.id.hotel_layout);		
	}

	@Override
	public void topBak(View v) {
		this.finish();
	}


	@Override
	protected void onServiceConnected() {
		 meetingVo = mService.getDB().queryMeetingById(id);
		 
		 // When no local meeting matches the id, no spinner is shown and no request is made, so
		 // the views stay as the layout inflated them.
		 if(meetingVo!=null){
				final ProgressDialog dialog = new ProgressDialog(
						MeetingCheckInItemActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(false);
				dialog.setMessage("请求数据");
				dialog.show();

				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// The spinner is dismissed in onPostExecute, which runs once getHotels
							// returns from doInBackground, whether or not the listener has fired
							// by then.
							MeetingCheckInItemActivity.this.mService.getHotels(
									meetingVo.getWebId(),
									MeetingCheckInItemActivity.this.mService.getPhone(),
									 new IResponseListener() {

						                @Override
						                public void onResponse(GeneralResult gr) {
						                    if (gr.getResult() == 0) {
						                        Object obj = gr.getEntity();
						                        if (obj instanceof List) {
						                        	if(handler!=null){
						                        	// Only the List type of the entity is checked, so
						                        	// the cast to List<HotelVo> is unchecked.
						                        	list = (List<HotelVo>) obj;
						                            handler.sendEmptyMessage(0);
						                        	}
						                        }
						                    } else{
						                    	Toast.makeText(MeetingCheckInItemActivity.this, "获取住房信息失败!",
							                            Toast.LENGTH_SHORT).show();
						                    }
						                }
						            });
						}catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					
				}.execute();
		 }
		
	}
	
	 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Only the first hotel record is shown. An empty list changes nothing, so the
					// no-hotel text keeps its layout visibility.
					if(list.size()>0){
						hotelLayout.setVisibility(View.VISIBLE);
						no_meeting_hotel_text.setVisibility(View.GONE); 
						HotelVo vo=list.get(0);
							hotelName.setText("酒店名称: "+vo.getHotel());
							hotelAddress.setText(vo.getAddress());
							hotelNum.setText("房间号: "+vo.getRoomNumber());
							
							// When the member list is null, the members view keeps whatever text
							// it already had.
							if(vo.getMembers()!=null){
							StringBuffer sb=new StringBuffer();
							// Names are joined with "、" between them and none after the last. For
							// members A, B and C the loop appends "A、", then "B、", then "C",
							// giving "A、B、C".
							for(int i=0;i<vo.getMembers().size();i++){
								MealVo.MealMemberVo memeberVo = vo.getMembers().get(i);
								if(i==vo.getMembers().size()-1){
									sb.append(memeberVo.getRealname());
								}else{
									sb.append(memeberVo.getRealname()+"、");
								}
							}
							hotelMember.setText(sb.toString());
							}
					}

					break;
				}
			}
	 };

	
}
