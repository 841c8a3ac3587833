/*
 * Holds one room booking read from JSON, together with its occupants, whose entries are parsed by
 * MealVo.MealMemberVo.
 */
package com.galleren.meeting.app.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住宿信息，同一酒店的多个房间 id 相同
 */
public class HotelVo {
	private int id;
	/** 酒店名称 */
	private String hotel;
	private String address;
	private String roomNumber;
	/** 入住人员 */
	private List<MealVo.MealMemberVo> members = new ArrayList<MealVo.MealMemberVo>();

	public HotelVo parseJson(JSONObject obj) throws JSONException {
		id = obj.optInt("id");
		hotel = obj.optString("hotel");
		address = obj.optString("address");
		roomNumber = obj.optString("roomNumber");
		// A missing members array leaves the list empty. An element that is not an object makes
		// getJSONObject throw JSONException.
		JSONArray array = obj.optJSONArray("members");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Members are appended to the existing list, so parsing twice into one instance
				// lists them twice.
				members.add(new MealVo.MealMemberVo().parseJson(array.getJSONObject(i)));
			}
		}
		return this;
	}

	public int getId() {
		return id;
	}

	public String getHotel() {
		return hotel;
	}

	public String getAddress() {
		return address;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	/**
	 * Returns the live list, so a caller's changes show up in this object.
	 */
	public List<MealVo.MealMemberVo> getMembers() {
		return members;
	}
}
