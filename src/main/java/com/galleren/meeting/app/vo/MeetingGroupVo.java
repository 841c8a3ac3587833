/*
 * Holds a meeting group's id and name, read from JSON by parseJson and read-only afterwards; a
 * missing id becomes 0.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 会议分组
 */
public class MeetingGroupVo {
	private int groupId;
	private String groupName;

	public MeetingGroupVo parseJson(JSONObject obj) {
		groupId = obj.optInt("groupId");
		groupName = obj.optString("groupName");
		return this;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getGroupId() {
		return groupId;
	}
}
