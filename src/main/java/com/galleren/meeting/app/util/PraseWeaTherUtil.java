/*
 * Parses one semicolon-separated weather reply into named string fields and exposes them through
 * plain getters and setters.
 */
package com.galleren.meeting.app.util;

public class PraseWeaTherUtil {
	
	private String province;
	private String city;
	private String time;
	private String nowDayTemperature;
	private String nowDayWeaTher;
	private String nowDayWeaTher_Detail;
	private String wind_power;
	private String WeaTher_Detail2;
	private String temperature2;
	private String WeaTher_Detail3;
	private String temperature3;
	
	
	public PraseWeaTherUtil(String result){
		// Every "string=" occurrence is removed before splitting on ';'. The split must yield at
		// least 19 fields, since index 18 is read, or an ArrayIndexOutOfBoundsException is thrown;
		// String.split also drops trailing empty fields, which shortens the array. A null result
		// throws NullPointerException.
		String[] results = result.replace("string=", "").split(";");
		// Fields are picked by fixed position: 0 and 1 give province and city, 4 the time, 5 and 6
		// today's temperature and weather, and 10 today's detail; indices 2, 3, 7 to 9, 11 and 14
		// to 16 are skipped.
		this.province = results[0];
		this.city = results[1];
		this.time = results[4];
		this.nowDayTemperature = results[5];
		this.nowDayWeaTher = results[6];
		this.nowDayWeaTher_Detail = results[10];
		// For the second and third entries the detail comes after the temperature: temperatures
		// sit at 12 and 17, details at 13 and 18.
		this.WeaTher_Detail2 = results[13];
		this.temperature2 = results[12];
		this.WeaTher_Detail3 = results[18];
		this.temperature3 = results[17];
	}
  
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getNowDayTemperature() {
		return nowDayTemperature;
	}
	public void setNowDayTemperature(String nowDayTemperature) {
		this.nowDayTemperature = nowDayTemperature;
	}
	public String getNowDayWeaTher() {
		return nowDayWeaTher;
	}
	public void setNowDayWeaTher(String nowDayWeaTher) {
		this.nowDayWeaTher = nowDayWeaTher;
	}
	public String getNowDayWeaTher_Detail() {
		return nowDayWeaTher_Detail;
	}
	public void setNowDayWeaTher_Detail(String nowDayWeaTher_Detail) {
		this.nowDayWeaTher_Detail = nowDayWeaTher_Detail;
	}
	public String getWind_power() {
		return wind_power;
	}
	public void setWind_power(String wind_power) {
		this.wind_power = wind_power;
	}
	public String getWeaTher_Detail2() {
		return WeaTher_Detail2;
	}
	public void setWeaTher_Detail2(String weaTher_Detail2) {
		WeaTher_Detail2 = weaTher_Detail2;
	}
	public String getTemperature2() {
		return temperature2;
	}
	public void setTemperature2(String temperature2) {
		this.temperature2 = temperature2;
	}
	public String getWeaTher_Detail3() {
		return WeaTher_Detail3;
	}
	public void setWeaTher_Detail3(String weaTher_Detail3) {
		WeaTher_Detail3 = weaTher_Detail3;
	}
	public String getTemperature3() {
		return temperature3;
	}
	public void setTemperature3(String temperature3) {
		this.temperature3 = temperature3;
	}
	
	
	
}
