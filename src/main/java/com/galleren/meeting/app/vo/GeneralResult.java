package com.galleren.meeting.app.vo;

import com.galleren.meeting.app.util.LogUtils;

import org.json.JSONObject;

public class GeneralResult {
	private int result;
	private String reason;
	private Object entity;

	public GeneralResult() {
	}

	public GeneralResult(int result, String reason) {
		super();
		this.result = result;
		this.reason = reason;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

	/**
	 * Any parse error is logged and swallowed, and this object is still returned. When "result"
	 * could not be read, result becomes -2 so the call does not count as a success; a missing
	 * "reason" alone keeps the previous reason.
	 */
	public GeneralResult parseJson(String json) {
		try {
			result = -2;
			JSONObject object = new JSONObject(json);
			result = object.getInt("result");
			reason = object.getString("reason");
		}
		catch (Exception e) {
			LogUtils.e("GeneralResult parse json error", e);
		}
		return this;
	}
	
	/**
	 * Success means result 0. A new instance, which has parsed nothing yet, also reports success.
	 */
	public boolean isSuccess() {
		return result == 0;
	}
}
