package com.galleren.meeting.app.interfaces;

/** 上传进度侦听器
 * @see IAppManager#uploadFile(java.io.InputStream, IUploadProgressListener, IUploadedListener, String)
 *  */
public interface IUploadProgressListener {
	/**
	 * 上传进度
	 * @param bytesUploaded 已上传的字节数
	 */
	void onProgress(int bytesUploaded);
}
