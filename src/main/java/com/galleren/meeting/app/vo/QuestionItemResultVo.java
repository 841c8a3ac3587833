/*
 * Plain mutable holder for one answer to one subject item, with no parsing; type is a nullable
 * Integer, while the subject id is a primitive int.
 */
package com.galleren.meeting.app.vo;

public class QuestionItemResultVo {
	
	/**
	 * 题目vo的id
	 */
	private int SubjectVoId ;
	/**
	 * 题目类型
	 */
	private Integer type;
	/**
	 * 答案
	 */
	private String markingContent;
	/**
	 * 填空题答案
	 */
	private String blankContent;
	
	public int getSubjectVoId() {
		return SubjectVoId;
	}
	public void setSubjectVoId(int subjectVoId) {
		SubjectVoId = subjectVoId;
	}
	public Integer getType() {
		return type;
	}
	/**
	 * type may be set to null; unboxing getType() into an int then throws NullPointerException.
	 */
	public void setType(Integer type) {
		this.type = type;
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
