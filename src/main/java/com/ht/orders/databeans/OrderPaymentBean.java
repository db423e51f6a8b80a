/*
 * Holds the pickup, cab, driver, customer, order and payment details of one order as plain
 * strings, each read and written through a getter and setter pair with no validation or
 * conversion. Every field starts as an empty string, so a getter returns "" rather than null until
 * its setter is called; a setter given null stores null.
 */
package com.ht.orders.databeans;

public class OrderPaymentBean {

	/**
	 * Pickup place, time and the assigned cab and driver; the date is kept in whatever text form
	 * the caller stores.
	 */
	private String pickupStreet1 = "";
	private String pickupCity = "";
	private String pickupDate = "";
	private String cabNumber = "";
	private String cabId = "";
	private String driverId = "";
	
	/**
	 * Identifiers tying the payment to its customer, order and confirmation, kept as strings even
	 * when the values are numeric.
	 */
	private String customerId = "";
	private String orderId = "";
	private String confNumber = "";
	private String pickupPublicPlaceName = "";
	
	/**
	 * Rate and tip are text, so any numeric parsing or formatting is left to the caller.
	 */
	private String estimatedRate = "";
	private String tip = "";
	private String specialInstuction = "";
	
	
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
	public String getCabNumber() {
		return cabNumber;
	}
	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPickupPublicPlaceName() {
		return pickupPublicPlaceName;
	}
	public void setPickupPublicPlaceName(String pickupPublicPlaceName) {
		this.pickupPublicPlaceName = pickupPublicPlaceName;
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
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getConfNumber() {
		return confNumber;
	}
	public void setConfNumber(String confNumber) {
		this.confNumber = confNumber;
	}
	public String getEstimatedRate() {
		return estimatedRate;
	}
	public void setEstimatedRate(String estimatedRate) {
		this.estimatedRate = estimatedRate;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getSpecialInstuction() {
		return specialInstuction;
	}
	public void setSpecialInstuction(String specialInstuction) {
		this.specialInstuction = specialInstuction;
	}

	
	
}
