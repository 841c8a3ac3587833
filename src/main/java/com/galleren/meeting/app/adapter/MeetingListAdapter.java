/*
 * Binds meeting records to list rows and wires each row's action buttons. Which buttons appear
 * depends on isBelong, on whether the meeting is a scene meeting, and on its real status code.
 * Start-now and sign-in handlers call the IAppManager given to setAppManager. Start requests go
 * through startIvrMeeting_v2, and if the server answers 7 and the user confirms, through
 * startIvrMeetingWithoutCheck. Successful start responses update the record, save it through the
 * service's database and redraw the list; location sign-in takes the first non-null fix from a
 * location client and submits its coordinates.
 */
package com.galleren.meeting.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.util.common.StringUtils;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.SendNoticeActivity;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.impl.SocketOperator;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.util.ImageLoadUtil;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.zxing.MipcaActivityCapture;

import java.util.Collection;
import java.util.List;

public class MeetingListAdapter extends ArrayAdapter<MeetingVo> {

	/**
	 * This is the same list handed to the superclass, so addAll and getMeetingVO read and write
	 * the adapter's backing data directly.
	 */
	private List<MeetingVo> vos;
	private IAppManager mService;

	/**
	 * When true, rows offer organiser actions (release, notice, start now); when false, only
	 * sign-in controls for scene meetings.
	 */
	private boolean isBelong = false;

	/**
	 * Used to launch activities, dialogs and toasts; the QR-scan path casts it to Activity, so it
	 * must be an Activity wherever that path can run.
	 */
	private Context context;

	public MeetingListAdapter(Context context, List<MeetingVo> objects,
			boolean isBelong) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
		this.isBelong = isBelong;
	}

	/**
	 * Must be called before a start-now or sign-in button is tapped, because those handlers
	 * dereference mService.
	 */
	public void setAppManager(IAppManager appManager) {
		this.mService = appManager;
	}

	/**
	 * Caches the view lookups of one inflated row; it is stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	private class ViewHolder {
		private ImageView mLogo;
		private TextView name;
		private TextView date;
		private TextView address;
		private LinearLayout registerLayout;
		private Button registerBtn;
		private Button noticeBtn;
		private Button startNowBtn;
		private Button releaseBtn;
		private TextView status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.meeting_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mLogo = (ImageView) convertView
					.findViewById(R.id.meeting_list_row_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.meeting_list_row_name);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.meeting_list_row_create_date);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.meeting_list_row_address);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.txt_status);
			viewHolder.registerLayout = (LinearLayout) convertView
					.findViewById(R.id.meeting_list_row_layout_arealdy_register);
			viewHolder.registerBtn = (Button) convertView
					.findViewById(R.id.meeting_register_btn);
			viewHolder.noticeBtn = (Button) convertView
					.findViewById(R.id.meeting_notice_btn);
			viewHolder.releaseBtn = (Button) convertView
					.findViewById(R.id.meeting_release_btn);
			viewHolder.startNowBtn = (Button) convertView
					.findViewById(R.id.call_meeting_start);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A recycled row may still show buttons made visible for another meeting, so every action
		// control is hidden first and only those matching this item are shown below.
		viewHolder.registerBtn.setVisibility(View.GONE);
		viewHolder.registerLayout.setVisibility(View.GONE);
		viewHolder.noticeBtn.setVisibility(View.GONE);
		viewHolder.startNowBtn.setVisibility(View.GONE);
		viewHolder.releaseBtn.setVisibility(View.GONE);

		MeetingVo vo = getItem(position);

		// Telephone meetings fall back to a phone image, all others to the default background
		// image.
		int defaultLogResourceId = R.drawable.metting_bj;
		if (vo.isTelMeeting()) {
			defaultLogResourceId = R.drawable.phone_meeting;
		}

		String meetingLogoUrl = null;
		// A URL is built only for a non-empty file name other than the literal text "null";
		// otherwise null is passed and the loader shows the fallback resource.
		if (vo.getLogoStoreFileName() != null
				&& !StringUtils.isEmpty(vo.getLogoStoreFileName())
				&& !"null".equals(vo.getLogoStoreFileName())) {
			// For example, file name "a.png" gives DOWNLOAD_URL followed by
			// "?downloadFileName=a.png".
			meetingLogoUrl = String.format("%s?downloadFileName=%s",
					SocketOperator.DOWNLOAD_URL, vo.getLogoStoreFileName());
		}

		ImageLoadUtil.loadBitmap(meetingLogoUrl, viewHolder.mLogo,
				defaultLogResourceId);

		viewHolder.name.setText(vo.getMeetingName());
		viewHolder.date.setText(String.format("时间: %s - %s",
				DateTimeUtils.trimToMinutes(vo.getStartTime()),
				DateTimeUtils.trimToMinutes(vo.getEndTime())));

		// A null or empty address leaves the field blank instead of showing a bare label.
		viewHolder.address.setText(vo.getAddress() != null
				&& !vo.getAddress().equals("") ? "地点:" + vo.getAddress() : "");

		viewHolder.status.setText(vo.getStatusDesc());

		// Codes 0, 1 and 2 each get their own background and 3 to 5 share one; codes outside 0 to
		// 5 set no background here.
		switch (vo.getRealStatus()) {
		case 0:
			viewHolder.status.setBackgroundResource(R.drawable.orange);
			break;
		case 1:
			viewHolder.status.setBackgroundResource(R.drawable.green_border);
			break;
		case 2:
			viewHolder.status.setBackgroundResource(R.drawable.blue_border);
			break;
		case 3:
			viewHolder.status.setBackgroundResource(R.drawable.border);
			break;
		case 4:
			viewHolder.status.setBackgroundResource(R.drawable.border);
			break;
		case 5:
			viewHolder.status.setBackgroundResource(R.drawable.border);
			break;
		}

		if (isBelong) {
			// For a scene meeting the organiser is only told to publish from a PC (status 0) or
			// offered a notice screen (status 1 or 2).
			if (vo.isSceneMeeting()) {
				switch (vo.getRealStatus()) {
				case 0:
					viewHolder.releaseBtn.setVisibility(View.VISIBLE);
					viewHolder.releaseBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UIHelper.alert(context,"请到pc端发布");
                        }
                    });
					break;
				case 1:
				case 2:
					viewHolder.noticeBtn.setVisibility(View.VISIBLE);
					viewHolder.noticeBtn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,
											SendNoticeActivity.class);
									// The notice screen receives the meeting's web id under the
									// key "meetingId".
									intent.putExtra("meetingId",
											vo.getWebId());
									context.startActivity(intent);
								}
							});
					break;
				default:
					break;
				}

			} else {
				// For other meetings, status 0 points the organiser to the PC for publishing, and
				// status 1 offers starting the meeting at once after a confirmation dialog.
				switch (vo.getRealStatus()) {
				case 0:
					viewHolder.releaseBtn.setVisibility(View.VISIBLE);
					viewHolder.releaseBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UIHelper.alert(context,"请到pc端发布");
                        }
                    });
					break;
				case 1:
					viewHolder.startNowBtn.setVisibility(View.VISIBLE);
					viewHolder.startNowBtn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									UIHelper.showConfirmDialog(
											context,
											"同意",
											"取消",
											"现在立即开始会议",
											new UIHelper.OnYesOrNoClickListener() {
												@Override
												public void onYesClick(
														Object inputOrSelect) {
													UIHelper.showLoadingDialog(
															context,
															"正在操作,请稍候...",
															false);
													// Result 0 marks the meeting as running locally
													// (status and real status 2) and saves it. Result 7
													// shows the server's reason and, on confirmation,
													// starts through the second path. Results 1 or 3
													// show the reason; anything else shows a failure
													// toast.
													mService.startIvrMeeting_v2(
															vo.getWebId(),
															new IResponseListener() {

																@Override
																public void onResponse(
																		GeneralResult gr) {
																	// The loading dialog is dismissed through the
																	// handler, so the dismissal runs on the handler's
																	// looper thread whichever thread delivers the
																	// response.
																	handler.sendEmptyMessage(0);
																	if (gr.getResult() == 0) {
																		vo.setStatus(2);
																		vo.setRealStatus(2);
																		vo.setStatusDesc("进行中");
																		mService.getDB()
																				.saveOrUpdate(
																						vo);
																		Toast.makeText(
																				context,
																				"成功开始...",
																				1000)
																				.show();
																		// After the redraw this row falls into status 2,
																		// which shows no organiser button for non-scene
																		// meetings.
																		MeetingListAdapter.this
																				.notifyDataSetChanged();
																	} else if (gr.getResult() == 7) {
																		UIHelper.showConfirmDialog(
																				context,
																				"开始",
																				"取消",
																				"　"
																						+ gr.getReason()
																						+ "<br/>",
																				new UIHelper.OnYesOrNoClickListener() {
																					@Override
																					public void onYesClick(
																							Object inputOrSelect) {// 确认
																						startIvrMeetingWithoutCheck(vo);
																					}

																					@Override
																					public void onNoClick() {
																						// 取消
																					}
																				},
																				true);
																	} else if (gr.getResult() == 1
																			|| gr.getResult() == 3) {
																		UIHelper.alert(
																				context,
																				gr.getReason());
																	} else {
																		Toast.makeText(
																				context,
																				"未成功开始...",
																				1000)
																				.show();
																	}
																}
															});
												}

												@Override
												public void onNoClick() {
													// 取消
												}
											}, true);

								}
							});
					break;
				default:
					break;
				}

			}
		} else {
			// Attendees get sign-in controls only for scene meetings with real status 2 or 5.
			if (vo.isSceneMeeting()) {
				switch (vo.getRealStatus()) {
				case 2:
				case 5:
					// Sign flags 17 and 18 show the already-signed-in layout instead of a button.
					if (vo.getSignFlag() == 17
							|| vo.getSignFlag() == 18) {
						viewHolder.registerBtn.setVisibility(View.GONE);
						viewHolder.registerLayout.setVisibility(View.VISIBLE);
					} else {
						// The sign-in button appears only at status 2 with a non-zero flag; status
						// 5 with a flag other than 17 or 18 shows neither control.
						if (vo.getRealStatus() == 2 && vo.getSignFlag() != 0) {
							// 注册签到
							viewHolder.registerLayout.setVisibility(View.GONE);
							viewHolder.registerBtn.setVisibility(View.VISIBLE);
							viewHolder.registerBtn
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											// Flag 1 signs in by location and flag 2 by scanning a
											// QR code.
											if (vo.getSignFlag() == 1) {

												getLocation(vo.getWebId());

											} else if (vo.getSignFlag() == 2) {

												Intent intent = new Intent();
												intent.setClass(context,
														MipcaActivityCapture.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												// The scanner gets the web id under "webId"; its
												// result comes back to the hosting Activity with
												// request code SCANNIN_GREQUEST_CODE.
												intent.putExtra("webId",
														vo.getWebId());
												((Activity) context)
														.startActivityForResult(
																intent, SCANNIN_GREQUEST_CODE);
											}

										}
									});

						}
					}

					break;
				default:
					break;
				}
			}
		}

		return convertView;
	}

	/**
	 * Appends to the shared backing list and redraws, so the list passed to the constructor must
	 * accept additions.
	 */
	@Override
	public void addAll(Collection<? extends MeetingVo> collection) {
		this.vos.addAll(collection);
		this.notifyDataSetChanged();
	}

	/**
	 * Reads the backing list directly; an index out of range makes get throw
	 * IndexOutOfBoundsException.
	 */
	public MeetingVo getMeetingVO(int index) {
		return vos.get(index);
	}

	/**
	 * Bound to the looper of the thread that constructs the adapter; message 0 dismisses the
	 * shared loading dialog and other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				UIHelper.dismissLoadingDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Second start path, used once the user overrides result 7; any non-zero result gives only a
	 * generic failure toast, without the server's reason.
	 */
	private void startIvrMeetingWithoutCheck(final MeetingVo vo) {
		UIHelper.showLoadingDialog(context, "正在操作,请稍候...", false);
		mService.startIvrMeeting_v3(vo.getWebId(), new IResponseListener() {

			@Override
			public void onResponse(GeneralResult gr) {
				handler.sendEmptyMessage(0);
				if (gr.getResult() == 0) {
					vo.setStatus(2);
					vo.setRealStatus(2);
					vo.setStatusDesc("进行中");
					mService.getDB().saveOrUpdate(vo);
					Toast.makeText(context, "成功开始...", 1000).show();
					MeetingListAdapter.this.notifyDataSetChanged();
				} else {
					Toast.makeText(context, "未成功开始...", 1000).show();
				}
			}
		});
	}

	/**
	 * Request code the hosting Activity receives in onActivityResult after a QR scan.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * Creates a fresh location client on each tap, asks for bd09ll coordinates with GPS off, and
	 * signs in with the first fix it gets.
	 */
	private void getLocation(final int meetingId) {
		final LocationClient locationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 是否打开GPS
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setProdName("MeetingApp"); // 设置产品线名称
		// With a span of 1000 ms the client would report repeatedly, which is why the listener
		// stops it after the first usable fix.
		option.setScanSpan(1000);// 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored and the client keeps running until a later callback brings
				// a location.
				if (location == null) {
					return;
				}
				locationClient.stop();

				// The coordinates are narrowed to float before being sent; the 100 is passed to
				// sign unchanged.
				mService.sign(meetingId, (float) location.getLongitude(),
						(float) location.getLatitude(), 100,
						new IResponseListener() {

							@Override
							public void onResponse(GeneralResult gr) {
								if (gr.getResult() == 0) {
									Toast.makeText(context, "签到成功...", 1000)
											.show();
									// On success a true flag is stored under the user's phone
									// followed by the meeting id; for example, phone 123 and
									// meeting 42 give the key "12342".
									PrefHelper.setBooleanValue(context,
											String.valueOf(mService.getPhone()) + meetingId,
											true);
									notifyDataSetChanged();
								} else {
									Toast.makeText(context,
											"签到失败..." + gr.getReason(), 1000)
											.show();

									// A failure whose reason is exactly the already-signed-in
									// message stores the same flag as a success, so the row is
									// then treated as signed in.
									if (gr.getReason() != null
											&& gr.getReason().equals("你已签过到")) {
										PrefHelper
												.setBooleanValue(
														context,
														String.valueOf(mService.getPhone())
																+ meetingId,
														true);
										notifyDataSetChanged();
									}
								}
							}
						});

			}
		});
		locationClient.start();
	}

}
