/*
 * Holds one meeting parsed from a JSON object, together with its list of feature modules.
 * parseJson reads in three stages. First comes a required core, which throws on any missing key.
 * Next comes an optional block, whose first failure is logged and skips the rest of that block.
 * Last comes an optional modules array, whose failure is ignored. isMemberModuleEnabled and the
 * meeting-type checks derive their answers from the parsed state.
 */
package com.galleren.meeting.app.vo;

import com.galleren.meeting.app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MeetingVo {
	/**
	 * Still read from the "id" key in parseJson, so that key must be present; webId is read
	 * separately from "webId".
	 */
	@Deprecated
	private int id;// 废弃的 meeting id
	private int webId;
	private String meetingName;
	private String address;
	private float lat;
	private float lng;
	private String startTime;
	private String endTime;
	/** 会议信息获取时间 */
	private String fetchTime;
	private boolean belong;
	private int memberCount;
	/** 图标 */
	private String logoFileName;
	/** 图标 */
	private String logoStoreFileName;
	private int meetingType;
	private String accessCode;
	private int status;
	
	//会议状态
	private int realStatus;
	//签到flag
	private int signFlag;
	/**
	 * Starts as an empty string rather than null, and stays that way when the optional block fails
	 * before statusDesc is read.
	 */
	private String statusDesc = "";

	private boolean anticipate;
	private String createTime;
	private String updateTime;
	/**
	 * Defaults to true, so a meeting whose JSON fails before "visible" in the optional block stays
	 * visible.
	 */
	private boolean visible = true;
	/**
	 * parseJson appends to this list, and getModules returns this same list object.
	 */
	private List<MeetingModuleVo> modules = new ArrayList<MeetingModuleVo>();

	public String getLogoFileName() {
		return logoFileName;
	}

	public void setLogoFileName(String logoFileName) {
		this.logoFileName = logoFileName;
	}

	public String getLogoStoreFileName() {
		return logoStoreFileName;
	}

	public void setLogoStoreFileName(String logoStoreFileName) {
		this.logoStoreFileName = logoStoreFileName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWebId() {
		return webId;
	}

	public int getMeetingType() {
		return meetingType;
	}

	public void setMeetingType(int meetingType) {
		this.meetingType = meetingType;
	}

	
	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public void setWebId(int webId) {
		this.webId = webId;
	}

	public String getMeetingName() {
		return meetingName;
	}

	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getLat() {
		return lat;
	}

	public void setFetchTime(String fetchTime) {
		this.fetchTime = fetchTime;
	}

	public String getFetchTime() {
		return fetchTime;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isAnticipate() {
		return anticipate;
	}

	public int getSignFlag() {
		return signFlag;
	}

	public List<MeetingModuleVo> getModules() {
		return modules;
	}

	public void setModules(List<MeetingModuleVo> modules) {
		this.modules = modules;
	}

	public void setSignFlag(int signFlag) {
		this.signFlag = signFlag;
	}

	public void setAnticipate(boolean anticipate) {
		this.anticipate = anticipate;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setBelong(boolean belong) {
		this.belong = belong;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRealStatus() {
		return realStatus;
	}

	public void setRealStatus(int realStatus) {
		this.realStatus = realStatus;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public boolean isBelong() {
		return belong;
	}

	/**
	 * Fifteen required keys come first; a missing or mistyped one throws JSONException and leaves
	 * the earlier setters applied. fetchTime is not read here, so a freshly parsed meeting has it
	 * null.
	 */
	public MeetingVo parseJson(JSONObject obj) throws JSONException {
		setId(obj.getInt("id"));
		setAddress(obj.getString("address"));
		setBelong(obj.getBoolean("belong"));
		setEndTime(obj.getString("endTime"));
		// lat and lng arrive as doubles and are narrowed to float; near a value of 116, for
		// example, a float steps in units of about 0.0000076.
		setLat((float) obj.getDouble("lat"));
		setLng((float) obj.getDouble("lng"));
		setLogoFileName(obj.getString("logoFileName"));
		setLogoStoreFileName(obj.getString("logoStoreFileName"));
		setMeetingName(obj.getString("meetingName"));
		setMemberCount(obj.getInt("memberCount"));
		setStartTime(obj.getString("startTime"));
		setWebId(obj.getInt("webId"));
		setMeetingType(obj.getInt("meetingType"));
		setAccessCode(obj.getString("accessCode"));
		setStatus(obj.getInt("status"));

		// Optional keys, read in this order. The first missing key throws and is logged, and every
		// later key in the block is skipped. For example, JSON without createTime still sets
		// anticipate but leaves updateTime, visible, signFlag, realStatus and statusDesc at their
		// defaults.
		try {
			setAnticipate(obj.getBoolean("anticipate"));
			setCreateTime(obj.getString("createTime"));
			setUpdateTime(obj.getString("updateTime"));
			setVisible(obj.getBoolean("visible"));
			setSignFlag(obj.getInt("signFlag"));
			setRealStatus(obj.getInt("realStatus"));
			setStatusDesc(obj.getString("statusDesc"));
		}
		catch (Exception ex) {
			LogUtils.e(ex.getMessage(), ex.getCause());
		}
		// The modules array is optional: a missing array or a bad element is skipped silently, and
		// any modules already added are kept.
		try {
			JSONArray array = obj.getJSONArray("modules");
			for (int i = 0; i < array.length(); i++) {
				modules.add(new MeetingModuleVo().parseJson(array.getJSONObject(i)));
			}
		}
		catch (Exception ex) {
		}
		return this;
	}

	/**
	 * 会议成员模块是否启用
	 */
	public boolean isMemberModuleEnabled() {
		// Returns true at the first module of type SHARED_MEMBER whose isEnabled is 1; with no
		// modules, or with none matching, the result is false.
		for (MeetingModuleVo vo : modules) {
			if ("SHARED_MEMBER".equals(vo.getModuleType())) {
				if (vo.getIsEnabled() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Prints only the identity, place, time, membership and logo fields; type, status, flags
		// and modules are left out.
		return "MeetingVo [id=" + id + ", webId=" + webId + ", meetingName="
				+ meetingName + ", address=" + address + ", lat=" + lat
				+ ", lng=" + lng + ", startTime=" + startTime + ", endTime="
				+ endTime + ", fetchTime=" + fetchTime + ", belong=" + belong
				+ ", memberCount=" + memberCount + ", logoFileName="
				+ logoFileName + ", logoStoreFileName=" + logoStoreFileName
				+ "]";
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Types 0, 2, 11 and 12 give false; every other value gives true, including unknown ones. For
	 * example, type 1 or 3 gives true and type 11 gives false.
	 */
	public boolean isTelMeeting() {
		// 类型 0、2、11、12 为现场会议
		return !(this.meetingType == 0 ||  this.meetingType == 2 
				|| this.meetingType == 11 || this.meetingType == 12);
	}
	/**
	 * Exact complement of isTelMeeting, so each meeting falls on exactly one of the two sides.
	 */
	public boolean isSceneMeeting() {
		return !isTelMeeting();
	}
}
