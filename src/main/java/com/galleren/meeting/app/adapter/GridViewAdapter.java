/*
 * Binds the meeting-module grid through SimpleAdapter and tags each cell's root view with its
 * MeetingModuleVo from the "ItemType" key. Only the SHARED_CHAT cell shows a badge, with the
 * unread count of group chat 0 for the webId given in setAppManager. Until that call there is no
 * service, so no badge appears.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.vo.MeetingModuleVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议模块九宫格的适配器，每格的根视图以其MeetingModuleVo为tag，你云我云模块显示未读数
 */
public class GridViewAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> data;
	private Context context;
	private IAppManager mService;
	private int webId;
	/**
	 * One BadgeView per recycled root view, so a reused cell reuses its badge instead of stacking
	 * new ones.
	 */
	private Map<View, BadgeView> badgeMap = new HashMap<View, BadgeView>();

	public GridViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		this.context = context;
	}

	public void setAppManager(IAppManager am, int webId) {
		this.mService = am;
		this.webId = webId;
	}

	/**
	 * Re-runs getView for every cell, which re-reads the unread counts.
	 */
	public void refechView() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		MeetingModuleVo vo = (MeetingModuleVo) data.get(position).get("ItemType");
		view.setTag(vo);
		BadgeView badgeView = badgeMap.get(view);
		int unRead = 0;
		if (vo != null && "SHARED_CHAT".equals(vo.getModuleType()) && mService != null
				&& mService.getDB() != null) {
			unRead = mService.getDB().queryGroupChatUnread(0, webId);
		}
		// A zero count hides any badge already attached to this view, so a recycled cell never
		// keeps a stale number.
		if (unRead > 0) {
			if (badgeView == null) {
				badgeView = new BadgeView(context, view);
				badgeMap.put(view, badgeView);
			}
			badgeView.setText(unRead + "");
			badgeView.show();
		} else if (badgeView != null) {
			badgeView.hide();
		}
		return view;
	}
}
