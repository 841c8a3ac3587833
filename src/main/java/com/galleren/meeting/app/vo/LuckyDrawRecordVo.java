/*
 * Holds one lucky draw entry, tying a phone to a meeting, a draw and the prize item drawn.
 * parseJson fills it from keys of the same names and returns itself.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 抽奖记录
 */
public class LuckyDrawRecordVo {
	private int id;
	private int meetingId;
	private int luckyDrawId;
	/** 抽中的奖项id */
	private int itemId;
	private String phone;
	/** 1 中奖 */
	private int winner;

	public LuckyDrawRecordVo parseJson(JSONObject obj) {
		id = obj.optInt("id");
		meetingId = obj.optInt("meetingId");
		luckyDrawId = obj.optInt("luckyDrawId");
		itemId = obj.optInt("itemId");
		phone = obj.optString("phone");
		// A missing winner key gives 0, which is not the winning value 1.
		winner = obj.optInt("winner");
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

	public int getLuckyDrawId() {
		return luckyDrawId;
	}

	public void setLuckyDrawId(int luckyDrawId) {
		this.luckyDrawId = luckyDrawId;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getWinner() {
		return winner;
	}

	public void setWinner(int winner) {
		this.winner = winner;
	}
}
