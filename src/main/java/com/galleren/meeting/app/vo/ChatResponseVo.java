/*
 * Gathers the private and group chat messages of one JSON response into two lists, parsing each
 * element with the ReceiveVo of PrivateChat or GroupChat. parseJson appends to the lists it
 * already holds, so calling it twice on one instance keeps the first call's items. StoreIds is a
 * separate holder of two integer id lists and is not filled by parseJson.
 */
package com.galleren.meeting.app.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatResponseVo {
	private List<PrivateChat.ReceiveVo> pvos = new ArrayList<PrivateChat.ReceiveVo>();
	private List<GroupChat.ReceiveVo> gvos = new ArrayList<GroupChat.ReceiveVo>();

	/**
	 * Both "pvos" and "gvos" arrays must be present; a missing key or a non-object element throws
	 * JSONException, and items added before the failure stay in the lists.
	 */
	public ChatResponseVo parseJson(JSONObject obj) throws JSONException {
		JSONArray array = obj.getJSONArray("pvos");
		for (int i = 0; i < array.length(); i++) {
			pvos.add(new PrivateChat.ReceiveVo().parseJson(array.getJSONObject(i)));
		}

		array = obj.getJSONArray("gvos");
		for (int i = 0; i < array.length(); i++) {
			gvos.add(new GroupChat.ReceiveVo().parseJson(array.getJSONObject(i)));
		}
		return this;
	}
	public List<PrivateChat.ReceiveVo> getPvos() {
		return pvos;
	}

	public List<GroupChat.ReceiveVo> getGvos() {
		return gvos;
	}
	/**
	 * Replaces the list reference, so a later parseJson appends into the list passed here.
	 */
	public void setPvos(List<PrivateChat.ReceiveVo> pvos) {
		this.pvos = pvos;
	}
	public void setGvos(List<GroupChat.ReceiveVo> gvos) {
		this.gvos = gvos;
	}
	public static class StoreIds {
		private ArrayList<Integer> pids = new ArrayList<Integer>();
		private ArrayList<Integer> gids = new ArrayList<Integer>();

		public ArrayList<Integer> getPids() {
			return pids;
		}

		public void setPids(ArrayList<Integer> pids) {
			this.pids = pids;
		}

		public ArrayList<Integer> getGids() {
			return gids;
		}

		public void setGids(ArrayList<Integer> gids) {
			this.gids = gids;
		}

	}
}
