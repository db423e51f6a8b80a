/*
 * Holds one contact entry as four strings: its id, its type id, the contact value itself and a
 * short name. Each starts empty, so getters return "" rather than null until a setter stores null.
 */
package com.ht.orders.databeans;

/**
 * One of the customer's contacts (a phone number or e-mail) and its type.
 */
public class CustomerContact {

	private String contactId = "";
	private String contactTypeId = "";
	private String data = "";
	private String shortName = "";

	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getContactTypeId() {
		return contactTypeId;
	}
	public void setContactTypeId(String contactTypeId) {
		this.contactTypeId = contactTypeId;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
