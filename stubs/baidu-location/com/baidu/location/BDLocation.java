// Stand-in for Baidu location SDK's BDLocation: one location fix (coordinates, city, street).
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String street;

	BDLocation(double latitude, double longitude, String city, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city name, e.g. "上海市"; never null. */
	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}
}
