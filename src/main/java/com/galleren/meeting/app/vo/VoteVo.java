/*
 * Decodes a vote and the answers submitted to it from a server JSON object. parseJson reads the
 * vote's own fields, then turns each element of "results" into a VoteResultVo and appends it to
 * the list created with the instance.
 */
package com.galleren.meeting.app.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票。type：0 单选，1 多选，2 填空；markingContent 为以"|"分隔的选项
 */
public class VoteVo {
	private int id;
	private int meetingId;
	private String title;
	private int type;
	private String markingContent;
	private List<VoteResultVo> results = new ArrayList<VoteResultVo>();

	/**
	 * A missing or non-array "results" key leaves results unchanged, and a non-object element
	 * throws JSONException. A second call on the same instance appends to the existing results
	 * instead of replacing them.
	 */
	public VoteVo parseJson(JSONObject obj) throws JSONException {
		id = obj.optInt("id");
		meetingId = obj.optInt("meetingId");
		title = obj.optString("title");
		type = obj.optInt("type");
		markingContent = obj.optString("markingContent");
		JSONArray array = obj.optJSONArray("results");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				VoteResultVo r = new VoteResultVo().parseJson(item);
				// A result entry with no voteId is linked to this vote: with id 5, it gets voteId
				// 5.
				if (!item.has("voteId")) {
					r.setVoteId(id);
				}
				results.add(r);
			}
		}
		return this;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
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

	public String getMarkingContent() {
		return markingContent;
	}

	public void setMarkingContent(String markingContent) {
		this.markingContent = markingContent;
	}

	public List<VoteResultVo> getResults() {
		return results;
	}

	public void setResults(List<VoteResultVo> results) {
		this.results = results;
	}
}
