/*
 * Carries one notification's view of an order: its cab, driver, customer, status, pickup details
 * and a gcmRegistrationId. createInstance parses a JSON string into a new bean with Gson, and
 * toJsonString writes the current field values back out, so the two form a round trip through the
 * same field names. Every String field starts as "", so a bean made by new, or parsed from JSON
 * that lacks a key, holds "" for that field rather than null.
 */
package com.ht.orders.databeans;

import com.google.gson.Gson;

public class AppNotificationUserViewDataBean {
	/**
	 * Gson uses each field's own name as its JSON key, so renaming a field changes the key that
	 * createInstance reads and toJsonString writes.
	 */
	private String orderId = "";
	private String cabId = "";
	private String driverId = "";
	private String customerId = "";
	private String orderSatusId = "";
	private String pickupStreet1 = "";
	private String pickupCity = "";
	private String confNumber = "";
	private String desiredPickupDate = "";
	private String gcmRegistrationId = "";
	private String pickupPlaceName = "";
	private String townName = "";

	/**
	 * JSON keys with no matching field are ignored. A null or empty jsonString gives null rather
	 * than a bean, so callers need to check the result.
	 */
	public static AppNotificationUserViewDataBean createInstance(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, AppNotificationUserViewDataBean.class);
	}

	/**
	 * @return the gcmRegistrationId
	 */
	public String getGcmRegistrationId() {
		return gcmRegistrationId;
	}

	/**
	 * @param gcmRegistrationId the gcmRegistrationId to set
	 */
	public void setGcmRegistrationId(String gcmRegistrationId) {
		this.gcmRegistrationId = gcmRegistrationId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCabId() {
		return cabId;
	}

	public void setCabId(String cabId) {
		this.cabId = cabId;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getOrderSatusId() {
		return orderSatusId;
	}

	public void setOrderSatusId(String orderSatusId) {
		this.orderSatusId = orderSatusId;
	}

	public String getPickupStreet1() {
		return pickupStreet1;
	}

	public void setPickupStreet1(String pickupStreet1) {
		this.pickupStreet1 = pickupStreet1;
	}

	public String getPickupCity() {
		return pickupCity;
	}

	public void setPickupCity(String pickupCity) {
		this.pickupCity = pickupCity;
	}

	public String getConfNumber() {
		return confNumber;
	}

	public void setConfNumber(String confNumber) {
		this.confNumber = confNumber;
	}

	public String getDesiredPickupDate() {
		return desiredPickupDate;
	}

	public void setDesiredPickupDate(String desiredPickupDate) {
		this.desiredPickupDate = desiredPickupDate;
	}

	/**
	 * @return the pickupPlaceName
	 */
	public String getPickupPlaceName() {
		return pickupPlaceName;
	}

	/**
	 * @param pickupPlaceName the pickupPlaceName to set
	 */
	public void setPickupPlaceName(String pickupPlaceName) {
		this.pickupPlaceName = pickupPlaceName;
	}

	/**
	 * @return the townName
	 */
	public String getTownName() {
		return townName;
	}

	/**
	 * @param townName the townName to set
	 */
	public void setTownName(String townName) {
		this.townName = townName;
	}

	/**
	 * A fresh Gson is built on each call. A field set to null is left out of the output, while
	 * fields still at "" are written as empty strings.
	 */
	public String toJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
