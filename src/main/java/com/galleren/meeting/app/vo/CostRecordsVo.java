/*
 * Plain mutable record of one meeting's cost entry, with fee and times kept as strings and no
 * parsing or validation.
 */
package com.galleren.meeting.app.vo;

public class CostRecordsVo {
	private String costFee;
	private String startTime;
	private String endTime;
	/**
	 * The field and its accessors keep the spelling meettingName, so any mapping by property name
	 * must use that spelling.
	 */
	private String  meettingName;
	private int meetingId;
	private int month;
	/**
	 * Starts false; with accessors isShow and setShow, bean tools see a property named show.
	 */
	private boolean isShow;
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public String getCostFee() {
		return costFee;
	}
	public void setCostFee(String costFee) {
		this.costFee = costFee;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getMeettingName() {
		return meettingName;
	}
	public void setMeettingName(String meettingName) {
		this.meettingName = meettingName;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getMeetingId() {
		return meetingId;
	}
	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}
	
	
}
