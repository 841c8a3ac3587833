/*
 * Names of the keys under which settings and sync state are stored; the values here are the keys,
 * not the settings. PASSWORD_DATE and VALIDATE are the flag keys that PassWordService and
 * ValidateService hand to CountdownService.
 */
package com.galleren.meeting.app.util;

/**
 * PrefHelper 的键（meeting_setting）
 */
public class Constants {
	/** 云通讯子账号 */
	public static final String Sub_Account = "sub_account";
	public static final String Sub_Token = "sub_token";
	public static final String VoIP_ID = "voip_id";
	public static final String VoIP_PWD = "voip_pwd";

	/** 动态密码倒计时中 */
	public static final String PASSWORD_DATE = "password_date";
	/** 验证码倒计时中 */
	public static final String VALIDATE = "validate";

	/** 已同步到的最大聊天id */
	public static final String CHAT_MAX_ID = "chat_max_id";
	public static final String IS_GET_CHAT_MAX_ID = "is_get_chat_max_id";
	public static final String IS_SYN_CONTACT = "is_syn_contact";

	/** 未读通知数 */
	public static final String NEW_NOTICE = "new_notice";

	public static final String GROUP_ID = "group_id";

	/** 当天日期与当天的电话会议序号 */
	public static final String DATE_VALUE = "date_value";
	/**
	 * INT_VALUE is read together with DATE_VALUE: the stored sequence number belongs to the date
	 * stored under that key.
	 */
	public static final String INT_VALUE = "int_value";
}
