/*
 * Plain holder for one questionnaire question, filled from JSON by parseJson or field by field
 * through setters. QuestionnaireVo creates these and may overwrite questionId afterwards.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 问卷题目。type：0 单选，1 多选，2 填空；markingContent 为以"|"分隔的选项
 */
public class SubjectVo {
	private Integer id;
	/** 所属问卷id */
	private int questionId;
	private String title;
	private int type;
	private String marking;
	private String markingContent;
	private String blankContent;

	/**
	 * Each missing key falls back to 0 or the empty string, so this method never leaves id null
	 * even though it is an Integer. A question with no "questionId" key reads as 0 until its
	 * parent questionnaire replaces it.
	 */
	public SubjectVo parseJson(JSONObject obj) {
		id = obj.optInt("id");
		questionId = obj.optInt("questionId");
		title = obj.optString("title");
		type = obj.optInt("type");
		marking = obj.optString("marking");
		markingContent = obj.optString("markingContent");
		blankContent = obj.optString("blankContent");
		return this;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMarking() {
		return marking;
	}

	public void setMarking(String marking) {
		this.marking = marking;
	}

	public String getMarkingContent() {
		return markingContent;
	}

	public void setMarkingContent(String markingContent) {
		this.markingContent = markingContent;
	}

	public String getBlankContent() {
		return blankContent;
	}

	public void setBlankContent(String blankContent) {
		this.blankContent = blankContent;
	}
}
