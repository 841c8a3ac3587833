/*
 * Carries four VoIP sub-account values read from one server JSON object. parseJson is the only way
 * to set them, and each missing key is read as the empty string.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 登录后返回的网络电话子账号
 */
public class VoipSubAccountVo {
	private String subAccountSid;
	private String subToken;
	private String voipAccount;
	private String voipPwd;

	public VoipSubAccountVo parseJson(JSONObject obj) {
		subAccountSid = obj.optString("subAccountSid");
		subToken = obj.optString("subToken");
		voipAccount = obj.optString("voipAccount");
		voipPwd = obj.optString("voipPwd");
		return this;
	}

	public String getSubAccountSid() {
		return subAccountSid;
	}

	public String getSubToken() {
		return subToken;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public String getVoipPwd() {
		return voipPwd;
	}
}
