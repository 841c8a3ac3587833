/*
 * A plain holder for one choice in a result breakdown: its text, how many picked it, the total it
 * is counted against, and a ready-made percentage string.
 */
package com.galleren.meeting.app.vo;

public class ResultDetailItemVo{
	
	private String content;
	
	private int chooseCount;
	
	private int total;
	
	/**
	 * Stored as text and set on its own; nothing here derives it from chooseCount and total.
	 */
	private String choosePercent;
	
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getChooseCount() {
		return chooseCount;
	}

	public void setChooseCount(int chooseCount) {
		this.chooseCount = chooseCount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getChoosePercent() {
		return choosePercent;
	}

	public void setChoosePercent(String choosePercent) {
		this.choosePercent = choosePercent;
	}
	
}
