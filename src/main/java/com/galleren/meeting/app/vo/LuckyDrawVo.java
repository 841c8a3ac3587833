/*
 * Builds one lucky-draw activity from a JSON object. parseJson reads six scalar fields first, then
 * fills the items and records lists element by element, parsing each element with LuckyDrawItemVo
 * and LuckyDrawRecordVo. Both lists start empty and are appended to, not replaced.
 */
package com.galleren.meeting.app.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDrawVo {

	private int id;// -- 抽奖活动ID
	private int meetingId;// -- 会议ID
	private String startTime;// -- 开始时间
	private String endTime;// -- 结束时间
	private String description;// -- 活动描述
	/**
	 * Kept as an int; parseJson reads it with getInt, so a JSON true or false under this key
	 * throws JSONException.
	 */
	private int isRepeat;// -- 是否重复获奖
	private List<LuckyDrawItemVo> items = new ArrayList<LuckyDrawItemVo>();
	private List<LuckyDrawRecordVo> records = new ArrayList<LuckyDrawRecordVo>();

	/**
	 * Every key is required: a missing or mistyped key throws JSONException and leaves the fields
	 * read before it already set. Because items and records are appended to, parsing twice into
	 * one instance doubles the entries, so use a fresh instance for each object.
	 */
	public LuckyDrawVo parseJson(JSONObject obj) throws JSONException {
		id = obj.getInt("id");
		meetingId = obj.getInt("meetingId");
		startTime = obj.getString("startTime");
		endTime = obj.getString("endTime");
		description = obj.getString("description");
		isRepeat = obj.getInt("isRepeat");

		JSONArray array = obj.getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			items.add(new LuckyDrawItemVo().parseJson(array.getJSONObject(i)));
		}

		array = obj.getJSONArray("records");
		for (int i = 0; i < array.length(); i++) {
			records.add(new LuckyDrawRecordVo().parseJson(array.getJSONObject(i)));
		}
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsRepeat() {
		return isRepeat;
	}

	public List<LuckyDrawItemVo> getItems() {
		return items;
	}

	/**
	 * Replaces the list reference, so a later parseJson appends into the list passed here.
	 */
	public void setItems(List<LuckyDrawItemVo> items) {
		this.items = items;
	}

	public List<LuckyDrawRecordVo> getRecords() {
		return records;
	}

	public void setRecords(List<LuckyDrawRecordVo> records) {
		this.records = records;
	}

	public void setIsRepeat(int isRepeat) {
		this.isRepeat = isRepeat;
	}
	
}
