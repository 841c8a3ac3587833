/*
 * Holds a city name read from a JSON object by parseJson, which returns itself.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

public class CityVo {
	private String cityName;

	public CityVo parseJson(JSONObject obj) {
		cityName = obj.optString("cityName");
		return this;
	}

	public String getCityName() {
		return cityName;
	}
}
