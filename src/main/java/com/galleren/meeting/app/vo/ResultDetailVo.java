/*
 * One row of vote or questionnaire statistics: a title, an int type and a list of
 * ResultDetailItemVo entries, all set through setters, with no JSON parsing here.
 */
package com.galleren.meeting.app.vo;

import java.util.List;

/**
 * 投票 / 问卷统计的一题
 */
public class ResultDetailVo {
	private String title;
	private int type;
	private List<ResultDetailItemVo> itemList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<ResultDetailItemVo> getItemList() {
		return itemList;
	}

	public void setItemList(List<ResultDetailItemVo> itemList) {
		this.itemList = itemList;
	}
}
