// Stand-in for the Baidu location SDK's BDLocation: one fix made by the stand-in LocationClient
// (position in the requested coordinate type, speed in km/h, direction in degrees, and the city
// and address of the nearest place in the place data, or null when none was asked or found).
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	float speed;
	float direction;
	String city;
	String addrStr;
	String street;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getSpeed() {
		return speed;
	}

	public float getDirection() {
		return direction;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getStreet() {
		return street;
	}
}
