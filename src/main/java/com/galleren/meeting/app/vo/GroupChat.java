/*
 * Groups the two shapes of a group chat message. TableRowVo is a mutable local table row filled by
 * setters; ReceiveVo is a read-only message parsed from the server's JSON. PrivateChat.TableRowVo
 * extends TableRowVo, so any field added here also appears on private chat rows.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 群聊消息
 */
public class GroupChat {

	/**
	 * 本地 chat_group 表的一行。success：0 失败，1 成功，2 发送中
	 */
	public static class TableRowVo {
		private int id;
		private int webId;
		private int type;
		private int groupId;
		private int meetingId;
		/**
		 * Starts at 0 until set, which under the codes above reads as failed.
		 */
		private int success;
		private String phone;
		private String realname;
		/**
		 * The send time is held as text; nothing here parses or orders it.
		 */
		private String sendTime;
		private String content;

		public void setId(int id) {
			this.id = id;
		}

		public void setWebId(int webId) {
			this.webId = webId;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}

		public int getMeetingId() {
			return meetingId;
		}

		public void setMeetingId(int meetingId) {
			this.meetingId = meetingId;
		}

		public int getSuccess() {
			return success;
		}

		public void setSuccess(int success) {
			this.success = success;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getSendTime() {
			return sendTime;
		}

		public void setSendTime(String sendTime) {
			this.sendTime = sendTime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	/**
	 * 服务器同步下来的群聊消息，id 为服务器上的消息id
	 */
	public static class ReceiveVo {
		private int id;
		private int type;
		private String content;
		private String phone;
		private String realname;
		private int groupId;
		private int meetingId;
		private String sendTime;

		/**
		 * Missing numeric keys give 0, and missing string keys give optString's default. A partial
		 * message therefore parses without an exception.
		 */
		public ReceiveVo parseJson(JSONObject obj) {
			id = obj.optInt("id");
			type = obj.optInt("type");
			content = obj.optString("content");
			phone = obj.optString("phone");
			realname = obj.optString("realname");
			groupId = obj.optInt("groupId");
			meetingId = obj.optInt("meetingId");
			sendTime = obj.optString("sendTime");
			return this;
		}

		public int getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		public String getPhone() {
			return phone;
		}

		public String getRealname() {
			return realname;
		}

		public int getGroupId() {
			return groupId;
		}

		public int getMeetingId() {
			return meetingId;
		}

		public String getSendTime() {
			return sendTime;
		}
	}
}
