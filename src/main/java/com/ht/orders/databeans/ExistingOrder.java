/*
 * Holds a summary of one existing order: its pickup place, destination city, cab and status, its
 * order, confirmation and pin numbers, who entered it, the driver, the estimated rate and its
 * rating state. Each field is a String read and written through a plain getter and setter, with no
 * checks and no derived values, so callers fill the bean in and read it back field by field. Every
 * field starts as "" except isOrderRated, which starts as "0".
 */
package com.ht.orders.databeans;

public class ExistingOrder {
	private String pickupStreet1 = "";
	private String pickupCity = "";
	private String pickupDate = "";
	private String destinationCity = "";
	private String cabNumber = "";
	private String desiredCabTypeName = "";
	private String statusCode = "";
	private String orderId = "";
	private String confNumber = "";
	/**
	 * The order, confirmation and pin numbers are kept as text, so leading zeros survive: a pin
	 * set to "0042" is returned as "0042".
	 */
	private String pinNumber = "";
	private String enteredBy = "";
	private String customerName = "";
	/**
	 * The place id and the place name are stored separately. Nothing here looks one up from the
	 * other or keeps the two in step.
	 */
	private String pickupPublicPlaceId = "";
	private String pickupPublicPlaceName = "";
	private String userName = "";
	/**
	 * The coordinates are kept as text with no numeric range or format check, so callers parse
	 * them before any distance math. A value of "" means nothing was set.
	 */
	private String pickupLat = "";
	private String pickupLong = "";
	/**
	 * The estimated rate is also a String, with no currency or rounding handling in this class.
	 */
	private String estimatedRate = "";
	private String driverId = "";
	/**
	 * Because this starts as "0" rather than "", a check for emptiness finds a value even on a new
	 * bean.
	 */
	private String isOrderRated = "0";
	/**
	 * starRating is kept apart from isOrderRated, and setting one leaves the other unchanged.
	 */
	private String starRating = "";
	private String pickupInstructions = "";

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

	public String getPickupDate() {
		return pickupDate;
	}

	public void setPickupDate(String pickupDate) {
		this.pickupDate = pickupDate;
	}

	public String getDestinationCity() {
		return destinationCity;
	}

	public void setDestinationCity(String destinationCity) {
		this.destinationCity = destinationCity;
	}

	public String getCabNumber() {
		return cabNumber;
	}

	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}

	public String getDesiredCabTypeName() {
		return desiredCabTypeName;
	}

	public void setDesiredCabTypeName(String desiredCabTypeName) {
		this.desiredCabTypeName = desiredCabTypeName;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPinNumber() {
		return pinNumber;
	}

	public void setPinNumber(String pinNumber) {
		this.pinNumber = pinNumber;
	}

	public String getConfNumber() {
		return confNumber;
	}

	public void setConfNumber(String confNumber) {
		this.confNumber = confNumber;
	}

	public String getEnteredBy() {
		return enteredBy;
	}

	public void setEnteredBy(String enteredBy) {
		this.enteredBy = enteredBy;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getPickupPublicPlaceId() {
		return pickupPublicPlaceId;
	}

	public void setPickupPublicPlaceId(String pickupPublicPlaceId) {
		this.pickupPublicPlaceId = pickupPublicPlaceId;
	}

	public String getPickupPublicPlaceName() {
		return pickupPublicPlaceName;
	}

	public void setPickupPublicPlaceName(String pickupPublicPlaceName) {
		this.pickupPublicPlaceName = pickupPublicPlaceName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return pickupLat
	 */
	public String getPickupLat() {
		return pickupLat;
	}

	/**
	 * @param lat
	 *            pickupLat to set
	 */
	public void setPickupLat(String lat) {
		this.pickupLat = lat;
	}

	/**
	 * @return pickupLong
	 */
	public String getPickupLong() {
		return pickupLong;
	}

	/**
	 * @param lon
	 *            pickupLong to set
	 */
	public void setPickupLong(String lon) {
		this.pickupLong = lon;
	}

	public String getEstimatedRate() {
		return estimatedRate;
	}

	public void setEstimatedRate(String estimatedRate) {
		this.estimatedRate = estimatedRate;
	}

	/**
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
	 * @return isOrderRated
	 */
	public String getIsOrderRated() {
		return isOrderRated;
	}

	/**
	 * 
	 * @param isOrderRated
	 */
	public void setIsOrderRated(String isOrderRated) {
		this.isOrderRated = isOrderRated;
	}

	/**
	 * 
	 * @return the start rating
	 */
	public String getStarRating() {
		return starRating;
	}

	/**
	 * 
	 * @param starRating
	 *            the start rating to set
	 */
	public void setStarRating(String starRating) {
		this.starRating = starRating;
	}

	public String getPickupInstructions() {
		return pickupInstructions;
	}

	public void setPickupInstructions(String pickupInstructions) {
		this.pickupInstructions = pickupInstructions;
	}

}
