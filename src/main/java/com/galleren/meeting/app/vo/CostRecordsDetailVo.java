/*
 * Plain holder for one billing detail line: number, fee, and start and end times. All are kept as
 * strings exactly as set, with no parsing, arithmetic or checks.
 */
package com.galleren.meeting.app.vo;

/**
 * 消费明细
 */
public class CostRecordsDetailVo {
	private String phoneNum;
	private String costFee;
	private String startTime;
	private String endTime;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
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
}
