/*
 * Android screen for creating a phone conference from a name, a start and end time, and a set of
 * participants. Times come from a date-time dialog opened by touching either time field, and
 * participants from SelectMemberActivity, whose result is kept in selectAllMemberVo. On submit,
 * createMeeting validates the inputs and calls getMeetingMember to flatten that selection into
 * members and phoneMapRealname. It then confirms and sends both through
 * mService.createTelMeeting_v2, acting on the numeric result code. Code 7 can lead to
 * createMeetingWithOutCheck, which resends the same data through createTelMeeting_v3. Every
 * response posts message 0 to handler to close the progress dialog.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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
 * 创建电话会议界面
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class CreateCallMeetingActiviy extends BaseActivity implements OnTouchListener {

	private Context context;
	// 普通按钮
	private Button topbak;
	private EditText meetingName;//会议名称
	private TextView meetingMan;//会议参与人员
	private TextView meeting_man_count;//会议参与人数
	// Member ids, rebuilt from scratch by each getMeetingMember call; the same id is never added
	// twice.
	private List<Integer> members = new ArrayList<Integer>();//参会人员id列表
	// Phone number to display name; keyed by number, so a number picked twice ends up as one
	// entry.
	private Map<String, String> phoneMapRealname = new HashMap<String, String>();//参会人员号码
	private SelectAllMemberVo selectAllMemberVo;//选择的参会人员
	private CheckBox checkBox;
	
	private EditText etStartTime; //新会议开始时间
	private EditText etEndTime; // 新建会议结束时间
	
	// Same key is used to send the selection to the picker and to read it back in
	// onActivityResult.
	public static final String seralizableKey = "irdc.ex03_9.seralizableKey";
	// Fixed-width, zero-padded pattern, so comparing two formatted strings as text follows time
	// order, e.g. "09:05" sorts before "10:00".
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	// 进度条弹出框对象
	private ProgressDialog progress;
	// Handler对象，用于接收线程传递过来的信息。
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is posted by each create response; nulling progress after dismiss makes
			// any later message 0 a no-op. The no-argument Handler runs this on the thread that
			// built the activity, whatever thread posts the message.
			switch (msg.what) {
			case 0: // 当handler对象接收到了自定义的消息后，关闭进度条
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				break;
			default:;
			}
		}
	};
	
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_meeting_h);
		context = this;

		topbak = (Button) findViewById(R.id.topbak);
		meetingName = (EditText) findViewById(R.id.meeting_name);
		meetingMan = (TextView) findViewById(R.id.meeting_man);
		meeting_man_count = (TextView) findViewById(R.id.meeting_man_count);

		// 获取页面默认会议开始和结束时间并初始化
		etStartTime = (EditText) findViewById(R.id.meeting_time_start);
		// Both fields start at the current minute, so by default end equals start and passes the
		// end-before-start check.
		etStartTime.setText(sdf.format(new Date()));
		etEndTime = (EditText) findViewById(R.id.meeting_time_end);
		etEndTime.setText(sdf.format(new Date()));
		// Touches on either time field go to onTouch, which opens the picker dialog.
		etStartTime.setOnTouchListener(this);
		etEndTime.setOnTouchListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
	}

	public void createMeeting(View view) {
		// Rules are checked in order and only the first failing one is reported. A trimmed name of
		// length 1 skips this branch and gets the length message at the end.
		if (meetingName.getText().toString().trim().length() <= 0) {
			Toast.makeText(this, "会议名称不能为空", Toast.LENGTH_LONG).show();
		} else if ((meetingName.getText().toString().trim().length() >= 2)
				&& (meetingName.getText().toString().trim().length() <= 100)) {
			if (etStartTime.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, "会议开始时间不能为空", Toast.LENGTH_LONG).show();
			} else if (etEndTime.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, "会议结束时间不能为空", Toast.LENGTH_LONG).show();
			} else if (etEndTime.getText().toString().trim().compareTo(sdf.format(new Date())) < 0) {
				Toast.makeText(this, "会议结束时间不能小于当前时间", Toast.LENGTH_LONG).show();
			} else if (etEndTime.getText().toString().trim().compareTo(etStartTime.getText().toString().trim()) < 0) {
				Toast.makeText(this, "会议结束时间不能小于开始时间", Toast.LENGTH_LONG).show();
			} else if (meetingMan.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, "参会人员不能为空", Toast.LENGTH_LONG).show();
			} else if (mService != null) {
				getMeetingMember();
				// Counts ids plus distinct numbers, e.g. one selected member plus your own number
				// via the checkbox makes 2 and passes.
				if ((members.size() + phoneMapRealname.size()) < 2) {
					//不能少于2人
					Toast.makeText(getApplicationContext(), "参会人员最少2人..", 1000).show();
				} else {
					String hintMessage = "一旦发布，将不能修改，<br/><br/>　　　是否发布?";
					UIHelper.showConfirmDialog(this, "确定", "取消", hintMessage, new OnYesOrNoClickListener() {
						public void onYesClick(Object inputOrSelect) {
							// Shown before the request; closed through handler when the response
							// arrives.
							progress = ProgressDialog.show(CreateCallMeetingActiviy.this, "", "正在提交,请稍候...");
							mService.createTelMeeting_v2(meetingName.getText().toString().trim(), etStartTime
									.getText().toString().trim(), etEndTime.getText().toString().trim(), members,
									phoneMapRealname, new IResponseListener() {
										public void onResponse(GeneralResult gr) {
											// 发送消息给handler对象
											handler.sendEmptyMessage(0);
											// On 0 a CREATE_MEETING broadcast is sent. The entity
											// must be numeric text, as Integer.valueOf parses it.
											// A positive value is shown as remaining free days and
											// the screen stays open; otherwise a toast is shown
											// and the screen closes.
											if (gr.getResult() == 0) {
												Intent it = new Intent("com.galleren.meeting.app.action.CREATE_MEETING");
												context.sendBroadcast(it);
												if (Integer.valueOf(gr.getEntity().toString()) > 0) {
													UIHelper.alert(context, "发布成功,您的免费创建电话会议还剩"
															+ gr.getEntity().toString() + "天");
												} else {
													UIHelper.toastMessage(context, "发布成功..");
													finish();
												}

											} else if (gr.getResult() == 7) {
												UIHelper.showConfirmDialog(context, "确认", "取消", "　" + gr.getReason()
														+ "<br/>　是否继续创建？", new OnYesOrNoClickListener() {
													public void onYesClick(Object inputOrSelect) {
														createMeetingWithOutCheck();
													}

													public void onNoClick() {
													}
												}, false);
											} else if (gr.getResult() == 1) {
												UIHelper.showConfirmDialog(context, "充值", "取消", gr.getReason(),
														new OnYesOrNoClickListener() {

															@Override
															public void onYesClick(Object inputOrSelect) {
																UIHelper.showRechargeActivity(context);

															}

															@Override
															public void onNoClick() {

															}
														}, false);
											} else {
												UIHelper.alert(context, "发布失败.." + gr.getReason());
											}
										}
									});// 新建会议
						}

						public void onNoClick() {

						}
					}, false);
				}
			}
		} else {
			Toast.makeText(this, "会议名称长度在2-100之间", Toast.LENGTH_LONG).show();
		}
	}

	// Uses the members and numbers built by getMeetingMember in createMeeting without rebuilding
	// them, so it must only run after that call. Here result 7 leads to a fixed balance prompt
	// instead of the server reason.
	private void createMeetingWithOutCheck() {
		progress = ProgressDialog.show(this, "", "正在创建,请稍候...");
		mService.createTelMeeting_v3(meetingName.getText().toString().trim(), etStartTime.getText().toString().trim(),
				etEndTime.getText().toString().trim(), members, phoneMapRealname, new IResponseListener() {
					public void onResponse(GeneralResult gr) {
						// 发送消息给handler对象
						handler.sendEmptyMessage(0);
						if (gr.getResult() == 0) {
							Intent it = new Intent("com.galleren.meeting.app.action.CREATE_MEETING");
							context.sendBroadcast(it);
							if (Integer.valueOf(gr.getEntity().toString()) > 0) {
								UIHelper.alert(context, "发布成功,您的免费创建电话会议还剩" + gr.getEntity().toString() + "天");
							} else {
								UIHelper.toastMessage(context, "发布成功..");
								finish();
							}

						} else if (gr.getResult() == 7) {
							UIHelper.showConfirmDialog(context, "立即充值", "取消", "　您的余额不足，是否马上充值",
									new OnYesOrNoClickListener() {

										@Override
										public void onYesClick(Object inputOrSelect) {
											UIHelper.showRechargeActivity(context);

										}

										@Override
										public void onNoClick() {

										}
									}, false);
						} else {
							UIHelper.toastMessage(context, "发布失败.." + gr.getReason());
						}
					}
				});
	}

	public void selectMember(View view) {
		// The current selection is passed along, created empty on first use, so the picker can
		// show earlier choices; request code 1 is matched in onActivityResult.
		Intent intent = new Intent(this, SelectMemberActivity.class);
		if (selectAllMemberVo == null) {
			selectAllMemberVo = new SelectAllMemberVo();
		}
		intent.putExtra(seralizableKey, selectAllMemberVo);
		startActivityForResult(intent, 1);
	}

	/**
	 * 用户选择会议成员后，进行结果处理
	 */
	public void getMeetingMember() {
		members.clear();
		phoneMapRealname.clear();
		// put returns the previous value, so null means the id is seen for the first time.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();// 记录选择过的联系人ID，避免重复加入会议中
		Iterator<Integer> it = selectAllMemberVo.getSelectMemberVoMap().keySet().iterator();
		while (it.hasNext()) {
			Integer key = it.next();
			SelectMemberVo selectMemberVo = selectAllMemberVo.getSelectMemberVoMap().get(key);
			// Without select-all, the map holds the chosen members; with select-all, getIds is the
			// full list and the map holds the members left out.
			if (!selectMemberVo.isAllSelect()) {
				Iterator<String> selectMemberIt = selectMemberVo.getSelectMemberMap().keySet().iterator();
				while (selectMemberIt.hasNext()) {
					String key1 = selectMemberIt.next();
					MeetingMemberVo meetingMemberVo = selectMemberVo.getSelectMemberMap().get(key1);
					Integer id = map.put(meetingMemberVo.getId(), meetingMemberVo.getId());
					if (id == null) {
						members.add(meetingMemberVo.getId());
					}
				}
			} else {
				List<Integer> ids = selectMemberVo.getIds();
				List<Integer> excluded = new ArrayList<Integer>(); // 全选时map中是按手机号保存的不选的人
				// Left-out members are collected by id, because the map is keyed by phone number.
				// Example: ids 5, 6, 7 with 6 left out and 7 already seen adds only 5.
				for (MeetingMemberVo vo : selectMemberVo.getSelectMemberMap().values()) excluded.add(vo.getId());
				for (int i = 0; i < ids.size(); i++) {
					Integer id = ids.get(i);
					MeetingMemberVo meetingMemberVo1 = selectMemberVo.getSelectMemberMap().get(id);
					if (meetingMemberVo1 == null && !excluded.contains(id) && map.get(id) == null) {
						members.add(id);
						map.put(id, id);
					}
				}
			}
		}

		SelectMemberVo mobileMembers = selectAllMemberVo.getMoblieSelectMember();
		if (mobileMembers != null) {
			if (mobileMembers.getSelectMobileMemberMap() != null) {
				// Same two modes for phone contacts: chosen contacts, or every entry of
				// MainActivity.listAll except those in the map, matched by phone number.
				if (!mobileMembers.isAllSelect()) {
					Iterator<String> itmobile = mobileMembers.getSelectMobileMemberMap().keySet().iterator();
					while (itmobile.hasNext()) {
						String keymobile = itmobile.next();
						MobileContactVo valuemobile = mobileMembers.getSelectMobileMemberMap().get(keymobile);
						phoneMapRealname.put(valuemobile.getPhone(), valuemobile.getName());
					}
				} else {
					for (int i = 0; i < MainActivity.listAll.size(); i++) {
						MobileContactVo mobileContactVo = MainActivity.listAll.get(i);
						MobileContactVo excludedContact = mobileMembers.getSelectMobileMemberMap().get(mobileContactVo.getPhone());
						if (excludedContact == null) {
							phoneMapRealname.put(mobileContactVo.getPhone(), mobileContactVo.getName());
						}
					}
				}
			}
		}
		// Adds the user's own number with the number as its name, replacing any entry already
		// under that number.
		if(checkBox.isChecked()){//是否加自己
			MobileContactVo mobileContactVo=new MobileContactVo();
			mobileContactVo.setPhone(mService.getPhone());
			mobileContactVo.setName(mService.getPhone());
			phoneMapRealname.put(mobileContactVo.getPhone(), mobileContactVo.getName());
		}
	}

	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with RESULT_OK is used; a cancelled picker keeps the previous selection.
		// If the extra cannot be read, the exception is printed and selectAllMemberVo keeps its
		// old value.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					selectAllMemberVo = (SelectAllMemberVo) data.getSerializableExtra(seralizableKey);
					setMemberText();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setMemberText() {
		// Shows the picker's summary text and count.
		if (selectAllMemberVo != null) {
			meetingMan.setText(selectAllMemberVo.getText());
			meeting_man_count.setText("(" + selectAllMemberVo.getCount() + "人)");
		}
	}

	/*
	 * 触摸时间选择框
	 */
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN opens a dialog. Returning true for every event keeps the field's own
		// touch handling from running, apart from the one event passed on below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 创建构造器
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// 将自定义布局加载到构造器中
			View view = View.inflate(this, R.layout.date_time_dialog, null);
			// 绑定日期选择控件
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			// 绑定时间选择控件
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			// 将选择框架加载到构造器
			builder.setView(view);

			// Pickers always open at the current time, not at the field's existing value.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

			// 24-hour mode keeps the picked hour in the 0-23 range the HH pattern uses.
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			if (v.getId() == R.id.meeting_time_start) {
				// With input type briefly set to TYPE_NULL, the forwarded touch can place the
				// cursor without bringing up the soft keyboard.
				final int inType = etStartTime.getInputType(); // backup the input type
				etStartTime.setInputType(InputType.TYPE_NULL); // disable soft input
				etStartTime.onTouchEvent(event); // pass the event to the default handler
				etStartTime.setInputType(inType); // restore input type
				etStartTime.setSelection(etStartTime.getText().length()); // 光标移到文本末尾

				builder.setTitle("选取起始时间");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						datePicker.clearFocus();
						timePicker.clearFocus();

						StringBuffer sb = new StringBuffer();
						// DatePicker months run 0-11, so 1 is added: month 0 becomes "01". The
						// result matches the sdf pattern, so the text comparisons in createMeeting
						// still hold.
						sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append(" ");
						sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));

						etStartTime.setText(sb);

						// Focus moves to the end field, the next value to pick.
						etEndTime.requestFocus();

						dialog.cancel();
					}
				});

			} else if (v.getId() == R.id.meeting_time_end) {
				final int inType = etEndTime.getInputType(); // backup the input type
				etEndTime.setInputType(InputType.TYPE_NULL); // disable soft input
				etEndTime.onTouchEvent(event); // pass the event to the default handler
				etEndTime.setInputType(inType); // restore input type
				etEndTime.setSelection(etEndTime.getText().length());

				builder.setTitle("选取结束时间");
				// Same formatting as for the start time, written to the end field.
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						datePicker.clearFocus();
						timePicker.clearFocus();

						StringBuffer sb = new StringBuffer();
						sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append(" ");
						sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));

						etEndTime.setText(sb);
						dialog.cancel();
					}
				});
			}

			// Only a confirm button is set; the fields change only when it is pressed.
			Dialog dialog = builder.create();
			dialog.show();

		}
		return true;
	}
	// Only delegates to the superclass.
	@Override  
    protected void onDestroy() {  
       super.onDestroy();
    }  
}
