// Stand-in for the Baidu location SDK's BDLocation: one fix reported by LocationClient (a GPS or a network
// fix; direction and speed are 0).
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final int locType;

	BDLocation(double latitude, double longitude, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public float getDirection() {
		return 0;
	}

	public float getSpeed() {
		return 0;
	}
}
