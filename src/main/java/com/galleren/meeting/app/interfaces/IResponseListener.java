package com.galleren.meeting.app.interfaces;

import com.galleren.meeting.app.vo.GeneralResult;

/**
 * 响应信息侦听器
 * @see ISocketOperator#sendHttpRequest(String)
 */
public interface IResponseListener {
	/**
	 * 已收到响应结果
	 * @param result
	 */
	void onResponse(GeneralResult result);
}
