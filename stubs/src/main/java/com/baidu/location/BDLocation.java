package com.baidu.location;

/**
 * Stand-in for the location SDK's BDLocation (a device service that is not available here):
 * it carries the position that Android's location service gives and, where Android's geocoder
 * knows it, the address there.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;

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

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
