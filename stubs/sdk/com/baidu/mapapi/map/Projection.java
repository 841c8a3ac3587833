// Stand-in for the Baidu map SDK's map.Projection: a flat projection of the map status (its target at the
// view's centre, 256 * 2^zoom pixels for 360 degrees), so screen and map points convert back and forth.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng ll) {
		double s = scale();
		return new Point((int) Math.round(width / 2.0 + (ll.longitude - status.target.longitude) * s),
				(int) Math.round(height / 2.0 - (ll.latitude - status.target.latitude) * s));
	}

	public LatLng fromScreenLocation(Point p) {
		double s = scale();
		return new LatLng(status.target.latitude - (p.y - height / 2.0) / s,
				status.target.longitude + (p.x - width / 2.0) / s);
	}

	private double scale() {
		return 256 * Math.pow(2, status.zoom) / 360;
	}
}
