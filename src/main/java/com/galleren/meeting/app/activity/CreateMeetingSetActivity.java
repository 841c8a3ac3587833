/*
 * Shows the seat arrangement of one meeting and can open its seating chart. After BaseActivity
 * connects the service, the meeting is loaded from the local database by the meetingId extra, a
 * progress dialog is shown and querySeatArrangement is requested. Every response sends message 1
 * to close the dialog. When the response holds a non-empty list, its first entry is kept and
 * message 0 fills the text views and the item list. toPic reads the same seatVo, so it does
 * nothing before that response arrives.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.SetListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.SeatArrangementVo;

import java.util.List;

public class CreateMeetingSetActivity extends BaseActivity {

	private TextView conferenceRoom;
	private TextView topics;
	private TextView describe;
	private TextView address;
	private ListView listView;
	private SetListAdapter adapter;
	private int id;
	private MeetingVo meetingVo;
	private SeatArrangementVo seatVo;
	private int mealId;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seat_item_list);
		// -1 when the extra is missing. The value is only used later, in onServiceConnected.
		this.id = getIntent().getIntExtra("meetingId", -1);
	}

	public void initView() {
		conferenceRoom = (TextView) findViewById(R.id.meeting_meal_date);
		topics = (TextView) findViewById(R.id.meal_book);
		address = (TextView) findViewById(R.id.meal_info_address);
		describe = (TextView) findViewById(R.id.set_info_describe);
		listView = (ListView) findViewById(R.id.meal_item_list);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// Views are bound here rather than in onCreate, before the request whose response fills
		// them.
		initView();
		meetingVo = mService.getDB().queryMeetingById(id);
		if (meetingVo != null) {
			progress = ProgressDialog.show(this, "", "正在加载,请稍候...");
			// 查询当前会议的座次安排
			mService.querySeatArrangement(meetingVo.getWebId(), true,
					new IResponseListener() {

						@Override
						public void onResponse(GeneralResult gr) {
							// Sent before the result check, so the dialog closes on success and
							// failure alike.
							handler.sendEmptyMessage(1);
							if (gr.getResult() == 0) {
								Object obj = gr.getEntity();
								if (obj instanceof List<?>
										&& handler != null) {
									List<SeatArrangementVo> seats = (List<SeatArrangementVo>) obj;
									if (seats.size() > 0) {
										// Only the first arrangement is kept; any further entries
										// are ignored.
										seatVo = seats.get(0);
										handler.sendEmptyMessage(0);
									}
								}
							} else {
								Toast.makeText(CreateMeetingSetActivity.this,
										"获取座次信息失败!" + gr.getReason(), Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (seatVo != null) {
					conferenceRoom.setText(seatVo.getConferenceRoom());
					topics.setText(seatVo.getTopics());
					describe.setText(seatVo.getDescription());
					address.setText(seatVo.getAddress());
					if (seatVo.getItems() != null) {
						adapter = new SetListAdapter(
								CreateMeetingSetActivity.this,
								seatVo.getItems());
						listView.setAdapter(adapter);
					}
				}
				break;
			case 1:
				if (progress != null) {
					progress.dismiss();
					// Clearing the field makes any later message 1 do nothing.
					progress = null;
				}
				break;
			default:
				break;
			}
		};
	};

	public void toPic(View view) {
		if (seatVo != null) {
			if (TextUtils.isEmpty(seatVo.getSeatImgStoreFileName())) {
				Toast.makeText(CreateMeetingSetActivity.this, "无座次分布图...",
						1000).show();
			} else {
				// Builds a relative preview path from the stored file name. For example, a.png
				// gives previewHtml?fileStoreName=a.png&fileType=8.
				String url = "previewHtml" +"?fileStoreName="+ seatVo.getSeatImgStoreFileName()+"&fileType=8";
				Intent intent = new Intent(this, ShareFileShowActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}
}
