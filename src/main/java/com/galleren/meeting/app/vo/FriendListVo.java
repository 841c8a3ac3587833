/*
 * Holds one frequent contact parsed from a JSON object. parseJson copies each key of the same name
 * and returns the same instance. Every field except the head image name can also be changed
 * through setters afterwards.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 常用联系人
 */
public class FriendListVo {
	private int id;
	/** 所属用户手机号 */
	private String phone;
	private String friendPhone;
	private String realname;
	private String gender;
	private String email;
	private String createTime;
	/** 头像存储名，本地表不保存 */
	private String headimgStoreFileName;

	public FriendListVo parseJson(JSONObject obj) {
		// A missing or non-numeric id becomes 0.
		id = obj.optInt("id");
		phone = obj.optString("phone");
		friendPhone = obj.optString("friendPhone");
		realname = obj.optString("realname");
		gender = obj.optString("gender");
		email = obj.optString("email");
		createTime = obj.optString("createTime");
		headimgStoreFileName = obj.optString("headimgStoreFileName");
		return this;
	}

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

	public String getFriendPhone() {
		return friendPhone;
	}

	public void setFriendPhone(String friendPhone) {
		this.friendPhone = friendPhone;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Only parseJson sets this value and there is no setter, so a contact built by setters alone
	 * returns null here.
	 */
	public String getHeadimgStoreFileName() {
		return headimgStoreFileName;
	}
}
