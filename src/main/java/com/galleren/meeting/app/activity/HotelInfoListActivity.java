/*
 * Shows the hotel rooms booked for one meeting, grouped by hotel. Once the service connects, the
 * meeting is looked up in the local database by the id from the intent, and its web id is sent to
 * getHotels while a spinner blocks the screen. A successful reply replaces list and posts message
 * 0. The handler for that message groups the records by hotel id into map and itemMap and shows
 * one row per hotel. Tapping a row passes that hotel's accumulated room text and address to
 * HotelItemListActivity.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.HotelListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.HotelVo;
import com.galleren.meeting.app.vo.MealVo;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HotelInfoListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private ListView hotelList;
	private HotelListAdapter adapter;
	private List<HotelVo> list = new ArrayList<HotelVo>();
	private Map<Integer, List> map = new HashMap<Integer, List>(); //以ID作为key值，存放相同酒店ID的vo数据多个
	/**
	 * For each hotel id, holds the concatenated putItemMap segments of all its records; this text
	 * is what the detail screen receives.
	 */
	private Map<Integer, StringBuffer> itemMap = new HashMap<Integer, StringBuffer>();
	private List<HotelVo> nameList = new ArrayList<HotelVo>();; //键值对中第一对的vo数据
	private int id;
	private MeetingVo meetingVo;
	private TextView noHotelText;
	private TextView top_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list);
		id = getIntent().getIntExtra("meetingId", -1);
		initView();
		top_name=(TextView)findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
	}
	
	public void topBak(View view){
		finish();
	}
	
	public void initView(){
		hotelList = (ListView)findViewById(R.id.hotel_list);
		noHotelText = (TextView)findViewById(R.id.no_hotel_list_text);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(list.size() > 0) {
					HotelVo vo;
					List itemlist;
					StringBuffer sb;
					// The first record for an id creates its list and text buffer, and later
					// records append to both. For example, two records with id 5, room 101 with
					// members A and B and room 102 with member C, leave itemMap[5] as "101 A、B|102
					// C|". Records whose members are null are still grouped but add no text.
					for(int i = 0; i < list.size(); i++) {
						vo = list.get(i);
						itemlist = map.get(vo.getId());
						sb = itemMap.get(vo.getId());
						if(null == itemlist) {
							itemlist = new ArrayList();
							sb = new StringBuffer();
							itemlist.add(vo);
							if(null != vo.getMembers()) {
								sb.append(putItemMap(vo));
							}
							map.put(list.get(i).getId(), itemlist);
							itemMap.put(list.get(i).getId(), sb);
						}else {
							itemlist.add(list.get(i));
							if(null != vo.getMembers()) {
								sb.append(putItemMap(vo));
							}
						}
					}
					
					// Only the first record of each hotel is shown, and rows follow HashMap key
					// order rather than the order the server returned.
					for(Iterator it=map.keySet().iterator();it.hasNext();){
						Integer key =  Integer.valueOf(it.next().toString());
						nameList.add((HotelVo) map.get(key).get(0));
					}
					
					noHotelText.setVisibility(View.GONE);
					
					adapter = new HotelListAdapter(HotelInfoListActivity.this, nameList);
					hotelList.setAdapter(adapter);
					hotelList.setOnItemClickListener(HotelInfoListActivity.this);
				}
				break;

			default:
				break;
			}
		}		
	};
	
	/**
	 * Builds one segment: the room number, a space, the members' real names joined by "、", then a
	 * "|" that HotelItemListActivity splits on. Callers must check getMembers for null first. An
	 * empty member list yields just the room number, the space and "|".
	 */
	public String putItemMap(HotelVo vo) {
		StringBuffer sb1 = new StringBuffer();
		sb1.append(vo.getRoomNumber()+" ");
		
		MealVo.MealMemberVo memeberVo;
		for(int j = 0; j< vo.getMembers().size(); j++) {
			memeberVo = vo.getMembers().get(j);
			if(j == (vo.getMembers().size() - 1)) {
				sb1.append(memeberVo.getRealname());
			}else {
				sb1.append(memeberVo.getRealname()+"、");
			}
		}
		sb1.append("|");
		return sb1.toString();
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		meetingVo = mService.getDB().queryMeetingById(id);
		if(null != meetingVo) {
			final ProgressDialog dialog  = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it once getHotels returns or throws.
			dialog.setCancelable(false);
			dialog.setMessage("请求数据");
			dialog.show();
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					try {
						mService.getHotels(meetingVo.getWebId(), null, new IResponseListener() {
							
							@Override
							public void onResponse(GeneralResult gr) {
								if(gr.getResult() == 0) {
									Object obj = gr.getEntity();
									// An entity that is not a List is ignored, which leaves the
									// empty-hotel text visible. Views are not touched here; the
									// list reaches the UI only through the handler's message 0.
									if(obj instanceof List && null != handler) {
										list = (List) obj;
										handler.sendEmptyMessage(0);
									}
								}else {
									Toast.makeText(HotelInfoListActivity.this, "获取住房信息失败!", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					if(null != dialog) {
						dialog.dismiss();
					}
				}
			}.execute();
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HotelVo hotelVo = nameList.get(position);
		if(null != hotelVo) {
			Intent intent = new Intent(this, HotelItemListActivity.class);
		    intent.putExtra("hotelItemArray", itemMap.get(hotelVo.getId()).toString());
		    intent.putExtra("hotelAddress", hotelVo.getAddress());
			startActivity(intent);
		}
	}
}
