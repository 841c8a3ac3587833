/*
 * Builds a meeting seat plan from a JSON object: parse copies the room, address, topic,
 * description, image names and row and seat numbers, then turns each entry of the "items" array
 * into an Item holding one member's seat. The string getters turn null into "", so display code
 * can use them without null checks, while getPhone, getMemberId and getItems return what is
 * stored.
 */
package com.galleren.meeting.app.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatArrangementVo {
	/**
	 * 会议室
	 */
	private String conferenceRoom;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 会议主题
	 */
	private String topics;
	/**
	 * 会议描述
	 */
	private String description;
	/**
	 * 图片地址
	 */
	private String seatImgFileName;
	/**
	 * 图片地址（实际）
	 */
	private String seatImgStoreFileName;
	/**
	 * 行号
	 */
	private String rowNumber;
	/**
	 * 列号
	 */
	private String seatNumber;
	/**
	 * 座位名单
	 */
	private List<Item> items = new ArrayList<Item>();
	
	/**
	 * Every key is read with getString, which throws JSONException when the key is absent, so one
	 * missing field rejects the whole object and no partial result is returned.
	 */
	public static SeatArrangementVo parse(JSONObject json) throws JSONException{
		SeatArrangementVo vo = new SeatArrangementVo();
		vo.setConferenceRoom(json.getString("conferenceRoom"));
		vo.setAddress(json.getString("address"));
		vo.setDescription(json.getString("description"));
		vo.setRowNumber(json.getString("rowNumber"));
		vo.setSeatImgFileName(json.getString("seatImgFileName"));
		vo.setSeatImgStoreFileName(json.getString("seatImgStoreFileName"));
		vo.setSeatNumber(json.getString("seatNumber"));
		vo.setTopics(json.getString("topics"));
		// Items are added to the list the new object was created with, so it starts empty; an
		// empty array gives an empty list, and a missing "items" key throws.
		JSONArray itemArr = json.getJSONArray("items");
		for(int i=0;i<itemArr.length();i++){
			// Array order is kept; a bad element stops parsing with the exception from Item.parse.
			vo.getItems().add(Item.parse(itemArr.getJSONObject(i)));
		}
		return vo;
	}
	
	/**
	 * 座位明细
	 *
	 */
	public static class Item{
		/**
		 * A boxed Integer, so it is null until set; parse fills it with getInt, which throws if
		 * "memberId" is missing or not numeric.
		 */
		private Integer memberId;
		/**
		 * 电话号码
		 */
		private String phone;
		/**
		 * 真实名字
		 */
		private String realname;
		/**
		 * 行号
		 */
		private String rowNumber;
		/**
		 * 座位号
		 */
		private String seatNumber;
		
		public static Item parse(JSONObject json) throws JSONException{
			Item i = new Item();
			i.setMemberId(json.getInt("memberId"));
			i.setPhone(json.getString("phone"));
			i.setRealname(json.getString("realname"));
			i.setRowNumber(json.getString("rowNumber"));
			i.setSeatNumber(json.getString("seatNumber"));
			return i;
		}

		/**
		 * Unlike the other getters here, this returns the stored value even when it is null, not
		 * "".
		 */
		public String getPhone() {
			return phone;
		}

		public String getRealname() {
			return realname==null?"":realname;
		}

		public String getRowNumber() {
			return rowNumber==null?"":rowNumber;
		}

		public String getSeatNumber() {
			return seatNumber==null?"":seatNumber;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public Integer getMemberId() {
			return memberId;
		}

		public void setMemberId(Integer memberId) {
			this.memberId = memberId;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public void setRowNumber(String rowNumber) {
			this.rowNumber = rowNumber;
		}

		public void setSeatNumber(String seatNumber) {
			this.seatNumber = seatNumber;
		}
	}

	public String getConferenceRoom() {
		return conferenceRoom==null?"":conferenceRoom;
	}

	public String getAddress() {
		return address==null?"":address;
	}

	public String getTopics() {
		return topics==null?"":topics;
	}

	public String getDescription() {
		return description==null?"":description;
	}

	public String getSeatImgFileName() {
		return seatImgFileName==null?"":seatImgFileName;
	}

	public String getSeatImgStoreFileName() {
		return seatImgStoreFileName==null?"":seatImgStoreFileName;
	}

	public String getRowNumber() {
		return rowNumber==null?"":rowNumber;
	}

	public String getSeatNumber() {
		return seatNumber==null?"":seatNumber;
	}

	/**
	 * Returns the live list, so adding to it changes this object; after setItems(null) it returns
	 * null.
	 */
	public List<Item> getItems() {
		return items;
	}

	public void setConferenceRoom(String conferenceRoom) {
		this.conferenceRoom = conferenceRoom;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTopics(String topics) {
		this.topics = topics;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSeatImgFileName(String seatImgFileName) {
		this.seatImgFileName = seatImgFileName;
	}

	public void setSeatImgStoreFileName(String seatImgStoreFileName) {
		this.seatImgStoreFileName = seatImgStoreFileName;
	}

	public void setRowNumber(String rowNumber) {
		this.rowNumber = rowNumber;
	}

	public void setSeatNumber(String seatNumber) {
		this.seatNumber = seatNumber;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
