/*
 * Plain holder for one call record, filled and read only through its setters and getters; it
 * parses nothing itself.
 */
package com.galleren.meeting.app.vo;

/**
 * 通话记录
 */
public class CallRecordVo {
	private int id;
	private String phone;
	private String realname;
	/** 0 拨出，1 接听，2 未接 */
	private int flag;
	/** 0 拨打电话 */
	private int type;
	/**
	 * Time and duration are kept as text exactly as set; no format is checked or converted here.
	 */
	private String time;
	private String duration;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
