/*
 * A no-op IUploadProgressListener for uploads whose byte progress is not tracked or shown.
 */
package com.galleren.meeting.app.interfaces.impl;

import com.galleren.meeting.app.interfaces.IUploadProgressListener;

public class DefaultUploadProgressListener implements IUploadProgressListener {

	@Override
	public void onProgress(int bytesUploaded) {
	}
}
