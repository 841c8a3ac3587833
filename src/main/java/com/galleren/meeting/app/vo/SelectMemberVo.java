/*
 * Records which members a user picked for a meeting, as meeting members keyed by string, as mobile
 * contacts keyed by string, or as nested SelectMemberVo entries keyed by integer, so one selection
 * can contain others. The three maps start null and must be set before use, while ids starts as an
 * empty list.
 */
package com.galleren.meeting.app.vo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectMemberVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 会议Id
	 */
	private int meetingId;
	/**
	 * 用户是否全选
	 */
	private boolean isAllSelect;
	/**
	 * 选择成员的数量
	 */
	private int memberCount;
	/**
	 * 选择的成员
	 */
	private Map<String, MeetingMemberVo> selectMemberMap;
	/**
	 * 选择的成员
	 */
	private Map<String, MobileContactVo> selectMobileMemberMap;
	
	/**
	 * 选择的成员
	 */
	private Map<Integer,SelectMemberVo> selectMemberVoMap;
	
	/**
	 * A new list for each instance; setIds may replace it, including with null.
	 */
	private List<Integer> ids = new LinkedList<Integer>();
	
	private String text;
	
	public int getMeetingId() {
		return meetingId;
	}

	public List<Integer> getIds() {
		return ids;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	/**
	 * The field is named isAllSelect, so the bean property is allSelect, read here and written
	 * through setAllSelect.
	 */
	public boolean isAllSelect() {
		return isAllSelect;
	}

	public void setAllSelect(boolean isAllSelect) {
		this.isAllSelect = isAllSelect;
	}

	public Map<String, MeetingMemberVo> getSelectMemberMap() {
		return selectMemberMap;
	}

	public void setSelectMemberMap(Map<String, MeetingMemberVo> selectMemberMap) {
		this.selectMemberMap = selectMemberMap;
	}

	/**
	 * Stored as given; it is not kept in step with the maps.
	 */
	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public Map<String, MobileContactVo> getSelectMobileMemberMap() {
		return selectMobileMemberMap;
	}

	public void setSelectMobileMemberMap(Map<String, MobileContactVo> selectMobileMemberMap) {
		this.selectMobileMemberMap = selectMobileMemberMap;
	}

	public Map<Integer, SelectMemberVo> getSelectMemberVoMap() {
		return selectMemberVoMap;
	}

	public void setSelectMemberVoMap(Map<Integer, SelectMemberVo> selectMemberVoMap) {
		this.selectMemberVoMap = selectMemberVoMap;
	}

	
	

}
