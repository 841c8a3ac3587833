/*
 * Holds one chat message as plain mutable fields, with no parsing of its own. Callers fill it
 * through one of four argument constructors or through the setters, and each constructor fills a
 * different subset of the fields.
 */
package com.galleren.meeting.app.vo;

public class ChartVo {
	private int id;
	private int conversationId;
	private String name;// 发送消息的人的姓名
	private String nickname;// 发送消息的个人昵称
	private String date;
	private String text;
	private String time;
	/**
	 * Starts at 1 only for the no-argument constructor; every other constructor overwrites it with
	 * its send argument.
	 */
	private int send = 1;

	public ChartVo() {
	}

	/**
	 * Only this constructor sets id, and only the last one sets nickname; no constructor sets
	 * conversationId, so it stays 0 until setConversationId is called.
	 */
	public ChartVo(int id, String name, String date, String text, String time,
			int send) {
		super();
		this.id = id;
		this.name = name;
		this.date = date;
		this.text = text;
		this.send = send;
		this.time = time;
	}

	/**
	 * Leaves id at 0 and time and nickname at null.
	 */
	public ChartVo(String name, String date, String text, int send) {
		this.name = name;
		this.date = date;
		this.text = text;
		this.send = send;
	}

	public ChartVo(String name, String date, String text, String time, int send) {
		super();
		this.name = name;
		this.date = date;
		this.text = text;
		this.send = send;
		this.time = time;
	}

	public ChartVo(String name, String nickname, String date, String text,
			String time, int send) {
		super();
		this.name = name;
		this.nickname = nickname;
		this.date = date;
		this.text = text;
		this.send = send;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the stored int send value, not a boolean, so callers compare it as a number.
	 */
	public int isSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public int getConversationId() {
		return conversationId;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}
}
