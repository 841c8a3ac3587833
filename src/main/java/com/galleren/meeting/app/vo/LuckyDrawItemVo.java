/*
 * Holds one prize of a lucky draw, tied to its draw by luckyDrawId. parseJson fills every field
 * from keys of the same names and returns itself. Setters allow changes afterwards.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 奖项
 */
public class LuckyDrawItemVo {
	private int id;
	private int luckyDrawId;
	private String name;
	private String description;
	/** 奖项等级 */
	private String level;
	/** 奖品数量 */
	private int number;
	/**
	 * The status code is stored as received; its values are not interpreted here.
	 */
	private int status;

	public LuckyDrawItemVo parseJson(JSONObject obj) {
		id = obj.optInt("id");
		luckyDrawId = obj.optInt("luckyDrawId");
		name = obj.optString("name");
		description = obj.optString("description");
		level = obj.optString("level");
		// Missing numeric keys give 0, so an absent count reads as zero prizes.
		number = obj.optInt("number");
		status = obj.optInt("status");
		return this;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLuckyDrawId() {
		return luckyDrawId;
	}

	public void setLuckyDrawId(int luckyDrawId) {
		this.luckyDrawId = luckyDrawId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
