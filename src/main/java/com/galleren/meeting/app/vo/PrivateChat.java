/*
 * Groups the two shapes of a private chat message. TableRowVo is a local row that inherits every
 * group row field and adds the other party's phone. ReceiveVo is a read-only message parsed from
 * server JSON.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 私聊消息
 */
public class PrivateChat {

	/**
	 * 本地 chat_private 表的一行；聊天界面与群聊共用 ChartListAdapter，故继承群聊的行
	 */
	public static class TableRowVo extends GroupChat.TableRowVo {
		private String targetPhone;

		/**
		 * Only a setter is declared here. The value lives in this subclass, apart from the
		 * inherited group row fields.
		 */
		public void setTargetPhone(String targetPhone) {
			this.targetPhone = targetPhone;
		}
	}

	/**
	 * 服务器同步下来的私聊消息，id 为服务器上的消息id
	 */
	public static class ReceiveVo {
		private int id;
		private int type;
		private String content;
		private String phone;
		private String realname;
		/**
		 * A private message carries the target phone in place of group and meeting ids; missing
		 * keys give optString's default.
		 */
		private String targetPhone;
		private String sendTime;

		public ReceiveVo parseJson(JSONObject obj) {
			id = obj.optInt("id");
			type = obj.optInt("type");
			content = obj.optString("content");
			phone = obj.optString("phone");
			realname = obj.optString("realname");
			targetPhone = obj.optString("targetPhone");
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

		public String getTargetPhone() {
			return targetPhone;
		}

		public String getSendTime() {
			return sendTime;
		}
	}
}
