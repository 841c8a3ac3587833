/*
 * Holds one user's recorded answer to a question subject. parseJson fills it from a JSON object,
 * and toString prints it.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultAnswerVo {
	/**
	 * The id fields are boxed Integers and stay null until parseJson or a setter fills them.
	 */
	private Integer id;//-- 记录ID
	private Integer subjectId;//-- 题目ID
	private String phone;//-- 用户手机号
	private Integer questionId;//-- 问题ID
	private String markingContent;
	private String blankContent;

	/**
	 * All six keys are required. A missing or non-numeric id, questionId or subjectId throws
	 * JSONException and leaves the fields read before it set. The ints read by getInt are
	 * autoboxed into the Integer fields.
	 */
	public ResultAnswerVo parseJson(JSONObject obj)throws JSONException {
		id = obj.getInt("id");
		questionId = obj.getInt("questionId");
		subjectId = obj.getInt("subjectId");
		phone = obj.getString("phone");
		markingContent = obj.getString("markingContent");
		blankContent = obj.getString("blankContent");
		return this;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getQuestionId() {
		return questionId;
	}

	public void setQuestionId(Integer questionId) {
		this.questionId = questionId;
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

	@Override
	public String toString() {
		// Prints every field, including phone, so any log of toString carries the user's phone
		// number.
		return "ResultAnswerVo [id=" + id + ", questionId=" + questionId
				+ ", subjectId=" + subjectId + ", phone=" + phone
				+ ", markingContent=" + markingContent + ", blankContent="
				+ blankContent + "]";
	}
	
}
