/*
 * Builds the left menu, fills the content frame with the meeting list if it is empty, and shows
 * the user's name and head image once the service is bound. The user comes from the local
 * database, or from the server when it is not stored. Each menu row lazily creates its fragment,
 * keeps it in a field for reuse, and hands it to switchContent. Changing the head image runs as a
 * chain of callbacks: pick an image, upload it, update the profile with the returned store name,
 * save the user locally, redraw, then broadcast HEAD_IMG_CHANGED. A loading dialog spans the chain
 * and is dismissed on every ending.
 */
package com.galleren.meeting.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.IUploadedListener;
import com.galleren.meeting.app.interfaces.impl.DefaultUploadProgressListener;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.LeftSliderLayout;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.UserVo;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * The main screen's left menu: the user's head image and one row for each top-level screen. A row
 * puts its fragment in the content frame, closes the menu and refreshes the fragment.
 */
public class LeftFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Broadcast only after the server accepts the new portrait and the local user record has been
	 * updated, so listeners can reload the image.
	 */
	public static final String HEAD_IMG_CHANGED = "com.galleren.meeting.app.action.HEAD_IMG_CHANGED";

	/**
	 * Matched in onActivityResult so that results from other requests are ignored.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;

	/**
	 * Used both as the upload's file name and as the portrait file name sent with the profile
	 * update.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	private ImageView headImage;
	private TextView userName;

	/**
	 * Each screen fragment is created on its first use and reused afterward, so going back to a
	 * screen shows the same instance.
	 */
	private MeetingListFragment meetingListFragment;
	private ContactListFragment contactListFragment;
	private MessageRecordsFragment messageRecordsFragment;
	private CostListFragment costListFragment;
	private MyInfoFragment myInfoFragment;
	private RightFragment rightFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left_menu, container, false);
		headImage = (ImageView) view.findViewById(R.id.left_head_img);
		userName = (TextView) view.findViewById(R.id.left_user_name);
		view.findViewById(R.id.left_head_layout).setOnClickListener(this);
		view.findViewById(R.id.left_menu_meeting).setOnClickListener(this);
		view.findViewById(R.id.left_menu_contact).setOnClickListener(this);
		view.findViewById(R.id.left_menu_records).setOnClickListener(this);
		view.findViewById(R.id.left_menu_cost).setOnClickListener(this);
		view.findViewById(R.id.left_menu_myinfo).setOnClickListener(this);
		view.findViewById(R.id.left_menu_more).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The meeting list is the first content.
		if (getFragmentManager().findFragmentById(R.id.main_content_frame) == null) {
			if (meetingListFragment == null) {
				meetingListFragment = new MeetingListFragment();
			}
			getFragmentManager().beginTransaction().replace(R.id.main_content_frame, meetingListFragment).commit();
		}
	}

	@Override
	public void onServiceCreated(IAppManager am) {
		super.onServiceCreated(am);
		// The local database is tried first. On a miss, the server is asked and the first user in
		// a successful reply is shown, but that user is not saved locally here.
		UserVo userVo = mService.getDB().queryUserSubAccount(mService.getPhone());
		if (userVo != null) {
			showUser(userVo);
		} else {
			mService.queryUserSubAccount(mService.getPhone(), null, new IResponseListener() {
				@Override
				public void onResponse(GeneralResult result) {
					if (result.getResult() == 0 && result.getEntity() != null) {
						@SuppressWarnings("unchecked")
						List<UserVo> users = (List<UserVo>) result.getEntity();
						if (users.size() > 0) {
							showUser(users.get(0));
						}
					}
				}
			});
		}
	}

	private void showUser(UserVo userVo) {
		// headImage is set in onCreateView, so a null value means the view does not exist yet and
		// there is nothing to draw into.
		if (headImage == null) {
			return;
		}
		userName.setText(TextUtils.isEmpty(userVo.getRealname()) ? userVo.getPhone() : userVo.getRealname());
		if (TextUtils.isEmpty(userVo.getPortraitFileStoreName())) {
			headImage.setImageResource(R.drawable.member_icon_friends);
		} else {
			// A cached copy is looked for in this directory under the portrait's store name. If
			// there is none, the file is downloaded, and the callback draws it only if a file came
			// back and the view still exists.
			File file = new File("/mnt/sdcard/jshb/meeting_download", userVo.getPortraitFileStoreName());
			if (file.exists()) {
				headImage.setImageURI(Uri.fromFile(file));
			} else {
				mService.downloadFile(userVo.getPortraitFileStoreName(), null, new IDownloadedListener() {
					@Override
					public void onReady(File file) {
						if (file != null && headImage != null) {
							headImage.setImageURI(Uri.fromFile(file));
						}
					}
				}, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_head_layout:
			showHeaderImgSetDialog();
			break;
		case R.id.left_menu_meeting:
			if (meetingListFragment == null) {
				meetingListFragment = new MeetingListFragment();
			}
			switchContent(meetingListFragment);
			break;
		case R.id.left_menu_contact:
			if (contactListFragment == null) {
				contactListFragment = new ContactListFragment();
			}
			switchContent(contactListFragment);
			break;
		case R.id.left_menu_records:
			if (messageRecordsFragment == null) {
				messageRecordsFragment = new MessageRecordsFragment();
			}
			switchContent(messageRecordsFragment);
			break;
		case R.id.left_menu_cost:
			if (costListFragment == null) {
				costListFragment = new CostListFragment();
			}
			switchContent(costListFragment);
			break;
		case R.id.left_menu_myinfo:
			if (myInfoFragment == null) {
				myInfoFragment = new MyInfoFragment();
			}
			switchContent(myInfoFragment);
			break;
		case R.id.left_menu_more:
			if (rightFragment == null) {
				rightFragment = new RightFragment();
			}
			switchContent(rightFragment);
			break;
		default:
			break;
		}
	}

	private void switchContent(Fragment fragment) {
		// The replace runs only when the frame holds a different fragment.
		// executePendingTransactions applies it at once, so the fragment is in place before
		// refreshData. Tapping the current screen skips the replace but still closes the menu and
		// refreshes.
		if (getFragmentManager().findFragmentById(R.id.main_content_frame) != fragment) {
			getFragmentManager().beginTransaction().replace(R.id.main_content_frame, fragment).commit();
			getFragmentManager().executePendingTransactions();
		}
		// The slider is looked up in the hosting activity. If it is absent, the content still
		// switches without closing anything.
		LeftSliderLayout slider = (LeftSliderLayout) getActivity().findViewById(R.id.main_slider_layout);
		if (slider != null) {
			slider.close();
		}
		// All six menu fragments go through here, and only BaseFragment subclasses get
		// refreshData.
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).refreshData();
		}
	}

	/**
	 * Asks for a new head image: a picture chosen from the phone is uploaded, set as the user's
	 * portrait and saved locally, then HEAD_IMG_CHANGED is broadcast.
	 */
	public void showHeaderImgSetDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("设置头像")
				.setItems(new String[] { "从相册选择图片" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_GET_CONTENT with an image type lets any picker app answer. Its
						// result comes back to onActivityResult under REQUEST_PICK_IMAGE.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_PICK_IMAGE);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other requests, cancelled picks and picks with no URI all end here silently.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// The upload needs the bound service. Before it is bound, the user is told to try again
		// later.
		if (mService == null) {
			Toast.makeText(getActivity(), "设置头像失败,请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		InputStream is;
		// openInputStream can throw for a URI that cannot be read, and this is reported before any
		// loading dialog appears.
		try {
			is = getActivity().getContentResolver().openInputStream(data.getData());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// From here on, each ending dismisses this dialog: an upload failure, a failed cast of the
		// result, a missing local user, or the profile response.
		UIHelper.showLoadingDialog(getActivity(), "正在上传头像...", false);
		mService.uploadFile(is, new DefaultUploadProgressListener(), new IUploadedListener() {
			@Override
			public void onReady(GeneralResult result) {
				// A non-zero result means the upload failed, and the server's reason is shown.
				if (result.getResult() != 0) {
					UIHelper.dismissLoadingDialog();
					Toast.makeText(getActivity(), "上传头像失败," + result.getReason(), Toast.LENGTH_SHORT).show();
					return;
				}
				// The cast throws if the entity is not a String, and the catch turns that into a
				// generic failure message.
				try {
					// the entity is the store name
					updatePortrait(IMAGE_FILE_NAME, (String) result.getEntity());
				} catch (Exception e) {
					UIHelper.dismissLoadingDialog();
					Toast.makeText(getActivity(), "上传头像失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, IMAGE_FILE_NAME);
	}

	private void updatePortrait(final String fileName, final String fileStoreName) {
		// The profile update needs the locally stored user, because its real name and email are
		// sent back unchanged with the new portrait names and the saved password.
		final UserVo userVo = mService.getDB().queryUserSubAccount(mService.getPhone());
		if (userVo == null) {
			UIHelper.dismissLoadingDialog();
			Toast.makeText(getActivity(), "设置头像失败,请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		mService.updateUserProfile(userVo.getRealname(), fileName, fileStoreName, userVo.getEmail(),
				PrefHelper.getStringValue(getActivity(), "password"), new IResponseListener() {
					@Override
					public void onResponse(GeneralResult result) {
						UIHelper.dismissLoadingDialog();
						// Only on success are the new names written to the user object, saved
						// locally and redrawn. On failure the local record is left as it was.
						if (result.getResult() == 0) {
							userVo.setPortraitFileName(fileName);
							userVo.setPortraitFileStoreName(fileStoreName);
							mService.getDB().saveOrUpdateUserSubAccount(userVo);
							showUser(userVo);
							getActivity().sendBroadcast(new Intent(HEAD_IMG_CHANGED));
							Toast.makeText(getActivity(), "设置头像成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "设置头像失败," + result.getReason(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
