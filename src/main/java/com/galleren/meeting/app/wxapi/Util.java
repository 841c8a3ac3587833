/*
 * Turns a Bitmap into PNG bytes for WeChat share thumbnails.
 */
package com.galleren.meeting.app.wxapi;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for WeChat share requests.
 */
public class Util {

	/**
	 * PNG bytes of the bitmap, for WXMediaMessage.thumbData; the bitmap is recycled when asked.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compressing must come before recycle, which frees the pixels. PNG is lossless, so the
		// quality value of 100 has no effect.
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
