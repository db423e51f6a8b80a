/*
 * Holds one payment record: approval code, entry date, amount and cab number. All four are Strings
 * that start as "" and pass through plain getters and setters with no parsing or validation, so
 * the amount is not checked as a number here.
 */
package com.ht.orders.databeans;

public class CCOFPaymentDetailDataBean {
	private String approvalCode = "";
	private String enteredDate = "";
	private String amount = "";
	private String cabNumber = "";

	public String getApprovalCode() {
		return approvalCode;
	}

	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}

	public String getEnteredDate() {
		return enteredDate;
	}

	public void setEnteredDate(String enteredDate) {
		this.enteredDate = enteredDate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCabNumber() {
		return cabNumber;
	}

	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}

}
