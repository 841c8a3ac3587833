/*
 * Plain holder for one entry of the private chat list, filled by setters. It holds the latest
 * message's content, type and send time, the unread count, and the other party's phone, name and
 * user record.
 */
package com.galleren.meeting.app.vo;

/**
 * 私聊会话列表的一项：与某人最近的一条消息及未读数
 */
public class PrivateChatListVo {
	private int id;
	private int success;
	/** 1 图片，2 语音，其他为文字 */
	private int type;
	/**
	 * Stored as set; nothing here counts or bounds it, and it starts at 0.
	 */
	private int unreadCount;
	private String content;
	private String sendTime;
	/** 对方手机号 */
	private String targetPhone;
	private String realname;
	/**
	 * Null until setUser is called.
	 */
	private UserVo user;

	public void setId(int id) {
		this.id = id;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getTargetPhone() {
		return targetPhone;
	}

	public void setTargetPhone(String targetPhone) {
		this.targetPhone = targetPhone;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public UserVo getUser() {
		return user;
	}

	public void setUser(UserVo user) {
		this.user = user;
	}
}
