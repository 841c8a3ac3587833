/*
 * Draws a driving route on a Baidu map with the base overlay's behavior, replacing only its start
 * and end markers with the app's own drawables. Each getter builds a new descriptor from the
 * resource on every call.
 */
package com.galleren.meeting.app.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.galleren.meeting.app.R;

/**
 * 地图页的驾车路线图层，起点与终点使用本应用的图标
 */
public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

	public MyDrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	@Override
	public BitmapDescriptor getStartMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.route_start);
	}

	@Override
	public BitmapDescriptor getTerminalMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon21);
	}
}
