/*
 * Holds one member of a meeting, parsed from JSON by parseJson and editable through setters. It is
 * Serializable with a fixed version id, so instances can be written out and read back while the
 * fields stay compatible.
 */
package com.galleren.meeting.app.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 会议成员，meetingId 为会议的 webId
 */
public class MeetingMemberVo implements Serializable {

	/**
	 * Fixed rather than computed from the class shape, so adding a method does not break reading
	 * older serialized members. Change it only when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int meetingId;
	private int groupId;
	private String realname;
	private String phone;
	private String gender;
	private String position;
	private String orgName;
	/** 排序，本地表按整数保存，默认 99999 */
	private String orderIndex;
	private int isShowName;
	private int isShowPhone;

	public MeetingMemberVo parseJson(JSONObject obj) {
		id = obj.optInt("id");
		meetingId = obj.optInt("meetingId");
		groupId = obj.optInt("groupId");
		realname = obj.optString("realname");
		phone = obj.optString("phone");
		gender = obj.optString("gender");
		position = obj.optString("position");
		orgName = obj.optString("orgName");
		// E.g. a member object without orderIndex gets the text 99999. The value stays a string
		// here even though it holds a number.
		orderIndex = obj.optString("orderIndex", "99999");
		// The show flags are ints, and a missing key gives 0.
		isShowName = obj.optInt("isShowName");
		isShowPhone = obj.optInt("isShowPhone");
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

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(String orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getIsShowName() {
		return isShowName;
	}

	public void setIsShowName(int isShowName) {
		this.isShowName = isShowName;
	}

	public int getIsShowPhone() {
		return isShowPhone;
	}

	public void setIsShowPhone(int isShowPhone) {
		this.isShowPhone = isShowPhone;
	}
}
