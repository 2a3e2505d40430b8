package com.baidu.location;

/**
 * Stand-in for the location SDK's BDLocation (a device service that is not available here):
 * it carries the position that Android's location service gives.
 */
public class BDLocation {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
