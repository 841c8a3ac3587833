package com.galleren.meeting.app.interfaces;

import java.io.File;

/** 完成下载侦听器
 * @see ISocketOperator#downloadFile(String, IDownloadProgressListener, IDownloadedListener, String)
 * @see IAppManager#downloadFile(String, IDownloadProgressListener, IDownloadedListener, String)
 *  */
public interface IDownloadedListener {
	/**
	 * Receives the finished File; progress goes to IDownloadProgressListener instead.
	 */
	void onReady(File result);
}
