/*
 * Holds a user's profile and fills it from JSON in two ways. The instance parseJson reads eight
 * keys into this object and returns it for chaining; the static one parses a string, requires
 * phone, realname and email, and treats the other five as optional.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVo {
	private String phone;
	/**
	 * 真实姓名
	 */
	private String realname;
	
	/**
	 * 头像文件名
	 */
	private String portraitFileName;
	
	/**
	 * 头像文件存储名
	 */
	private String portraitFileStoreName;
	
	private String email;
	
	/**
	 * 修改时间
	 */
	private String updateTime;
	
	/**
	 * 子账号id
	 */
	private String subAccountId;
	/**
	 * 网络电话账号
	 */
	private String voipAccount;
	
	/**
	 * Each key goes through getString, which throws JSONException if it is absent, so this variant
	 * needs all eight keys; fields set before the failing key stay changed on this object.
	 */
	public UserVo parseJson(JSONObject json) throws JSONException{
		this.setPhone(json.getString("phone"));
		this.setRealname(json.getString("realname"));
		this.setPortraitFileName(json.getString("portraitFileName"));
		this.setPortraitFileStoreName(json.getString("portraitFileStoreName"));
		this.setEmail(json.getString("email"));
		this.setUpdateTime(json.getString("updateTime"));
		this.setSubAccountId(json.getString("subAccountId"));
		this.setVoipAccount(json.getString("voipAccount"));
		return this;
	}
	

	/**
	 * Throws JSONException if the text is not a JSON object or if phone, realname or email is
	 * missing.
	 */
	public static UserVo parseJson(String jsonStr) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonStr);
		
		// A fresh object is returned on each call, unlike the instance parseJson, which overwrites
		// the caller's object.
		UserVo user = new UserVo();
		user.setPhone(jsonObj.getString("phone"));
		user.setRealname(jsonObj.getString("realname"));
		user.setEmail(jsonObj.getString("email"));
		// The remaining keys are optional: each missing one stays null, and the others are still read.
		try {
			// With a null default, optString gives null rather than "" for a missing key, so
			// callers can tell an absent value from an empty one.
			user.setUpdateTime(jsonObj.optString("updateTime", null));
			user.setSubAccountId(jsonObj.optString("subAccountId", null));
			user.setVoipAccount(jsonObj.optString("voipAccount", null));
			user.setPortraitFileName(jsonObj.optString("portraitFileName", null));
			user.setPortraitFileStoreName(jsonObj.optString("portraitFileStoreName", null));
		}catch (Exception e) {
			
		}
		return user;
	}


	public String getPhone() {
		return phone;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}


	public String getVoipAccount() {
		return voipAccount;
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


	public String getPortraitFileName() {
		return portraitFileName;
	}


	public void setPortraitFileName(String portraitFileName) {
		this.portraitFileName = portraitFileName;
	}


	public String getPortraitFileStoreName() {
		return portraitFileStoreName;
	}


	public void setPortraitFileStoreName(String portraitFileStoreName) {
		this.portraitFileStoreName = portraitFileStoreName;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getUpdateTime() {
		return updateTime;
	}


	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}


	public String getSubAccountId() {
		return subAccountId;
	}


	public void setSubAccountId(String subAccountId) {
		this.subAccountId = subAccountId;
	}


	/**
	 * Includes every field, and a null one prints as "null".
	 */
	@Override
	public String toString() {
		return "UserVo [phone=" + phone + ", realname=" + realname
				+ ", portraitFileName=" + portraitFileName
				+ ", portraitFileStoreName=" + portraitFileStoreName
				+ ", email=" + email + ", updateTime=" + updateTime
				+ ", subAccountId=" + subAccountId + ", voipAccount="
				+ voipAccount + "]";
	}
	
}
