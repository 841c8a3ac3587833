package com.galleren.meeting.app.interfaces;

import com.galleren.meeting.app.vo.GeneralResult;

import java.io.InputStream;

/**
 * socket 接口
 * @see IAppManager
 */
public interface ISocketOperator {

	/**
	 *
	 * @param url
	 * @param pl 下载进度侦听器
	 * @param dl 完成下载侦听器
	 * @param fileName
	 */
	void downloadFile(String url,IDownloadProgressListener pl,IDownloadedListener dl,String fileName);

	/**
	 * @param lat 纬度
	 * @param lon 经度
	 */
	void queryCityByLatLng(String lat,String lon,IResponseListener sl);

	/**
	 * 按关键字查询城市
	 *
	 * @param ssl 回调
	 */
	void queryCityByKeyword(String keyword, IResponseListener ssl);

	/**
	 * @param url
	 */
	GeneralResult sendHttpRequest(String url);

	/**
	 * 上传图片
	 * @param stream
	 * @param pl 上传进度侦听器
	 * @param url
	 * @return
	 */
	GeneralResult uploadFile(InputStream stream, IUploadProgressListener pl, String url);

}
