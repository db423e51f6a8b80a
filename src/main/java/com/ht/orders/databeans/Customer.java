/*
 * Holds one customer's account, name, phone, address and ETA ids as plain string fields, plus a
 * card-on-file flag. Every string starts as "", so callers can compare with "" without a null
 * check until a setter is given null.
 */
package com.ht.orders.databeans;

/**
 * The logged-in customer's account, address and ETA request ids. Fields start as empty strings.
 */
public class Customer {

	/**
	 * The empty starting value means a fresh Customer has no id. Any request built from it carries
	 * an empty customer id rather than null.
	 */
	private String customerId = "";
	private String firstName = "";
	private String lastName = "";
	private String userName = "";
	private String password = "";
	private String phone = "";
	private String street1 = "";
	private String street2 = "";
	private String city = "";
	private String state = "";
	private String etaOrderId = "";
	private String etaEventId = "";
	/**
	 * This is a boxed Boolean that starts at FALSE. setHaveCCOFRegistered accepts null, so a
	 * caller that unboxes the getter's result must allow for a stored null.
	 */
	private Boolean haveCCOFRegistered = Boolean.FALSE;

	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStreet1() {
		return street1;
	}
	public void setStreet1(String street1) {
		this.street1 = street1;
	}
	public String getStreet2() {
		return street2;
	}
	public void setStreet2(String street2) {
		this.street2 = street2;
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
	public void setEtaOrderId(String etaOrderId) {
		this.etaOrderId = etaOrderId;
	}
	public String getEtaOrderId() {
		return etaOrderId;
	}
	public void setEtaEventId(String etaEventId) {
		this.etaEventId = etaEventId;
	}
	public Boolean getHaveCCOFRegistered() {
		return haveCCOFRegistered;
	}
	public void setHaveCCOFRegistered(Boolean haveCCOFRegistered) {
		this.haveCCOFRegistered = haveCCOFRegistered;
	}
}
