/*
 * Draws a download progress bar inside a Button. onDraw paints a red fill whose width follows a
 * 0–100 progress value, then a 1px red border, then the usual button text on top. Callers report
 * progress through startDownload, which stores the percent and, until completion has been seen,
 * posts a message from a short-lived thread. The Handler then sets the label to the percent or to
 * "打开" and invalidates, which triggers the redraw. isDownload selects whether the bar is drawn at
 * all, and isDownloadOver stops further relabeling once progress of 100 or more has been handled.
 */
package com.galleren.meeting.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class ProgressButton extends Button {
	
	private Paint mPaint = null;
	private int progress = 0;
	private Paint mPaintBorder = null;
	private boolean isDownload = false;
	private boolean isDownloadOver = false;

	public ProgressButton(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setAntiAlias(true);
		mPaintBorder = new Paint();
		mPaintBorder.setAntiAlias(true);
		mPaintBorder.setColor(Color.RED);
		mPaintBorder.setStyle(Paint.Style.STROKE);
		mPaintBorder.setStrokeWidth(1);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaintBorder = new Paint();
		mPaintBorder.setAntiAlias(true);
		mPaintBorder.setColor(Color.RED);
		mPaintBorder.setStyle(Paint.Style.STROKE);
		mPaintBorder.setStrokeWidth(1);
	}
	
	Rect rect = new Rect();
	private Rect progressRect = null;
	
	@Override
	protected void onDraw(Canvas canvas) {
		//绘制前景色
		canvas.getClipBounds(rect);
		// progressRect is built while isDownload is false, or on the first draw after startDownload
		// when the button had not been drawn before.
		if(!isDownload) {
			// While no download has started, the bar rectangle is rebuilt on every draw and
			// nothing is filled.
			progressRect = new Rect(rect.left+1,rect.top-1,1,rect.bottom-1);
		}else {
			if(progressRect == null) {
				progressRect = new Rect(rect.left+1,rect.top-1,1,rect.bottom-1);
			}
			// The bar's right edge scales the clip's right coordinate, not its width: progress 40
			// with a clip right of 200 gives 0.4*200 = 80.
			progressRect.right = (int) (((float)progress/100)*rect.right);
			canvas.drawRect(progressRect, mPaint);
		}
		canvas.drawRoundRect(new RectF(rect), 1f,1f, mPaintBorder);
		// The superclass draws last, so the text stays visible on top of the filled bar.
		super.onDraw(canvas);
	}
	
	/**
	 * A Handler built with no Looper binds to the creating thread's Looper, so messages sent from
	 * the background thread in internalDown run here on that thread, where setText is allowed.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg)  {
			// Any value of 100 or above counts as finished; later startDownload calls then store
			// progress but post no message, so the label stays "打开".
			if(progress >= 100) {
				ProgressButton.this.setText("打开");
				ProgressButton.this.setTextColor(Color.WHITE);
				isDownloadOver = true;
			}else {
				ProgressButton.this.setText(progress+"%");
				ProgressButton.this.setTextColor(Color.BLUE);
			}
			invalidate();
		}	
	};
	
	public void startDownload(int percent) {
		isDownload = true;
		progress = percent;
		if(!isDownloadOver)    //下载尚未完成
			internalDown();
	}
	
	public boolean isDownLoad() {
		return isDownload;
	}
	
	private void internalDown() {
		new Thread() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
}
