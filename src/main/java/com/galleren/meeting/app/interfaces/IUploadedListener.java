/*
 * Passed to IAppManager.uploadFile to receive the upload's GeneralResult when it finishes.
 */
package com.galleren.meeting.app.interfaces;

import com.galleren.meeting.app.vo.GeneralResult;

/**
 * 完成上传侦听器
 */
public interface IUploadedListener {
	void onReady(GeneralResult result);
}
