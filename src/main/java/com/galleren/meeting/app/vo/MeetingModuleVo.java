/*
 * Holds one module entry of a meeting, parsed from JSON. Only the display name can change after
 * parsing; every other field is read-only.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 会议模块，moduleType 如 SHARED_MEMBER、CUSTOM；icon 为自定义模块的图标名
 */
public class MeetingModuleVo {
	private int id;
	private int meetingId;
	private int moduleId;
	private String moduleType;
	private String moduleName;
	/** 1 启用 */
	private int isEnabled;
	private String icon;

	public MeetingModuleVo parseJson(JSONObject obj) {
		id = obj.optInt("id");
		meetingId = obj.optInt("meetingId");
		moduleId = obj.optInt("moduleId");
		moduleType = obj.optString("moduleType");
		moduleName = obj.optString("moduleName");
		// A missing key gives 0, so the module then counts as not enabled.
		isEnabled = obj.optInt("isEnabled");
		icon = obj.optString("icon");
		return this;
	}

	public int getId() {
		return id;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public int getModuleId() {
		return moduleId;
	}

	public String getModuleType() {
		return moduleType;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public int getIsEnabled() {
		return isEnabled;
	}

	public String getIcon() {
		return icon;
	}
}
