/*
 * Holds one ride's invoice as strings: the order and confirmation ids, the cab, and the fare,
 * extras, tip and total amounts. Each field starts empty, so a getter returns "" rather than null
 * until a setter stores something else.
 */
package com.ht.orders.databeans;

/**
 * The amounts of a ride the customer pays for.
 */
public class AppOrderInvoice {

	private String orderId = "";
	private String confNumber = "";
	private String cabNumber = "";
	/**
	 * Amounts are kept as text. The payment screen puts the fare and tip into edit fields and
	 * parses them there, and shows extras only when it is non-empty.
	 */
	private String fare = "";
	private String extras = "";
	private String tip = "";
	private String total = "";

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getConfNumber() {
		return confNumber;
	}
	public void setConfNumber(String confNumber) {
		this.confNumber = confNumber;
	}
	public String getCabNumber() {
		return cabNumber;
	}
	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}
	public String getFare() {
		return fare;
	}
	public void setFare(String fare) {
		this.fare = fare;
	}
	public String getExtras() {
		return extras;
	}
	public void setExtras(String extras) {
		this.extras = extras;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
}
