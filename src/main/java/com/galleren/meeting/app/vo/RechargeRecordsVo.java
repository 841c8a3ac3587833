/*
 * Serializable plain record of one account recharge, with money, date, status and bonus fee kept
 * as strings exactly as set. It does no parsing or formatting.
 */
package com.galleren.meeting.app.vo;

import java.io.Serializable;

public class RechargeRecordsVo implements Serializable{
	/**
	 * Fixed at 1L, so Java serialization accepts older streams after compatible field changes;
	 * change it only when old serialized data must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String rechargeMoney;
	private String rechargeDate;
	private String payType;
	/**
	 * Starts false; with accessors isShow and setShow, bean tools see a property named show.
	 */
	private boolean isShow;
	private String rechargeOrderNum;
	private String rechargePhone;
	private String rechargeStatus;
	private String bonusFee;
	/**
	 * Stored as given with no range check; nothing here ties it to rechargeDate.
	 */
	private int month;
	
	public String getRechargeMoney() {
		return rechargeMoney;
	}
	public void setRechargeMoney(String rechargeMoney) {
		this.rechargeMoney = rechargeMoney;
	}
	public String getRechargeDate() {
		return rechargeDate;
	}
	public void setRechargeDate(String rechargeDate) {
		this.rechargeDate = rechargeDate;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	 
	public String getRechargeOrderNum() {
		return rechargeOrderNum;
	}
	public void setRechargeOrderNum(String rechargeOrderNum) {
		this.rechargeOrderNum = rechargeOrderNum;
	}
	public String getRechargePhone() {
		return rechargePhone;
	}
	public void setRechargePhone(String rechargePhone) {
		this.rechargePhone = rechargePhone;
	}
	public String getRechargeStatus() {
		return rechargeStatus;
	}
	public void setRechargeStatus(String rechargeStatus) {
		this.rechargeStatus = rechargeStatus;
	}
	public String getBonusFee() {
		return bonusFee;
	}
	public void setBonusFee(String bonusFee) {
		this.bonusFee = bonusFee;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	
}
