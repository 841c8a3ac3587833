/*
 * Holds the combined result of selecting all contacts: a map of per-key selections, one selection
 * for mobile contacts, a count and a display text.
 */
package com.galleren.meeting.app.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择所有联系人
 *
 */
public class SelectAllMemberVo implements Serializable{
	
	
	private static final long serialVersionUID = 4L;
	
	/**
	 * Both defaults are non-null, so their getters can be used right away; count is set separately
	 * and is not computed from these.
	 */
	private Map<Integer,SelectMemberVo> selectMemberVoMap = new HashMap<Integer,SelectMemberVo>();
	
	private SelectMemberVo moblieSelectMember = new SelectMemberVo();
	
	private int count;
	
	private String text;

	public Map<Integer, SelectMemberVo> getSelectMemberVoMap() {
		return selectMemberVoMap;
	}

	public void setSelectMemberVoMap(Map<Integer, SelectMemberVo> selectMemberVoMap) {
		this.selectMemberVoMap = selectMemberVoMap;
	}

	public SelectMemberVo getMoblieSelectMember() {
		return moblieSelectMember;
	}

	public void setMoblieSelectMember(SelectMemberVo moblieSelectMember) {
		this.moblieSelectMember = moblieSelectMember;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
