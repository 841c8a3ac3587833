/*
 * Holds one meal table of a meeting: the meal details, the table, a seat-card image and the
 * members seated there. Callers construct it with a meeting id, which parseJson never reads or
 * changes. parseJson then fills the other fields from one JSON object, parsing each element of the
 * "members" array into a nested MealMemberVo. The two seat-image getters turn the literal text
 * "null" into an empty string.
 */
package com.galleren.meeting.app.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealVo {

	/** id */
	private int id;
	/** 桌号id */
	private int tableId;
	/** 餐时 */
	private String mealTime;
	/** 餐标 */
	private String mealType;
	/** 地址 */
	private String address;
	/** 备注 */
	private String mealRemark;
	/** 菜单 */
	private String mealMenu;
	/** 桌号 */
	private String tableNumber;
	/** 会议id */
	private int meetingId;
	/** 桌牌图片名称 */
	private String seatImgFileName;
	/** 桌牌图片保存名称 */
	private String seatImgFileStoreName;
	
	/** 成员信息 */
	private List<MealMemberVo> members = new ArrayList<MealMemberVo>();
	
	/**
	 * Private, so outside code must supply a meeting id through MealVo(int).
	 */
	private MealVo() {
	}
	
	public MealVo(int meetingId) {
		this.meetingId = meetingId;
	}

	/**
	 * Reads ten scalar keys and then the members array. Any missing key throws JSONException
	 * partway through, leaving the earlier fields set. meetingId keeps the value given to the
	 * constructor. Members are appended, so reusing an instance accumulates them.
	 */
	public MealVo parseJson(JSONObject obj) throws JSONException {
		id = obj.getInt("id");
		tableId = obj.getInt("tableId");
		address = obj.getString("address");
		mealMenu = obj.getString("mealMenu");
		mealRemark = obj.getString("mealRemark");
		mealTime = obj.getString("mealTime");
		tableNumber = obj.getString("tableNumber");
		mealType = obj.getString("mealType");
		seatImgFileName = obj.getString("seatImgFileName");
		seatImgFileStoreName = obj.getString("seatImgFileStoreName");
		JSONArray array = obj.getJSONArray("members");
		for (int i = 0; i < array.length(); i++) {
			members.add(new MealMemberVo().parseJson(array.getJSONObject(i)));
		}
		return this;
	}

	public int getId() {
		return id;
	}

	public String getMealTime() {
		return mealTime;
	}
	
	public String getMealType() {
		return mealType;
	}

	public void setMealType(String mealType) {
		this.mealType = mealType;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public void setMealTime(String mealTime) {
		this.mealTime = mealTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMealRemark() {
		return mealRemark;
	}

	public void setMealRemark(String mealRemark) {
		this.mealRemark = mealRemark;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMealMenu() {
		return mealMenu;
	}

	public void setMealMenu(String mealMenu) {
		this.mealMenu = mealMenu;
	}

	public String getTableNumber() {
		return tableNumber;
	}

	public void setTableNumber(String tableNumber) {
		this.tableNumber = tableNumber;
	}

	public List<MealMemberVo> getMembers() {
		return members;
	}

	/**
	 * Accepts a raw List and stores the reference as is; later add calls and parseJson append into
	 * that same list.
	 */
	public void setMembers(List members) {
		this.members = members;
	}

	/**
	 * Appends to whatever list is current, including one passed to setMembers.
	 */
	public void add(MealMemberVo member) {
		this.members.add(member);
	}

	public String getSeatImgFileName() {
		// Only the exact text "null" becomes ""; a field that was never set still returns null.
		return "null".equals(seatImgFileName) ? "" : seatImgFileName;
	}

	public void setSeatImgFileName(String seatImgFileName) {
		this.seatImgFileName = seatImgFileName;
	}

	public String getSeatImgFileStoreName() {
		return "null".equals(seatImgFileStoreName) ? "" : seatImgFileStoreName;
	}

	public void setSeatImgFileStoreName(String seatImgFileStoreName) {
		this.seatImgFileStoreName = seatImgFileStoreName;
	}

	/**
	 * 餐时人员信息
	 */
	public static class MealMemberVo {
		/** id */
		private int id;
		/** 手机号 */
		private String phone;
		/** 姓名 */
		private String realname;

		/**
		 * The member id comes from the key "memberId", not "id"; phone and realname are also
		 * required, or JSONException is thrown.
		 */
		public MealMemberVo parseJson(JSONObject obj) throws JSONException {
			id = obj.getInt("memberId");
			phone = obj.getString("phone");
			realname = obj.getString("realname");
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

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

	}
}
