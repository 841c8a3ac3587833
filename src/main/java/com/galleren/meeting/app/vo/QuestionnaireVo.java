/*
 * Decodes a questionnaire, with its nested questions and the user's answers, from a server JSON
 * object into one object graph. parseJson reads the plain fields first. It then builds a SubjectVo
 * for each "questions" entry and a ResultAnswerVo for each "answers" entry, and appends each one
 * to the list created with the instance.
 */
package com.galleren.meeting.app.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷：题目 questions，当前用户已提交的答案 answers
 */
public class QuestionnaireVo {
	private Integer id;
	private int meetingId;
	/** 问卷标题 */
	private String subject;
	private String description;
	private String createTime;
	private String closeTime;
	private int status;
	private List<SubjectVo> questions = new ArrayList<SubjectVo>();
	private List<ResultAnswerVo> answers = new ArrayList<ResultAnswerVo>();

	/**
	 * The plain fields are read before the arrays because id is needed for questions that lack
	 * their own questionId. A missing or non-array "questions" or "answers" key leaves that list
	 * as it was. A non-object element makes getJSONObject throw JSONException. A second call on
	 * the same instance appends its items after the first call's.
	 */
	public QuestionnaireVo parseJson(JSONObject obj) throws JSONException {
		id = obj.optInt("id");
		meetingId = obj.optInt("meetingId");
		subject = obj.optString("subject");
		description = obj.optString("description");
		createTime = obj.optString("createTime");
		closeTime = obj.optString("closeTime");
		status = obj.optInt("status");
		JSONArray array = obj.optJSONArray("questions");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				SubjectVo s = new SubjectVo().parseJson(item);
				// An entry without questionId is tied to this questionnaire: with id 12, such a
				// question gets questionId 12, while an entry that carries its own value keeps it.
				if (!item.has("questionId")) {
					s.setQuestionId(id);
				}
				questions.add(s);
			}
		}
		array = obj.optJSONArray("answers");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				answers.add(new ResultAnswerVo().parseJson(array.getJSONObject(i)));
			}
		}
		return this;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<SubjectVo> getQuestions() {
		return questions;
	}

	public void setQuestions(List<SubjectVo> questions) {
		this.questions = questions;
	}

	public List<ResultAnswerVo> getAnswers() {
		return answers;
	}

	public void setAnswers(List<ResultAnswerVo> answers) {
		this.answers = answers;
	}
}
