package com.ht.orders.databeans;

/**
 * A town (city) of a state, with the dispatch service's id.
 */
public class Town {

	private String townId = "";
	private String townName = "";

	public String getTownId() {
		return townId;
	}
	public void setTownId(String townId) {
		this.townId = townId;
	}
	public String getTownName() {
		return townName;
	}
	public void setTownName(String townName) {
		this.townName = townName;
	}
}
