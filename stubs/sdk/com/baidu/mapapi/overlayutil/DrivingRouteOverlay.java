// Stand-in for the Baidu map SDK's overlayutil.DrivingRouteOverlay (shipped by Baidu as demo source):
// draws a DrivingRouteLine on a BaiduMap as a start marker, a terminal marker and the line between them,
// and zooms the map to show it. Subclasses may give the marker icons (getStartMarker/getTerminalMarker,
// null means no icon) and handle marker clicks.
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	protected BaiduMap mBaiduMap;
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	public void addToMap() {
		if (mBaiduMap == null || mRouteLine == null) {
			return;
		}
		LatLng start = mRouteLine.getStarting().getLocation();
		LatLng end = mRouteLine.getTerminal().getLocation();
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		points.add(end);
		mBaiduMap.addOverlay(new PolylineOptions().points(points));
		mBaiduMap.addOverlay(new MarkerOptions().position(start).icon(getStartMarker()).zIndex(10));
		mBaiduMap.addOverlay(new MarkerOptions().position(end).icon(getTerminalMarker()).zIndex(10));
	}

	public void zoomToSpan() {
		if (mBaiduMap == null || mRouteLine == null) {
			return;
		}
		LatLng start = mRouteLine.getStarting().getLocation();
		LatLng end = mRouteLine.getTerminal().getLocation();
		double span = Math.max(Math.abs(start.latitude - end.latitude), Math.abs(start.longitude - end.longitude));
		// the zoom at which the span fits in 256 pixels, between the map's levels 3 and 19
		float zoom = span <= 0 ? 19 : (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / span) / Math.log(2))));
		LatLng center = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(zoom).build()));
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
