/*
 * Holds one agenda entry read from a JSON object. parseJson fills all four fields from keys of the
 * same names and returns the same instance, so it can be chained after construction. Missing keys
 * do not throw.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 会议议程
 */
public class AgendaVo {
	private String agendaDate;
	private String agendaTime;
	private String agendaPlace;
	/** 议程内容，日期和时间为空时是整页HTML */
	private String agendaProject;

	public AgendaVo parseJson(JSONObject obj) {
		agendaDate = obj.optString("agendaDate");
		agendaTime = obj.optString("agendaTime");
		agendaPlace = obj.optString("agendaPlace");
		agendaProject = obj.optString("agendaProject");
		return this;
	}

	public String getAgendaDate() {
		return agendaDate;
	}

	public String getAgendaTime() {
		return agendaTime;
	}

	public String getAgendaPlace() {
		return agendaPlace;
	}

	public String getAgendaProject() {
		return agendaProject;
	}
}
