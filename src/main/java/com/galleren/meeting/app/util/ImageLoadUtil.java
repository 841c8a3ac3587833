/*
 * Displays a picture through Universal Image Loader. On first use it initialises the shared loader
 * with a default configuration, then displays the image with options that cache in memory and on
 * disk.
 */
package com.galleren.meeting.app.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows a picture from the server through the image loader; an empty url, a load in progress and a
 * failed load show the default image.
 */
public class ImageLoadUtil {

	public static void loadBitmap(String url, ImageView imageView, int defaultResId) {
		// An empty or null url never reaches the loader; the default image is set at once.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultResId);
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader must be initialised before displayImage. Using the application context keeps
		// the configuration from holding the activity.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		// The options depend on defaultResId, so they are built on each call.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		imageLoader.displayImage(url, imageView, options);
	}
}
