/*
 * Holds one submitted vote answer decoded from JSON, with setters so that VoteVo can fill in
 * voteId when the entry omits it.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 投票结果，markingContent 如 "0|1|0"
 */
public class VoteResultVo {
	private int id;
	private int meetingId;
	/**
	 * Read from the entry itself. VoteVo overwrites it with its own id only when the entry has no
	 * voteId key.
	 */
	private int voteId;
	private String phone;
	private String markingContent;
	private int type;
	private String submitTime;

	/**
	 * Absent keys give 0 or the empty string. markingContent keeps the raw "|"-separated text as
	 * received, since nothing splits it here, and submitTime stays a string rather than a parsed
	 * date.
	 */
	public VoteResultVo parseJson(JSONObject obj) {
		id = obj.optInt("id");
		meetingId = obj.optInt("meetingId");
		voteId = obj.optInt("voteId");
		phone = obj.optString("phone");
		markingContent = obj.optString("markingContent");
		type = obj.optInt("type");
		submitTime = obj.optString("submitTime");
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

	public int getVoteId() {
		return voteId;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMarkingContent() {
		return markingContent;
	}

	public void setMarkingContent(String markingContent) {
		this.markingContent = markingContent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
}
