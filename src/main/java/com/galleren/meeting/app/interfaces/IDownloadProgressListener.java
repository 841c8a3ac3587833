package com.galleren.meeting.app.interfaces;

/** 下载进度侦听器
 * @see ISocketOperator#downloadFile(String, IDownloadProgressListener, IDownloadedListener, String)
 * @see IAppManager#downloadFile(String, IDownloadProgressListener, IDownloadedListener, String)
 *  */
public interface IDownloadProgressListener {

	/**
	 * 进行中
	 * @param progress
	 * 			 下载进度
	 * @param length
	 * 			 数据流的总长度
	 */
	void onProgress(int progress, int length);
}
