/*
 * Collects a new on-site meeting's name, description, time range, address and attendees, validates
 * them, and submits them through the service after a confirmation dialog. A location request
 * started in onCreate supplies the coordinates sent with the meeting. Attendee choices come back
 * from SelectMemberActivity as a SelectAllMemberVo, and getMeetingMember flattens them into member
 * ids and phone-to-name pairs just before submitting. Time fields open a date-time picker dialog
 * instead of accepting typing. A progress dialog covers the request and is dismissed through the
 * handler; on success the screen broadcasts a creation action and closes.
 */
package com.galleren.meeting.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.util.UIHelper.OnYesOrNoClickListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.SelectMemberVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 发布现场会议界面
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ReleaseMeetingActivity extends BaseActivity implements OnTouchListener {

	private Context context;
	private EditText meetingName;//会议名称
	private EditText meetingDescribe;//会议描述
	private EditText meetingAddress;//会议地点
	private TextView meetingMan;//会议参与人员
	private TextView meeting_man_count;//会议参与人数
	// Rebuilt by getMeetingMember on every submit; holds each member id at most once.
	private List<Integer> members = new ArrayList<Integer>();//参会人员id列表
	// Phone-to-name pairs for picked phone contacts; keying by phone drops duplicate numbers.
	private Map<String, String> phoneMapRealname = new HashMap<String, String>();//参会人员号码
	private SelectAllMemberVo selectAllMemberVo;//选择的参会人员

	private EditText etStartTime;
	private EditText etEndTime;

	private LocationClient locationClient;
	// Both stay 0 until the first location fix arrives, and whatever they hold at submit time is
	// sent.
	private float longitude;
	private float latitude;

	// Extra key used both to send the current selection to the picker and to read the result back.
	private static final String seralizableKey = "irdc.ex03_9.seralizableKey";
	// Used for both the default field values and the validation comparisons. Its zero-padded
	// layout makes string order match time order, for example "09:30" sorts before "10:15".
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ProgressDialog progress;
	// Created as a field, so it is bound to the main thread. The response listener sends message 0
	// here, and the progress dialog is dismissed on that thread.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progress != null) {
					progress.dismiss();
					// Cleared so that a repeated message 0 finds no dialog to dismiss.
					progress = null;
				}
				break;
			default:;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_meeting);
		context = this;

		meetingName = (EditText) findViewById(R.id.meeting_name);
		meetingDescribe = (EditText) findViewById(R.id.meeting_describe);
		meetingAddress = (EditText) findViewById(R.id.meeting_address);
		meetingMan = (TextView) findViewById(R.id.meeting_man);
		meeting_man_count = (TextView) findViewById(R.id.meeting_man_count);

		etStartTime = (EditText) findViewById(R.id.meeting_time_start);
		// Both fields start at the current minute, so submitting unchanged passes the time checks,
		// since equal strings compare as not earlier.
		etStartTime.setText(sdf.format(new Date()));
		etEndTime = (EditText) findViewById(R.id.meeting_time_end);
		etEndTime.setText(sdf.format(new Date()));
		etStartTime.setOnTouchListener(this);
		etEndTime.setOnTouchListener(this);
		getLocation();
	}

	/**
	 * 现场会议的位置取发布时的定位，签到按此位置计算距离
	 */
	private void getLocation() {
		// Requests a fix every 1000 ms with GPS off, in bd09ll coordinates; the listener stops the
		// client after the first non-null result.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setProdName("MeetingApp");
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				// Only one fix is needed, so updates stop as soon as one arrives.
				locationClient.stop();
				longitude = (float) location.getLongitude();
				latitude = (float) location.getLatitude();
			}
		});
		locationClient.start();
	}

	public void createMeeting(View view) {
		// Checks run in order and only the first failure is shown; a one-character name gets the
		// length message, not the empty one.
		final String name = meetingName.getText().toString().trim();
		if (name.length() <= 0) {
			Toast.makeText(this, "会议名称不能为空", Toast.LENGTH_LONG).show();
		} else if (name.length() < 2 || name.length() > 100) {
			Toast.makeText(this, "会议名称长度在2-100之间", Toast.LENGTH_LONG).show();
		} else if (etStartTime.getText().toString().trim().length() <= 0) {
			Toast.makeText(this, "会议开始时间不能为空", Toast.LENGTH_LONG).show();
		} else if (etEndTime.getText().toString().trim().length() <= 0) {
			Toast.makeText(this, "会议结束时间不能为空", Toast.LENGTH_LONG).show();
		} else if (etEndTime.getText().toString().trim().compareTo(sdf.format(new Date())) < 0) {
			Toast.makeText(this, "会议结束时间不能小于当前时间", Toast.LENGTH_LONG).show();
		} else if (etEndTime.getText().toString().trim().compareTo(etStartTime.getText().toString().trim()) < 0) {
			Toast.makeText(this, "会议结束时间不能小于开始时间", Toast.LENGTH_LONG).show();
		} else if (meetingAddress.getText().toString().trim().length() <= 0) {
			Toast.makeText(this, "会议地点不能为空", Toast.LENGTH_LONG).show();
		} else if (mService != null) {
			// Flattens the selection before the dialog, so the request sends lists that match the
			// current choice.
			getMeetingMember();
			String hintMessage = "一旦发布，将不能修改，<br/><br/>　　　是否发布?";
			UIHelper.showConfirmDialog(this, "确定", "取消", hintMessage, new OnYesOrNoClickListener() {
				public void onYesClick(Object inputOrSelect) {
					progress = ProgressDialog.show(ReleaseMeetingActivity.this, "", "正在提交,请稍候...");
					mService.createMeeting(name, meetingDescribe.getText().toString().trim(),
							etStartTime.getText().toString().trim(), etEndTime.getText().toString().trim(),
							longitude, latitude, meetingAddress.getText().toString().trim(), members,
							phoneMapRealname, new IResponseListener() {
								public void onResponse(GeneralResult gr) {
									// The handler dismisses the progress dialog whether the result
									// is success or failure.
									handler.sendEmptyMessage(0);
									if (gr.getResult() == 0) {
										// Tells other screens that a meeting was created before
										// this one closes.
										Intent it = new Intent("com.galleren.meeting.app.action.CREATE_MEETING");
										context.sendBroadcast(it);
										UIHelper.toastMessage(context, "发布成功..");
										finish();
									} else {
										UIHelper.alert(context, "发布失败.." + gr.getReason());
									}
								}
							});
				}

				public void onNoClick() {
				}
			}, false);
		}
	}

	public void selectMember(View view) {
		Intent intent = new Intent(this, SelectMemberActivity.class);
		// An empty selection is created on first use so the picker always receives an object;
		// request code 1 is matched in onActivityResult.
		if (selectAllMemberVo == null) {
			selectAllMemberVo = new SelectAllMemberVo();
		}
		intent.putExtra(seralizableKey, selectAllMemberVo);
		startActivityForResult(intent, 1);
	}

	/**
	 * 用户选择会议成员后，进行结果处理
	 */
	private void getMeetingMember() {
		// Both outputs are cleared first, so leftovers from an earlier submit never remain; with
		// no selection they stay empty.
		members.clear();
		phoneMapRealname.clear();
		if (selectAllMemberVo == null) {
			return;
		}
		// Shared across all meetings' selections, so a person picked in two meetings is added
		// once. map.put returns null only on the first insert of an id.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();// 记录选择过的联系人ID，避免重复加入会议中
		Iterator<Integer> it = selectAllMemberVo.getSelectMemberVoMap().keySet().iterator();
		while (it.hasNext()) {
			Integer key = it.next();
			SelectMemberVo selectMemberVo = selectAllMemberVo.getSelectMemberVoMap().get(key);
			// Without select-all, the map holds the chosen members keyed by phone.
			if (!selectMemberVo.isAllSelect()) {
				Iterator<String> selectMemberIt = selectMemberVo.getSelectMemberMap().keySet().iterator();
				while (selectMemberIt.hasNext()) {
					String phone = selectMemberIt.next();
					MeetingMemberVo meetingMemberVo = selectMemberVo.getSelectMemberMap().get(phone);
					Integer id = map.put(meetingMemberVo.getId(), meetingMemberVo.getId());
					if (id == null) {
						members.add(meetingMemberVo.getId());
					}
				}
			} else {
				// 全选时选择表中的是被排除的成员
				Map<Integer, Integer> excluded = new HashMap<Integer, Integer>();
				for (MeetingMemberVo m : selectMemberVo.getSelectMemberMap().values()) {
					excluded.put(m.getId(), m.getId());
				}
				// getIds lists every member of that meeting. An id is added unless it is excluded
				// or already added: ids [3,5,7], excluded {5}, and 3 taken earlier gives just 7.
				List<Integer> list = selectMemberVo.getIds();
				for (int i = 0; i < list.size(); i++) {
					Integer memberId = list.get(i);
					if (excluded.get(memberId) == null && map.put(memberId, memberId) == null) {
						members.add(memberId);
					}
				}
			}
		}

		SelectMemberVo mobileMembers = selectAllMemberVo.getMoblieSelectMember();
		if (mobileMembers != null && mobileMembers.getSelectMobileMemberMap() != null) {
			// The same two modes apply to phone contacts: chosen entries are kept as they are;
			// with select-all, every contact in MainActivity.listAll whose phone is not in the map
			// is taken.
			if (!mobileMembers.isAllSelect()) {
				Iterator<String> itmobile = mobileMembers.getSelectMobileMemberMap().keySet().iterator();
				while (itmobile.hasNext()) {
					MobileContactVo valuemobile = mobileMembers.getSelectMobileMemberMap().get(itmobile.next());
					phoneMapRealname.put(valuemobile.getPhone(), valuemobile.getName());
				}
			} else {
				for (int i = 0; i < MainActivity.listAll.size(); i++) {
					MobileContactVo mobileContactVo = MainActivity.listAll.get(i);
					if (mobileMembers.getSelectMobileMemberMap().get(mobileContactVo.getPhone()) == null) {
						phoneMapRealname.put(mobileContactVo.getPhone(), mobileContactVo.getName());
					}
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a cancelled result leaves the previous selection.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			try {
				// An exception here, such as from missing result data, is logged and the earlier
				// selection is kept. A null extra clears the selection and leaves the labels
				// unchanged.
				selectAllMemberVo = (SelectAllMemberVo) data.getSerializableExtra(seralizableKey);
				setMemberText();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setMemberText() {
		if (selectAllMemberVo != null) {
			meetingMan.setText(selectAllMemberVo.getText());
			meeting_man_count.setText("(" + selectAllMemberVo.getCount() + "人)");
		}
	}

	/*
	 * 触摸时间选择框
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN opens a dialog. Returning true for every event keeps the EditText from
		// handling touches itself.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.date_time_dialog, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			builder.setView(view);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// The picker always starts at the current time, not at the field's present value.
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			// The same listener serves both time fields; the view id picks the target.
			final EditText et = v.getId() == R.id.meeting_time_start ? etStartTime : etEndTime;
			final int inType = et.getInputType();
			// The touch is forwarded while the input type is TYPE_NULL, so the field takes focus
			// without opening the soft keyboard; the original type is then restored and the cursor
			// placed at the end.
			et.setInputType(InputType.TYPE_NULL);
			et.onTouchEvent(event);
			et.setInputType(inType);
			et.setSelection(et.getText().length());

			builder.setTitle(et == etStartTime ? "选取起始时间" : "选取结束时间");
			builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					datePicker.clearFocus();
					timePicker.clearFocus();
					StringBuffer sb = new StringBuffer();
					// DatePicker months are 0-based, hence +1. Month, day, hour and minute are
					// padded to two digits to match sdf, so the validation string comparisons
					// still hold.
					sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth()));
					sb.append(" ");
					sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					et.setText(sb);
					// After a start time is chosen, focus moves to the end field as the next
					// input.
					if (et == etStartTime) {
						etEndTime.requestFocus();
					}
					dialog.cancel();
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			// Stops the client in case no fix ever arrived and the listener never stopped it.
			locationClient.stop();
		}
		super.onDestroy();
	}
}
