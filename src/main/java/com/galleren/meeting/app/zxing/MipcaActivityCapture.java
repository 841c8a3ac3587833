/*
 * Scans a QR code from the camera preview and uses it to sign the user in to a meeting. The camera
 * is opened in onResume and released in onPause, while the surface arrives through the
 * SurfaceHolder callbacks. The preview starts once both exist, triggered by whichever arrives
 * second. Each preview frame is decoded until one yields a code; that code is sent to the service
 * once, and the answer closes the screen.
 */
package com.galleren.meeting.app.zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.BaseActivity;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描会议二维码并签到
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	/**
	 * Kept by the surface callbacks so that onResume can tell whether the surface already exists
	 * and start the preview itself.
	 */
	private boolean hasSurface;
	/**
	 * Once true, later frames are dropped so that one scan sends one request. The screen finishes
	 * on the answer, so the flag is never reset.
	 */
	private boolean isSigning;
	private int webId;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		webId = getIntent().getIntExtra("webId", 0);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			previewSize = camera.getParameters().getPreviewSize();
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机..", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The preview callback is cleared before release so that no frame reaches
			// onPreviewFrame with a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机..", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		// Frames are also skipped until the service is bound, because sign needs mService.
		if (isSigning || mService == null) {
			return;
		}
		try {
			// Uses the frame's luminance bytes at the full preview size, with no crop and no
			// mirroring. setDisplayOrientation changes only what is shown on screen, not the frame
			// data.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
					0, 0, previewSize.width, previewSize.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			sign(result.getText());
		} catch (Exception e) {
			// 本帧未识别到二维码
		} finally {
			// Reset after every attempt, whether or not a code was found, so the reader carries no
			// state from one frame to the next.
			reader.reset();
		}
	}

	private void sign(String text) {
		isSigning = true;
		mService.signByQrcode(text, new IResponseListener() {

			@Override
			public void onResponse(GeneralResult gr) {
				if (gr.getResult() == 0) {
					Toast.makeText(getApplicationContext(), "签到成功...", Toast.LENGTH_SHORT).show();
					// Marks the meeting as signed for this user: phone "13900000081" with webId
					// 801 gives the key "13900000081801".
					PrefHelper.setBooleanValue(getApplicationContext(), mService.getPhone() + webId, true);
				} else {
					Toast.makeText(getApplicationContext(), "签到失败..." + gr.getReason(), Toast.LENGTH_SHORT).show();
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
