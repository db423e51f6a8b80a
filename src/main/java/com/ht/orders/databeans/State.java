/*
 * Pairs a state's code with its display name; both start as empty strings.
 */
package com.ht.orders.databeans;

/**
 * A state, by code and name.
 */
public class State {

	private String stateCode = "";
	private String stateName = "";

	public String getStateCode() {
		return stateCode;
	}
	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}
