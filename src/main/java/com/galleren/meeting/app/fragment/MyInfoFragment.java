/*
 * Shows the signed-in user's profile (phone, name, email, portrait and current identity) with menu
 * rows that open other screens, and saves name or email edits when the fragment stops. Data comes
 * through mService: onServiceCreated runs initView and sets isCreate, and onActivityCreated reruns
 * initView for a new view only once isCreate is set. initView shows the local database record
 * first, then fills the fields again from the server reply. userVo, the local record, is the
 * baseline that validate compares the edit fields against before submitEdit sends them. A receiver
 * registered in onActivityCreated and removed in onDestroy refreshes the identity or portrait on
 * broadcast.
 */
package com.galleren.meeting.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.AboutActivity;
import com.galleren.meeting.app.activity.ChangePwdActivity;
import com.galleren.meeting.app.activity.LoginActivity;
import com.galleren.meeting.app.activity.MeetingRecoverActivity;
import com.galleren.meeting.app.activity.NoticeListActivity;
import com.galleren.meeting.app.activity.PromotionListActivity;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.LogUtils;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.UserVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;

public class MyInfoFragment extends BaseFragment implements OnClickListener {

	private RelativeLayout exitBtn;

	private RelativeLayout serverPhone;

	private RelativeLayout changePwd;

	private RelativeLayout myAcount;
	
	private RelativeLayout recoverMeeting;

	private RelativeLayout about;

	private RelativeLayout promotion;

	private RelativeLayout notice;

	private ImageView faceImage;

	private ImageView newNotice;

	private EditText name;

	private EditText email;

	private TextView phone;

	private TextView promotionNum;

	private BadgeView badgeView;

	private MyReceiver myReceiver;

	/**
	 * Local copy of the account, read in initView or on a portrait broadcast; it stays null when
	 * the local database has no record, and that blocks saving in onStop.
	 */
	private UserVo userVo;

	private boolean isInited = false;

	/**
	 * Set only after onServiceCreated has run initView, so onActivityCreated can tell whether the
	 * service is ready for a view inflated later.
	 */
	private boolean isCreate = false;

	private RelativeLayout touxiangLayout;
	
	static final int BUFFER_SIZE = 65536;

	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	private TextView identifyText;

	private View siwtchIdentityLyt = null;

	/**
	 * Kept outside the view so a layout inflated again by onCreateView shows the last fetched
	 * identity at once.
	 */
	private String identifyName = "";

	String TAG = "MyInfo";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.my_info, container, false);
		faceImage = (ImageView) view.findViewById(R.id.personal_head_imageview);
		touxiangLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_headview);
		promotionNum = (TextView) view.findViewById(R.id.promotion_num);
		touxiangLayout.setOnClickListener(this);
		exitBtn = (RelativeLayout) view.findViewById(R.id.layout_exit);
		// Logging out opens the login screen, clears the logonSuccess preference, sets
		// MainActivity's static flags and then finishes the host activity.
		exitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
				PrefHelper.setBooleanValue(getActivity(), "logonSuccess",
						false);
				MainActivity.isCreate = false;
				MainActivity.isExit = true;
				getActivity().finish();
			}
		});
		changePwd = (RelativeLayout) view
				.findViewById(R.id.layout_edit_password);
		changePwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(), ChangePwdActivity.class));
			}
		});
		notice = (RelativeLayout) view.findViewById(R.id.layout_notice);
		notice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(), NoticeListActivity.class));
			}
		});

		name = (EditText) view.findViewById(R.id.personal_username_detail);
		email = (EditText) view.findViewById(R.id.personal_email_detail);
		phone = (TextView) view.findViewById(R.id.personal_phone_detail);
		identifyText = (TextView) view.findViewById(R.id.txt_id_name);
		identifyText.setText(identifyName);

		serverPhone = (RelativeLayout) view.findViewById(R.id.layout_phone);
		serverPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				serverPhone();
			}
		});

		myAcount = (RelativeLayout) view
				.findViewById(R.id.layout_edit_myacount);
		myAcount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showAccountView(getActivity());
			}
		});
		
		recoverMeeting = (RelativeLayout) view
				.findViewById(R.id.layout_recover_meeting);
		recoverMeeting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(),
								MeetingRecoverActivity.class));
			}
		});

		about = (RelativeLayout) view.findViewById(R.id.layout_about);
		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(), AboutActivity.class));
			}
		});

		promotion = (RelativeLayout) view
				.findViewById(R.id.layout_edit_promotion);
		promotion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity()
						.startActivity(
								new Intent(getActivity(),
										PromotionListActivity.class));
			}
		});
		
		
		siwtchIdentityLyt = view.findViewById(R.id.layout_switch_identity);
		siwtchIdentityLyt.setOnClickListener(this);

		return view;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
	 * call.
	 */
	public void serverPhone() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:4000000000"));
		startActivity(intent);
	}

	/**
	 * Copies the stream into the named file in 4 KB chunks. Exceptions are only printed, and the
	 * File is returned whether or not writing succeeded. The input stream is left open for the
	 * caller.
	 */
	public File file_put_contents(String file_name, InputStream inputStream) {
		File file = new File(file_name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] b = new byte[1024 * 4];
			int len;
			while ((len = inputStream.read(b)) != -1) {
				fos.write(b, 0, len);
			}
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 into memory and returns a stream over those bytes.
	 */
	public InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * Does nothing until mService is set. A count above 0 is shown on a badge attached to the
	 * notice row; a count of 0 hides any existing badge.
	 */
	public void initUnReadSize() {
		if(mService != null){
			int unreadNum = mService.getDB().queryNoticeUnread();
			if (unreadNum > 0) {
				// A new badge is built when none exists or when the old one is not a child of the
				// current notice row, as after onCreateView inflates a fresh layout.
				if (badgeView == null || badgeView.getParent() != notice) {
					badgeView = new BadgeView(getActivity(), notice);
				}
				badgeView.clearComposingText();
				badgeView.setText("" + unreadNum);
				badgeView.show();
			} else {
				if (badgeView != null) {
					badgeView.hide();
				}
			}
		}
		
	}
	
	/**
	 * Asks the service for the active identity. On success the entity's JSON is parsed and its
	 * real name is kept and shown; a parse failure is only logged and leaves the old name in
	 * place.
	 */
	public void getCurrentIdentity(){
		if(mService != null){
			mService.getCurrentIdentity(new IResponseListener() {
				@Override
				public void onResponse(GeneralResult result) {
					// The loading dialog is dismissed before the result is checked, so a failed
					// request closes it too.
					UIHelper.dismissLoadingDialog();
					if(result.isSuccess()){
						UserVo identityUser;
						try {
							identityUser = UserVo.parseJson(result.getEntity().toString());
							identifyName = identityUser.getRealname();
							identifyText.setText(identifyName);
						} catch (JSONException e) {
							LogUtils.i("获取当前身份失败");
						}
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// badgeView stays null until initUnReadSize has shown it once, so counts refresh here only
		// after that. An unread count of 0 hides the badge.
		if (badgeView != null && mService != null) {
			int unRead =  mService.getDB().queryNoticeUnread();
			if(unRead > 0){
				badgeView.clearComposingText();
				badgeView.setText("" + unRead);
				badgeView.show();
			}else{
				badgeView.hide();
			}
			
			// An unread promotion count above 0 is shown as is; any other value shows 0.
			int promotionNumTemp = mService.getDB().queryPromotionUnread();
			if(promotionNumTemp > 0){
				promotionNum.setText(String.valueOf(promotionNumTemp));
			}else{
				promotionNum.setText("0");
			}
		}

		// AboutActivity.exitFlag is a static flag checked each time this screen resumes. It
		// triggers the same logout as the exit row and is reset so it acts only once.
		if (AboutActivity.exitFlag) {
			getActivity().startActivity(
					new Intent(getActivity(), LoginActivity.class));
			PrefHelper.setBooleanValue(getActivity(), "logonSuccess",
					false);
			getActivity().finish();
			AboutActivity.exitFlag = false;
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// On first start, mService is not yet set or isCreate is false, so onServiceCreated runs
		// initView instead; this branch covers a view inflated after the service arrived.
		if (mService != null && isCreate) {
			initView();
		}
		
		registerReceiver();
	}

	@Override
	public void onServiceCreated(IAppManager am) {
		super.onServiceCreated(am);
		initView();
		isCreate = true;
	}

	/**
	 * Needs mService to be set. Refreshes the notice badge and promotion count, then fills the
	 * profile fields: at once from the local record if there is one, and again from the server's
	 * first account when its result code is 0. Finally it requests the current identity.
	 */
	public void initView() {
		initUnReadSize();
		// The promotion count is shown only after savePromotion responds, and it reads the unread
		// count from the database at that point.
		mService.savePromotion(new IResponseListener() {

			@Override
			public void onResponse(GeneralResult result) {
				promotionNum.setText(String.valueOf(mService.getDB()
						.queryPromotionUnread()));
			}
		});

		// This local record becomes userVo, the baseline that validate uses. Server values below
		// only fill the edit fields, so a server name that differs from the local one counts as an
		// edit when the fragment stops.
		userVo = mService.getDB().queryUserSubAccount(mService.getPhone());
		phone.setText(mService.getPhone());

		// With a local record, the portrait comes from that record. Without one, the server's
		// first account also supplies the portrait, but userVo stays null.
		if (userVo != null) {
			mService.queryUserSubAccount(mService.getPhone(), null,
					new IResponseListener() {

						@Override
						public void onResponse(GeneralResult result) {
							if (result.getResult() == 0) {
								@SuppressWarnings("unchecked")
								List<UserVo> userVoList = (List<UserVo>) result
										.getEntity();
								if (userVoList.size() > 0) {
									if (name != null) {
										UserVo user = userVoList.get(0);
										name.setText(user.getRealname());
										email.setText(user.getEmail());
									}
								}
							}
						}
					});
			setImage(userVo);
			name.setText(userVo.getRealname());
			email.setText(userVo.getEmail());
		} else {
			mService.queryUserSubAccount(mService.getPhone(), null,
					new IResponseListener() {

						@Override
						public void onResponse(GeneralResult result) {
							if (result.getResult() == 0) {
								@SuppressWarnings("unchecked")
								List<UserVo> userVoList = (List<UserVo>) result
										.getEntity();
								if (userVoList.size() > 0) {
									if (name != null) {
										UserVo user = userVoList
												.get(0);
										setImage(user);
										name.setText(user.getRealname());
										email.setText(user.getEmail());
									}
								}
							}
						}
					});
		}
		
		getCurrentIdentity();
	}

	/**
	 * Requires a non-null userVo. An empty store name shows the default icon. Otherwise a file
	 * with that name in the fixed download folder is shown, or it is downloaded and shown when
	 * onReady delivers a non-null file.
	 */
	public void setImage(UserVo userVo) {
		if (TextUtils.isEmpty(userVo.getPortraitFileStoreName())) {
			faceImage.setImageResource(R.drawable.member_icon_friends);
		} else {
			File file = new File("/mnt/sdcard/jshb/meeting_download", userVo
					.getPortraitFileStoreName());
			if (file.exists()) {

				faceImage.setImageURI(Uri.fromFile(file));

			} else {
				mService.downloadFile(userVo.getPortraitFileStoreName(), null,
						new IDownloadedListener() {
							@Override
							public void onReady(File file) {

								if (file != null && faceImage != null) {

									faceImage.setImageURI(Uri.fromFile(file));
								}
							}
						}, null);
			}
		}
	}

	/**
	 * True only when userVo is loaded and the name or email text differs from it. For example,
	 * realname "Li" with "Lee" typed returns true, while text identical to both fields returns
	 * false.
	 */
	public boolean validate() {
		if (userVo != null
				&& (!name.getText().toString().equals(userVo.getRealname()) || !email
						.getText().toString().equals(userVo.getEmail()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires mService and userVo. Sends the edited name and email with the unchanged portrait
	 * names and the password stored in preferences. On result 0 a toast is shown if the fragment
	 * is still attached, and userVo and the local database are updated so the next validate sees
	 * no change. Exceptions in the callback are swallowed.
	 */
	public void submitEdit() {
		mService.updateUserProfile(name.getText().toString(),
				userVo.getPortraitFileName(),
				userVo.getPortraitFileStoreName(), email.getText().toString(),
				PrefHelper.getStringValue(getActivity(), "password"),
				new IResponseListener() {
					@Override
					public void onResponse(GeneralResult result) {
						if (result.getResult() == 0
								&& mService.getDB() != null) {
							try {
								if (getActivity() != null) {
									Toast.makeText(getActivity(), "修改个人信息成功",
											Toast.LENGTH_SHORT).show();
								}
								userVo.setRealname(name.getText().toString());
								userVo.setEmail(email.getText().toString());
								mService.getDB().saveOrUpdateUserSubAccount(
										userVo);
							} catch (Exception e) {
							}
						} else {
							// The failure toast appends the server's reason. It is wrapped in try
							// because getActivity may be null once the fragment is detached.
							try {
								Toast.makeText(getActivity(),
										"修改个人信息失败" + result.getReason(),
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
							}
						}
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Edits are submitted each time the fragment stops, but only when validate reports a
		// change and both a service and a record exist.
		if (validate() && mService != null && userVo != null) {
			submitEdit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_personal_headview:
			((MainActivity) getActivity()).setHeaderImg();
			break;
		case R.id.layout_switch_identity:
			UIHelper.showSwitchIdentityView(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	/**
	 * Handles the two actions added in registerReceiver. An identity change refetches the
	 * identity. A portrait change rereads the local record into userVo and redraws the image when
	 * that record exists.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if("com.galleren.meeting.app.action.IDENTITY_CHANGED".equals(actionStr)){
				getCurrentIdentity();
			}else if("com.galleren.meeting.app.action.HEAD_IMG_CHANGED".equals(actionStr)){
				// Replacing userVo also resets the baseline that validate compares against.
				userVo = mService.getDB().queryUserSubAccount(mService.getPhone());
				if(userVo != null){
					setImage(userVo);
				}
			}
		}
	}

	/**
	 * Reuses one receiver instance across registrations so that unRegisterReceiver removes the
	 * same object.
	 */
	private void registerReceiver(){
		if(myReceiver == null){
			myReceiver = new MyReceiver();
		}
		IntentFilter itf = new IntentFilter();
		itf.addAction("com.galleren.meeting.app.action.IDENTITY_CHANGED");
		itf.addAction("com.galleren.meeting.app.action.HEAD_IMG_CHANGED");
		this.getActivity().registerReceiver(myReceiver, itf);
	}
	
	/**
	 * Skips unregistering when registerReceiver never created a receiver.
	 */
	private void unRegisterReceiver(){
		if(myReceiver != null){
			this.getActivity().unregisterReceiver(myReceiver);
		}
	}

}
