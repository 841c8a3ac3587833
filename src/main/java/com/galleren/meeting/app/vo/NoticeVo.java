/*
 * Holds one meeting notice parsed from JSON, plus a read flag that parseJson leaves untouched.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 会议通知
 */
public class NoticeVo {
	private int id;
	private int meetingId;
	private String content;
	private String createTime;
	private int createUserId;
	/** 0 未读 */
	private int isReaded;

	public NoticeVo parseJson(JSONObject obj) {
		id = obj.optInt("id");
		meetingId = obj.optInt("meetingId");
		content = obj.optString("content");
		createTime = obj.optString("createTime");
		// A missing creator id gives 0.
		createUserId = obj.optInt("createUserId");
		// isReaded is not read from the JSON, so a freshly parsed notice stays 0, unread, until
		// setIsReaded is called.
		return this;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}
}
