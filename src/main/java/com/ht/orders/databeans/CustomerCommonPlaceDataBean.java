/*
 * Describes one saved place as strings: its own id and name, the id and name of a public place,
 * and a street, city and state. Every field starts empty.
 */
package com.ht.orders.databeans;

/**
 * A place the customer keeps for quick pickup and drop-off.
 */
public class CustomerCommonPlaceDataBean {

	/**
	 * Starts empty, so a place whose id was never set reads as "" rather than null, and callers
	 * test it with "".
	 */
	private String commonPlaceId = "";
	private String placeName = "";
	private String publicPlaceId = "";
	private String publicPlaceName = "";
	private String street1 = "";
	private String city = "";
	private String state = "";

	public String getCommonPlaceId() {
		return commonPlaceId;
	}
	public void setCommonPlaceId(String commonPlaceId) {
		this.commonPlaceId = commonPlaceId;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getPublicPlaceId() {
		return publicPlaceId;
	}
	public void setPublicPlaceId(String publicPlaceId) {
		this.publicPlaceId = publicPlaceId;
	}
	public void setPublicPlaceName(String publicPlaceName) {
		this.publicPlaceName = publicPlaceName;
	}
	public String getStreet1() {
		return street1;
	}
	public void setStreet1(String street1) {
		this.street1 = street1;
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
}
