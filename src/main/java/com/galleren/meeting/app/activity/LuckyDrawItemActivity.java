/*
 * Shows the prizes of one lucky draw and lets the phone's owner draw once. The draw comes from the
 * list held by luckyDrawActivity, picked by the "index" extra. onCreate decides whether the draw
 * button shows, from that screen's isBelong flag, the draw's time window and any record already
 * kept for the "phone" extra, and then calls initView. initView fills the list and luckyMap.
 * luckyBtn asks mService for a prize, and its callback looks the result up in luckyMap to pick the
 * message and popup.
 */
package com.galleren.meeting.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.LuckyDrawItemListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.LuckyDrawItemVo;
import com.galleren.meeting.app.vo.LuckyDrawRecordVo;
import com.galleren.meeting.app.vo.LuckyDrawVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuckyDrawItemActivity extends BaseActivity {
	private ListView luckyDrawListView;
	private LuckyDrawItemListAdapter adapter;
	private LuckyDrawVo vo;
	private ProgressDialog dialog;
	private TextView noLuckyDrawText;
	private TextView meetingLuckyDateText;
	private TextView luckyDateText;
	/**
	 * The fixed-width pattern lets timestamps be compared as plain strings, so "… 09:00:00" sorts
	 * before "… 10:00:00" on the same day.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView isLuckyText;
	private Button btnLucky;

	private int index;
	/**
	 * Maps prize item id to item. initView fills it, and the pickPrize callback reads it to turn a
	 * returned record into a prize name.
	 */
	private Map<Integer, LuckyDrawItemVo> luckyMap = new HashMap<Integer, LuckyDrawItemVo>();
	private Dialog luckyDiaLog;
	/**
	 * Set once a record for this phone is found, so luckyBtn only shows a toast instead of drawing
	 * again.
	 */
	private boolean isLucky = false;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_item_list);
		index = this.getIntent().getIntExtra("index", 0);
		phone = this.getIntent().getStringExtra("phone");
		vo = luckyDrawActivity.list.get(index);
		luckyDrawListView = (ListView) this.findViewById(R.id.lucky_item_list);
		noLuckyDrawText = (TextView) this
				.findViewById(R.id.no_lucky_item_list_text);
		meetingLuckyDateText = (TextView) this
				.findViewById(R.id.meeting_lucky_date);
		luckyDateText = (TextView) this.findViewById(R.id.lucky_date);
		isLuckyText = (TextView) this.findViewById(R.id.is_lucky);
		btnLucky = (Button) this.findViewById(R.id.btnLucky);
		if (luckyDrawActivity.isBelong) {
			btnLucky.setVisibility(View.GONE);
		}
		if (vo != null) {
			// Hides the button when the current time is after the end or before the start, using
			// the string order of the shared format.
			if (vo.getEndTime().compareTo(sdf.format(new Date())) < 0
					|| sdf.format(new Date()).compareTo(vo.getStartTime()) < 0) {
				btnLucky.setVisibility(View.GONE);
			}
			if (!luckyDrawActivity.isBelong) {
				List<LuckyDrawRecordVo> luckyDrawRecordVos = vo.getRecords();
				// Finds the first record whose phone equals the extra. Within it, the first item
				// with a matching id and winner == 1 sets the prize text and stops. Each item that
				// does not match that way sets the consolation text. With an empty item list the
				// text stays unchanged. Either way the user counts as having drawn.
				for (int i = 0; i < luckyDrawRecordVos.size(); i++) {
					if (luckyDrawRecordVos.get(i).getPhone().equals(phone)) {
						List<LuckyDrawItemVo> luckyDrawItms = vo.getItems();
						for (int j = 0; j < luckyDrawItms.size(); j++) {
							if (luckyDrawRecordVos.get(i).getItemId() == luckyDrawItms
									.get(j).getId()
									&& luckyDrawRecordVos.get(i).getWinner() == 1) {
								isLuckyText.setText("恭喜您抽到了"
										+ luckyDrawItms.get(j).getName() + ": "
										+ luckyDrawItms.get(j).getDescription());
								break;
							}else{
								isLuckyText.setText("期待下次的好运吧");
							}
							
						}
						btnLucky.setVisibility(View.GONE);
						isLucky = true;
						break;
					}
				}
			}
			meetingLuckyDateText.setText(vo.getDescription().toString());
			luckyDateText.setText(DateTimeUtils.trimToMinutes(vo.getStartTime())
					+ " - " + DateTimeUtils.trimToMinutes(vo.getEndTime()));
			// Runs only when a draw was found, so the empty-list text stays visible otherwise.
			this.initView();
		}
	}

	// 初始化奖项列表
	public void initView() {
		// With no items, no adapter is set and luckyMap stays empty, so any later draw result
		// shows the consolation text.
		if (vo.getItems().size() > 0) {
			noLuckyDrawText.setVisibility(View.GONE);
			adapter = new LuckyDrawItemListAdapter(this, vo.getItems(),
					vo.getRecords());
			luckyDrawListView.setAdapter(adapter);
			for (int i = 0; i < vo.getItems().size(); i++) {
				luckyMap.put(vo.getItems().get(i).getId(), vo.getItems()
						.get(i));
			}
		}

	}

	// 显示dialog
	public void showDialog(String text) {
		// Builds a popup only when none is open. A second call while one is showing is ignored and
		// its text is not shown.
		if (luckyDiaLog == null) {
			View view = this.getLayoutInflater().inflate(R.layout.lucky_dialog,
					null);
			TextView textView = (TextView) view.findViewById(R.id.lucky_text);
			textView.setText(text);
			luckyDiaLog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			luckyDiaLog.setContentView(view);
			luckyDiaLog.show();
		}
	}

	/**
	 * The View parameter lets a layout click attribute call this. Clearing the field lets
	 * showDialog build a new popup later.
	 */
	public void diessCallProgress(View view) {
		if (luckyDiaLog != null) {
			luckyDiaLog.dismiss();
			luckyDiaLog = null;
		}
	}

	public void diessCallProgress() {
		if (luckyDiaLog != null) {
			luckyDiaLog.dismiss();
			luckyDiaLog = null;
		}
	}
	// 抽奖按钮
	public void luckyBtn(View view) {
		if (isLucky) {
			Toast.makeText(this, "您已参与过抽奖..。", Toast.LENGTH_LONG).show();
		} else {
			if (mService != null&&vo!=null) {
				dialog = new ProgressDialog(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(false);
				dialog.setMessage("正在抽奖");
				dialog.show();
				mService.pickPrize(vo.getMeetingId(), vo.getId(), 0,
						new IResponseListener() {
							@Override
							public void onResponse(GeneralResult gr) {
								// A result of 0 is success. Any other value shows the server's
								// reason.
								if (gr.getResult() == 0) {
									btnLucky.setVisibility(View.GONE);
									LuckyDrawRecordVo luckyDrawRecordVo = null;
									luckyDrawRecordVo = (LuckyDrawRecordVo) gr
											.getEntity();
									// The new record goes into the draw's record list, which the
									// adapter was also given.
									vo.getRecords().add(luckyDrawRecordVo);
									if (luckyDrawRecordVo != null
											&& luckyMap != null) {
										LuckyDrawItemVo luckyDrawItemVo = luckyMap
												.get(luckyDrawRecordVo
														.getItemId());
										// An item id missing from luckyMap counts as no prize.
										if (luckyDrawItemVo != null) {
											String showStr = "恭喜您抽到了"
													+ luckyDrawItemVo.getName()
													+ ": "
													+ luckyDrawItemVo
															.getDescription();
											LuckyDrawItemActivity.this
													.showDialog(showStr);
											isLuckyText.setText(showStr);
										} else {
											Toast.makeText(
													LuckyDrawItemActivity.this
															.getBaseContext(),
													"期待下次的好运吧",
													Toast.LENGTH_LONG).show();
											isLuckyText.setText("期待下次的好运吧");
										}
									}
								} else {
									Toast.makeText(
											LuckyDrawItemActivity.this
													.getBaseContext(),
											"抽奖失败" + gr.getReason(),
											Toast.LENGTH_LONG).show();
								}
								// Closes the spinner on both success and failure.
								if (dialog != null) {
									dialog.cancel();
									dialog = null;
								}
							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
