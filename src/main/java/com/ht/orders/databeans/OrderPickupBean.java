/*
 * Carries a pickup place's name, street and city, its coordinates and the cab number, all as
 * strings that start empty.
 */
package com.ht.orders.databeans;

/**
 * Where a tracked order is picked up, and by which cab.
 */
public class OrderPickupBean {

	private String placeName = "";
	private String street1 = "";
	private String city = "";
	/**
	 * Coordinates stay text. A caller that wants numbers must parse them and should expect the
	 * empty default when none was set.
	 */
	private String latitude = "";
	private String longitude = "";
	private String cabNumber = "";

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public void setStreet1(String street1) {
		this.street1 = street1;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}
	public String getPlaceName() {
		return placeName;
	}
	public String getStreet1() {
		return street1;
	}
	public String getCity() {
		return city;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getCabNumber() {
		return cabNumber;
	}
}
