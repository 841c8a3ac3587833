/*
 * Shows the user's hotel stay for one meeting: hotel name, address, room number and roommates.
 * onCreate sets up the view fields first, because both the response callback and the handler use
 * them. When the service binds, the meeting is looked up by the "meetingId" extra and hotels are
 * requested by its web id and the user's phone. A successful list is stored and message 0 is
 * posted, and the handler shows the first hotel or the no-hotel text.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
* @description  入住酒店信息
 */
public class MeetingCheckInActivity extends BaseActivity {
	
	/**
	 * Holds the last hotel list from the server; only its first entry is displayed.
	 */
	private List<HotelVo> list = new ArrayList<HotelVo>();
	private TextView hotelName;
	private TextView hotelAddress;
	private TextView hotelNum;
	private TextView hotelMember;
	private TextView no_meeting_hotel_text;
	/**
	 * Local meeting id from the "meetingId" extra, or -1 when the extra is missing.
	 */
	private int id ;
	private MeetingVo meetingVo;
	private TextView top_name;
	private ImageView man_img;
	private ImageView location_img;
	private LinearLayout progress_layout;
	private LinearLayout hotelLayout;
	
	/**
	 * An empty list shows the no-hotel text; otherwise the person and location icons are made
	 * visible and filled from the first hotel.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (list.size()>0) {
					man_img.setVisibility(View.VISIBLE);
					location_img.setVisibility(View.VISIBLE);
					HotelVo vo = list.get(0);
					hotelName.setText("酒店名称: " + vo.getHotel());
					hotelAddress.setText(vo.getAddress());
					hotelNum.setText("房间号: " + vo.getRoomNumber());
					// When members is null, the members text is left as the layout set it.
					if (vo.getMembers() != null) {
						StringBuffer sb = new StringBuffer();
						// Joins member names with "、", with no trailing separator. For example, A,
						// B and C become "A、B、C".
						for(int i =  0 ; i < vo.getMembers().size() ; i++) {
							MealVo.MealMemberVo memeberVo = vo.getMembers().get(i);
							if(i == vo.getMembers().size() - 1) {
								sb.append(memeberVo.getRealname());
							} else {
								sb.append(memeberVo.getRealname() + "、");
							}
						}
						hotelMember.setText(sb.toString());
					}
					
				}else {
					no_meeting_hotel_text.setVisibility(View.VISIBLE);
				}
				
				break;
			}
		}
		
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_chech_in);
		id = getIntent().getIntExtra("meetingId", -1);
		initView();
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
		
	}
	
	public void initView()
	{
		hotelName = (TextView) findViewById(R.id.hotel_name);
		hotelAddress = (TextView) findViewById(R.id.hotel_address);
		hotelNum = (TextView) findViewById(R.id.hotel_num);
		hotelMember = (TextView) findViewById(R.id.hotel_members);
		no_meeting_hotel_text = (TextView) findViewById(R.id.no_meeting_hotel_text);
		hotelLayout = (LinearLayout) findViewById(R.id.hotel_layout);
		location_img = (ImageView) findViewById(R.id.localtion_img);
		man_img = (ImageView) findViewById(R.id.man_img);
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
	}
	
	@Override
	public void topBak(View view)
	{
		finish();
	}
	
	@Override
	protected void onServiceConnected() {
		// If no meeting matches id, nothing is requested and this method never shows the progress
		// bar.
		meetingVo = mService.getDB().queryMeetingById(id);
		if (meetingVo != null) {
			progress_layout.setVisibility(View.VISIBLE);
			try {
				mService.getHotels(meetingVo.getWebId(), mService.getPhone(), new IResponseListener() {
					@SuppressWarnings("rawtypes")
					@Override
					public void onResponse(GeneralResult gr) {
						progress_layout.setVisibility(View.GONE);
						// A non-zero result shows the no-hotel text and a toast; a successful
						// entity that is not a List only hides the progress bar.
						if(gr.getResult() == 0) {
							Object obj = gr.getEntity();
							if(obj instanceof List && handler != null) { 
								list = (List)obj;
								handler.sendEmptyMessage(0);
							}
						} else {
							no_meeting_hotel_text.setVisibility(View.VISIBLE);
							Toast.makeText(MeetingCheckInActivity.this, "获取住房信息失败!", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
