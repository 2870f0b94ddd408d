/*
 * Holds one store's number, address parts and coordinates, each as a string, with no checks.
 */
package com.jalretra.uci.android.beans;

/**
 * One store from the store locator service. Lat and Lon are kept as the service's text.
 */
public class StoreLocationBean {

	private String storeno;
	private String address;
	private String city;
	private String state;
	private String zip;
	/**
	 * Text, not a number: a caller that needs coordinates must parse lat and lon and handle null
	 * or malformed values itself.
	 */
	private String lat;
	private String lon;

	public String getStoreno() {
		return storeno;
	}

	public void setStoreno(String storeno) {
		this.storeno = storeno;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
