// Stand-in for the Baidu map SDK's map.MyLocationData: the position shown by the my-location layer.
package com.baidu.mapapi.map;

/**
 * Holds the position, direction and speed a Builder sets; any part left unset stays 0.
 */
public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float direction;
	public final float speed;

	MyLocationData(double latitude, double longitude, float direction, float speed) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.speed = speed;
	}

	public static class Builder {
		private double latitude;
		private double longitude;
		private float direction;
		private float speed;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public Builder speed(float speed) {
			this.speed = speed;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, direction, speed);
		}
	}
}
