/*
 * Holds one driver rating for an order: the driver, the customer, a ride rating and a star rating,
 * several improve fields, a comment and last-update details. All of these are Strings that start
 * as "". createInstance and toJsonString convert between this bean and JSON through Gson, using
 * each field name as its JSON key, so a bean can be parsed, edited through its setters and written
 * back out. No value is parsed or range-checked here, so a star rating such as "5" and an empty ""
 * both pass through unchanged.
 */
package com.ht.orders.databeans;

import com.google.gson.Gson;

public class DriverRatingDataBean {
	/**
	 * Because every field starts as "", a bean made by new, or parsed from JSON that lacks a key,
	 * reports "" for that field rather than null.
	 */
	private String driverRatingId = "";
	private String driverId = "";
	private String customerId = "";
	private String rideRating = "";
	private String starRating = "";
	/**
	 * The improve fields are free text with no fixed set of values in this class, and whatever a
	 * caller stores is written to JSON as it is.
	 */
	private String improveArrivalTime = "";
	private String improveDriving = "";
	private String improvePricing = "";
	private String improveDriver = "";
	private String improveVehicleCondition = "";
	private String comment = "";
	private String orderId = "";
	/**
	 * Nothing in this class fills in lastUpdatedBy or lastUpdated. They hold whatever the caller
	 * or the parsed JSON set.
	 */
	private String lastUpdatedBy = "";
	private String lastUpdated = "";

	/**
	 * 
	 * @return driverRatingId
	 */
	public String getDriverRatingId() {
		return driverRatingId;
	}

	/**
	 * 
	 * @param driverRatingId
	 */
	public void setDriverRatingId(String driverRatingId) {
		this.driverRatingId = driverRatingId;
	}

	/**
	 * 
	 * @return driverId
	 */
	public String getDriverId() {
		return driverId;
	}

	/**
	 * 
	 * @param driverId
	 */
	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	/**
	 * 
	 * @return customerId
	 */
	public String getCustomerId() {
		return customerId;
	}

	/**
	 * 
	 * @param customerId
	 */
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * 
	 * @return rideRating
	 */
	public String getRideRating() {
		return rideRating;
	}

	/**
	 * 
	 * @param rideRating
	 */
	public void setRideRating(String rideRating) {
		this.rideRating = rideRating;
	}

	/**
	 * 
	 * @return starRating
	 */
	public String getStarRating() {
		return starRating;
	}

	/**
	 * 
	 * @param starRating
	 */
	public void setStarRating(String starRating) {
		this.starRating = starRating;
	}

	/**
	 * 
	 * @return improveArrivalTime
	 */
	public String getImproveArrivalTime() {
		return improveArrivalTime;
	}

	/**
	 * 
	 * @param improveArrivalTime
	 */
	public void setImproveArrivalTime(String improveArrivalTime) {
		this.improveArrivalTime = improveArrivalTime;
	}

	/**
	 * 
	 * @return improveDriving
	 */
	public String getImproveDriving() {
		return improveDriving;
	}

	/**
	 * 
	 * @param improveDriving
	 */
	public void setImproveDriving(String improveDriving) {
		this.improveDriving = improveDriving;
	}

	/**
	 * 
	 * @return improvePricing
	 */
	public String getImprovePricing() {
		return improvePricing;
	}

	/**
	 * 
	 * @param improvePricing
	 */
	public void setImprovePricing(String improvePricing) {
		this.improvePricing = improvePricing;
	}

	/**
	 * 
	 * @return improveDriver
	 */
	public String getImproveDriver() {
		return improveDriver;
	}

	/**
	 * 
	 * @param improveDriver
	 */
	public void setImproveDriver(String improveDriver) {
		this.improveDriver = improveDriver;
	}

	/**
	 * 
	 * @return improveVehicleCondition
	 */
	public String getImproveVehicleCondition() {
		return improveVehicleCondition;
	}

	/**
	 * 
	 * @param improveVehicleCondition
	 *            the improveVehicleCondition to set
	 */
	public void setImproveVehicleCondition(String improveVehicleCondition) {
		this.improveVehicleCondition = improveVehicleCondition;
	}

	/**
	 * 
	 * @return The lastUpdatedBy
	 */
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	/**
	 * 
	 * @param lastUpdatedBy
	 *            the lastUpdatedBy to set
	 */
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	/**
	 * 
	 * @return lastUpdated
	 */
	public String getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * 
	 * @param lastUpdated
	 */
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * 
	 * @return comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * 
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 
	 * @return OrderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * 
	 * @param orderId
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * create instance of DriverRatingDataBean
	 * 
	 * @return DriverRatingDataBean
	 */
	public static DriverRatingDataBean createInstance(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, DriverRatingDataBean.class);
	}

	/**
	 * @return json string
	 */
	public String toJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
