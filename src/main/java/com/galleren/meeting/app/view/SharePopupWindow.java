/*
 * Shows a popup with four share targets: WeChat chat, WeChat Moments, Qzone and SMS. Each target
 * sends the same invitation text. The constructor registers the WeChat API, creates the Tencent
 * instance and inflates share_dialog. It sizes the window from the screen width and makes this
 * object the click listener of the four text views. onClick routes by view id to one share method
 * and then dismisses the popup. Qzone results come back asynchronously through the listener field,
 * which shows a toast for success, failure or cancel.
 */
package com.galleren.meeting.app.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.wxapi.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class SharePopupWindow extends PopupWindow implements OnClickListener {

	/**
	 * QQ互联对应的APP_ID
	 */
	public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public static final String IMAGE_URL = "http://meeting.example/meeting/app";
	
	private final String content = "我正在使用示例公司会议云，邀请您一起体验，手机登录http://meeting.example/meeting/app，即可下载客户端！";

	// 微信分享相关
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWXAPI weixin;

	private TextView shareWX;
	private TextView shareMsg;
	private TextView shareTimeLine;
	private TextView shareQQ;

	private Activity context;
	private View conentView;
	// QQ空间相关
	private Tencent mTencent;
	
	private DisplayMetrics dm = new DisplayMetrics();


	public SharePopupWindow(Activity context) {
		super(context);
		this.context = context;

		weixin = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
		weixin.registerApp("YOUR_WEIXIN_APP_ID");

		mTencent = Tencent.createInstance(QQ_APP_ID, context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.share_dialog, null);

		
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h = dm.heightPixels;
		int w = dm.widthPixels;

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth((w*20/12/5)*2*7/9);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		// 实例化控件
		shareWX = (TextView) conentView.findViewById(R.id.share_wx);
		shareMsg = (TextView) conentView.findViewById(R.id.share_msg);
		shareTimeLine = (TextView) conentView.findViewById(R.id.share_timeline);
		shareQQ = (TextView) conentView.findViewById(R.id.share_qq);

		// 设置按钮监听
		shareWX.setOnClickListener(this);
		shareMsg.setOnClickListener(this);
		shareTimeLine.setOnClickListener(this);
		shareQQ.setOnClickListener(this);
	}

	/**
	 * 显示popupWindow，已显示时则关闭
	 */
	public void showPopupWindow(View parent) {
		// Calling this again while the popup is shown closes it, so one button toggles the popup.
		if (!this.isShowing()) {
			this.setWidth(parent.getWidth());
			// The x offset is the parent's layout-param width. For MATCH_PARENT or WRAP_CONTENT
			// that value is the constant -1 or -2, giving a 1 or 2 pixel shift.
			this.showAsDropDown(parent, parent.getLayoutParams().width, 18);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.share_wx:
			shareWeChat(false);
			break;
		case R.id.share_timeline:
			shareWeChat(true);
			break;
		case R.id.share_qq:
			shareQzone();
			break;
		case R.id.share_msg:
			shareSMS();
			break;
		default:
			break;
		}

		// The popup closes after every click, including ids that match no case.
		dismiss();

	}

	private void shareSMS() {
		Uri smsToUri = Uri.parse("smsto:");
		// The smsto: URI has no recipient, so the user picks one in the messaging app, with the
		// invitation text prefilled through the sms_body extra.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", content);
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}

	private void shareWeChat(boolean timeLine) {
		int wxSdkVersion = weixin.getWXAppSupportAPI();
		// A supported API level of 0 is reported to the user as no WeChat client installed, and
		// nothing is sent.
		if (wxSdkVersion == 0) {
			Toast.makeText(context, "未检测到微信客户端，请安装后再分享", Toast.LENGTH_LONG)
					.show();
		} else if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
			Toast.makeText(context, "您的微信客户端版本较低，无法分享至朋友圈", Toast.LENGTH_LONG)
					.show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://meeting.example";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "【会议云分享】";
			msg.description = content;
			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon);
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current time in milliseconds, which
			// keeps requests sent at different moments distinct.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// The flag decides the target: true posts to Moments, false to a chat session.
			req.scene = (timeLine) ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			weixin.sendReq(req);
		}
	}

	private void shareQzone() {
		final Bundle params = new Bundle();
		ArrayList<String> list = new ArrayList<String>();
		list.add(IMAGE_URL);
		params.putInt("req_type", 1);
		params.putString("title", "【会议云分享】");
		params.putString("summary", content);
		params.putString("targetUrl",
				"http://meeting.example/meeting/app");
		params.putStringArrayList("imageUrl",list);
		// The share result arrives later through listener, not as a return value.
		mTencent.shareToQzone(context, params, listener);
	}

	IUiListener listener = new IUiListener() {

		@Override
		public void onError(UiError error) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "您取消了分享", Toast.LENGTH_SHORT).show();
		}
	};

	private String buildTransaction(final String type) {
		// A null type yields only the millisecond timestamp as the id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public interface onClickDealerCode {
		void onClickDealerInfo(String dealer_info);
	}
}
