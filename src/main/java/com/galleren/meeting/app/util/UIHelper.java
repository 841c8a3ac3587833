/*
 * Static helpers that open the app's screens, either as activities with extras or as pages in
 * MyBrowerActivity built from SocketOperator URLs. They also show toasts, alert and confirm
 * dialogs and a drop-down popup. One progress dialog is kept in a static field, so
 * showLoadingDialog, setLoadingDialogMsg, dismissLoadingDialog and isLoadingDialogShowing all act
 * on the dialog most recently shown.
 */
package com.galleren.meeting.app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.ChangePwdActivity;
import com.galleren.meeting.app.activity.ComContactActivity;
import com.galleren.meeting.app.activity.MyBrowerActivity;
import com.galleren.meeting.app.activity.NoticeListActivity;
import com.galleren.meeting.app.activity.QrCodeActivity;
import com.galleren.meeting.app.activity.QuestionActivity;
import com.galleren.meeting.app.activity.VoteListActivity;
import com.galleren.meeting.app.activity.luckyDrawActivity;
import com.galleren.meeting.app.interfaces.impl.SocketOperator;

/**
 * 界面帮助类
 * 
 */
public class UIHelper {

	/**
	 * Holds at most one progress dialog; showLoadingDialog replaces it each time, and it is
	 * cleared when dismissed while showing.
	 */
	private static ProgressDialog loadingDialog = null;

	/**
	 * 显示首页
	 * 
	 * @param context
	 */
	public static void showMainActivity(Context context) {
		Intent it = new Intent(context, MainActivity.class);
		context.startActivity(it);
	}

	/**
	 * 显示充值页面
	 * 
	 * @param context
	 */
	public static void showRechargeActivity(Context context) {
		// The phone number comes from the "phone" setting, which is an empty string when unset.
		openMyBrower(context, SocketOperator.BUSSINESS_URL + "?phone="
				+ PrefHelper.getStringValue(context, "phone"));
	}

	/**
	 * 显示账户主页
	 * 
	 * @param context
	 */
	public static void showAccountView(Context context) {
		openMyBrower(context, SocketOperator.ACCOUNT_URL + "?phone="
				+ PrefHelper.getStringValue(context, "phone"));
	}

	/**
	 * 显示代理、预订业务页面
	 * 
	 * @param context
	 */
	public static void showBusinessView(Context context) {
		// Uses the same URL and parameter as showRechargeActivity.
		openMyBrower(context, SocketOperator.BUSSINESS_URL + "?phone="
				+ PrefHelper.getStringValue(context, "phone"));
	}

	/**
	 * 显示公司通讯录页面
	 * 
	 * @param context
	 */
	public static void showComContactActivity(Context context) {
		Intent it = new Intent(context, ComContactActivity.class);
		context.startActivity(it);
	}

	/**
	 * 显示修改密码页面
	 * 
	 * @param context
	 */
	public static void showChangePwdActivity(Context context) {
		Intent it = new Intent(context, ChangePwdActivity.class);
		context.startActivity(it);
	}

	/**
	 * 显示通告列表页面
	 * 
	 * @param context
	 */
	public static void showNoticeListActivity(Context context) {
		Intent it = new Intent(context, NoticeListActivity.class);
		context.startActivity(it);
	}

	/**
	 * 显示二维码页面
	 * 
	 * @param context
	 */
	public static void showQrCodeActivity(Context context) {
		Intent it = new Intent(context, QrCodeActivity.class);
		context.startActivity(it);
	}

	/**
	 * 拨打電話
	 * 
	 * @param context
	 */
	public static void callHost(Context context) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:4000000000"));
		context.startActivity(intent);
	}

	/**
	 * 跳转角色切换页面
	 * 
	 * @param context
	 */
	public static void showSwitchIdentityView(Context context) {
		openMyBrower(context, SocketOperator.SWITCH_IDENTIFY);
	}
	
	/**
	 * 跳转投票模块
	 * @param context
	 */
	public static void showVoteModule(Context context, int meetingId, String moduleName, boolean isBelong){
		Intent intent = new Intent(context, VoteListActivity.class);
		intent.putExtra("meetingId", meetingId);
		intent.putExtra("moduleName", moduleName);
		context.startActivity(intent);
	}
	
		/**
		 * 跳转抽奖模块
		 * 
		 * @param context
		 * @param meetingId
		 */
	public static void showPrizeModule(Context context, int meetingId, String moduleName, boolean isBelong) {
		
		Intent intent = new Intent(context, luckyDrawActivity.class);
		intent.putExtra("meetingId", meetingId);
		intent.putExtra("isBelong", isBelong);
		intent.putExtra("moduleName", moduleName);
		context.startActivity(intent);
		
	}

	
	/**
	 * 跳转风景模块
	 * @param context
	 */
	public static void showScenery(Context context, int meetingId){
		// For meetingId 12 this gives MEETING_MODULE followed by "?module=scenery&meetingId=12";
		// showCustomModule appends "&moduleId=" the same way.
		String url = String.format("%s?module=%s&meetingId=%d", SocketOperator.MEETING_MODULE, "scenery", meetingId);
		openMyBrower(context, url);
	}
	
	/**
	 * 跳转自定义模块
	 * @param context
	 */
	public static void showCustomModule(Context context, int meetingId, int moduleId){
		String url = String.format("%s?module=%s&meetingId=%d&moduleId=%d", SocketOperator.MEETING_MODULE, "custom", meetingId, moduleId);
		openMyBrower(context, url);
	}
	
	/**
	 * 跳转问卷调查模块
	 * @param context
	 * @param meetingId
	 * @param isBelong
	 */
	public static void showQuestionnaire(Context context, int meetingId, String moduleName, boolean isBelong){
		
		Intent intent = new Intent(context, QuestionActivity.class);
		intent.putExtra("meetingId", meetingId);
		intent.putExtra("isBelong", isBelong);
		intent.putExtra("moduleName", moduleName);
		context.startActivity(intent);

	}

	/**
	 * 打开浏览器
	 * 
	 * @param context
	 * @param url
	 */
	public static void openMyBrower(Context context, String url) {
		Intent it = new Intent(context, MyBrowerActivity.class);
		// The page address is handed over as the "url" extra; this two-argument form leaves
		// isFullScreen out of the intent.
		it.putExtra("url", url);
		context.startActivity(it);
	}

	/**
	 * 打开浏览器
	 * 
	 * @param context
	 * @param url
	 */
	public static void openMyBrower(Context context, String url,
			boolean isFullScreen) {
		Intent it = new Intent(context, MyBrowerActivity.class);
		it.putExtra("url", url);
		it.putExtra("isFullScreen", isFullScreen);
		context.startActivity(it);
	}

	/**
	 * 显示信息
	 * 
	 * @param context
	 * @param msg
	 */
	public static void toastMessage(Context context, CharSequence msg) {
		// Short-duration toast; it must be called from a thread with a Looper, normally the main
		// thread.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 * @param msg
	 */
	public static void alert(Context context, String msg) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The custom layout is set after show because an AlertDialog builds its own content when
		// first shown, and that would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_alert);

		TextView contentView = (TextView) window
				.findViewById(R.id.text_msg);
		// The message is rendered as HTML, so markup such as <br> formats it; null is shown as a
		// fixed placeholder text.
		contentView.setText(Html.fromHtml(msg == null ? "未知的内容" : msg));

		// Tapping the single confirm button only cancels the dialog; nothing is reported back to
		// the caller.
		View confirmBtn = window.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * 带确定取消的信息提示对话框
	 * 
	 * @param context
	 * @param okBtnText
	 *            确定按钮显示文字
	 * @param cancelBtnText
	 *            取消按钮显示文字
	 * @param onYesOrNoClickListener
	 */
	public static void showConfirmDialog(Context context, String okBtnText,
			String cancelBtnText, String content,
			final OnYesOrNoClickListener onYesOrNoClickListener,
			boolean cancelAble) {
		// Consumes the first Back press (repeat count 0) so a non-cancelable dialog ignores Back;
		// other keys pass through.
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		};
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// When cancelAble is true none of this is set, and the dialog keeps the default cancel
		// behaviour on Back and outside touches.
		if (!cancelAble) {
			dlg.setCanceledOnTouchOutside(false);
			dlg.setOnKeyListener(keylistener);
			dlg.setCancelable(false);
		}
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_confirm);

		TextView contentView = (TextView) window
				.findViewById(R.id.text_content);
		contentView.setText(Html.fromHtml(content == null ? "未知的内容" : content));

		Button confirmBtn = (Button) window.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);

		// Null button texts fall back to fixed default labels.
		confirmBtn.setText(okBtnText == null ? "确定" : okBtnText);
		cancelBtn.setText(cancelBtnText == null ? "取消" : cancelBtnText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before the dialog closes and gets a null tag; the listener
				// must be non-null or the click throws NullPointerException.
				onYesOrNoClickListener.onYesClick(null);
				dlg.cancel();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onYesOrNoClickListener.onNoClick();
				dlg.cancel();
			}
		});
	}

	public static void popQuickActionWidget(Context context,
			View anchor, String[] items,
			AdapterView.OnItemClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.new_data_toast, null);

		PopupWindow popupWindow = new PopupWindow(contentView,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that outside touches and Back reach the popup and
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		float popupHeight = context.getResources().getDimension(
				R.dimen.popup_copy_height);
		// The negative y offset lifts the popup above the anchor's bottom edge by the anchor's
		// height plus twice the popup_copy_height dimension, as passed through DensityUtil.px2dip.
		popupWindow.showAsDropDown(
				anchor,
				0,
				-(anchor.getHeight() + DensityUtil.px2dip(context,
						popupHeight * 2)));
	}

	/**
	 * 带文字的进度条对话框
	 * 
	 * @param context
	 * @param msg
	 *            显示文本
	 * @param cancelAble
	 *            是否可以取消
	 */
	public static void showLoadingDialog(Context context, String msg,
			boolean cancelAble) {
		// A previous dialog that is still showing is dismissed first, so only one progress dialog
		// is on screen.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setCancelable(cancelAble);
		loadingDialog.setMessage(msg);
		loadingDialog.show();
	}

	/**
	 * 更新进度条文本信息
	 * 
	 * @param context
	 * @param msg
	 */
	public static void setLoadingDialogMsg(Context context, String msg) {
		// Does nothing when no dialog is showing.
		if (isLoadingDialogShowing()) {
			loadingDialog.setMessage(msg);
		}
	}

	/**
	 * 关闭进度条对话框
	 */
	public static void dismissLoadingDialog() {
		// The reference is cleared only when the dialog was showing; a hidden one stays referenced
		// until showLoadingDialog replaces it.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 进度条对话框是否正在显示中
	 * 
	 * @return
	 */
	public static boolean isLoadingDialogShowing() {
		return loadingDialog == null ? false : loadingDialog.isShowing();
	}

	/**
	 * 确定取消接口
	 * 
	 */
	public interface OnYesOrNoClickListener {
		/**
		 * Called by showConfirmDialog's confirm button, which always passes a null tag.
		 */
		public void onYesClick(Object tag);

		public void onNoClick();
	}
}
