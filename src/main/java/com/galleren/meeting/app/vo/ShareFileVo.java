/*
 * Read-only view of one shared file's metadata, filled only by parseJson from a server JSON
 * object.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 会议共享文件，fileSize 以字节计
 */
public class ShareFileVo {
	private int id;
	private int meetingId;
	private String fileName;
	private String fileStoreName;
	private long fileSize;
	private String createTime;

	/**
	 * fileSize is read with optLong, so sizes beyond the int range survive. Absent keys give 0 for
	 * numbers and the empty string for text. The method returns this for chaining.
	 */
	public ShareFileVo parseJson(JSONObject obj) {
		id = obj.optInt("id");
		meetingId = obj.optInt("meetingId");
		fileName = obj.optString("fileName");
		fileStoreName = obj.optString("fileStoreName");
		fileSize = obj.optLong("fileSize");
		createTime = obj.optString("createTime");
		return this;
	}

	public int getId() {
		return id;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileStoreName() {
		return fileStoreName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getCreateTime() {
		return createTime;
	}
}
