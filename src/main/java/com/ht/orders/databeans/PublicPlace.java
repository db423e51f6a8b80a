/*
 * Holds one public place's id, name, street and town as strings. Each starts empty, so a field
 * that was never set reads as "" unless a setter stores null.
 */
package com.ht.orders.databeans;

/**
 * A public place (business, airport) as found by the place finder.
 */
public class PublicPlace {

	private String publicPlaceId = "";
	private String publicPlaceName = "";
	private String street = "";
	private String town = "";

	public String getPublicPlaceId() {
		return publicPlaceId;
	}
	public void setPublicPlaceId(String publicPlaceId) {
		this.publicPlaceId = publicPlaceId;
	}
	public String getPublicPlaceName() {
		return publicPlaceName;
	}
	public void setPublicPlaceName(String publicPlaceName) {
		this.publicPlaceName = publicPlaceName;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getTown() {
		return town;
	}
	public void setTown(String town) {
		this.town = town;
	}
}
