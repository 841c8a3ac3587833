// Stand-in for the Baidu map SDK's map.InfoWindow: a view pinned at a map point, which BaiduMap keeps
// when shown (it is not drawn).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View view;
	private final LatLng position;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	/**
	 * The listener is dropped, so onInfoWindowClick never fires here, unlike the SDK, which calls
	 * it when the window is tapped.
	 */
	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}
}
