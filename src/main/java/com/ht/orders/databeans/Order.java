/*
 * Holds the details of one cab order being placed: ids, cab type, date and time or an immediate
 * flag, pickup and destination places in several forms, passengers and instructions, the customer
 * and payment details. Each field has a plain getter and setter with no validation. Nothing here
 * builds the address fields from the street fields or checks the payment fields against
 * paymentOption. Strings start as "", booleans as false and paymentOption as 0, so an unset field
 * reads as one of those rather than null. Two members differ from the rest: ccofEmail is static
 * and shared by all orders, and rate is public, so it can be changed without setRate.
 */
package com.ht.orders.databeans;

public class Order {
	/**
	 * Because this field is static, one value is shared by every Order instance, and creating a
	 * new Order does not reset it.
	 */
	public static String ccofEmail = "";
	private String orderId = "";
	private String confNumber = "";
	private String PinNumber = "";
	private String callbackNumber = "";
	private String cabType = "";
	private String cabTypeName = "";
	/**
	 * Date and time are separate Strings that are not parsed here. An order with immediate set to
	 * true can still carry date and time values, because nothing clears them.
	 */
	private String date = "";
	private String time = "";
	private String pickupCity = "";
	private String pickupState = "";
	private String destinationCity = "";
	private String destinationState = "";
	private boolean immediate = false;
	/**
	 * A place can be given by public place id, common place id, sequence id, location text or
	 * street fields. This class stores each of these separately and does not prefer any one of
	 * them over the others.
	 */
	private String pickupPublicPlaceId = "";
	private String destinationPublicPlaceId = "";
	private String pickupCommonPlaceId = "";
	private String destCommonPlaceId = "";
	/**
	 * The passenger count is text, so a value such as "3" is stored as a String and not checked
	 * against any limit.
	 */
	private String numPassengers = "";
	private String specialInstructions = "";
	private String pickupPlaceSequenceId = "";
	/**
	 * The airport flags are set by callers. They are not derived from the place ids or the
	 * addresses.
	 */
	private boolean airportPickup = false;
	private boolean airportDropoff = false;
	private String pickupLocation = "";
	private String dropoffLocation = "";
	private String pickupStreet1 = "";
	private String pickupStreet2 = "";
	/**
	 * The address fields are separate from the street, city and state fields, so setting
	 * pickupStreet1 leaves pickupAddress unchanged.
	 */
	private String pickupAddress = "";
	private String destinationStreet1 = "";
	private String destinationStreet2 = "";
	private String dropoffAddress = "";
	private String customerId = "";
	private String customerName = "";
	/**
	 * The card id, corporate account fields and voucher number can all be set at once, because
	 * setting one does not clear the others.
	 */
	private String creditCardId = "";
	/**
	 * This starts as 0. The meaning of each number is decided by callers, not by this class.
	 */
	private Integer paymentOption = 0;
	/**
	 * Because this field is public, code can assign it directly or through setRate, and both reach
	 * the same field.
	 */
	public String rate = "";
	private String tip = "";
	private String corporateAccountId = "";
	private String corporateAccountNumber = "";
	private String voucherNumber = "";
	private String cvv = "";

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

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

	public String getPinNumber() {
		return PinNumber;
	}

	public void setPinNumber(String pinNumber) {
		// The parameter differs in case from the field PinNumber, so the plain assignment reaches
		// the field without this.
		PinNumber = pinNumber;
	}

	public String getCallbackNumber() {
		return callbackNumber;
	}

	public void setCallbackNumber(String callbackNumber) {
		this.callbackNumber = callbackNumber;
	}

	public String getCabType() {
		return cabType;
	}

	public void setCabType(String cabType) {
		this.cabType = cabType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isImmediate() {
		return immediate;
	}

	public void setImmediate(boolean immediate) {
		this.immediate = immediate;
	}

	public String getPickupPublicPlaceId() {
		return pickupPublicPlaceId;
	}

	public void setPickupPublicPlaceId(String pickupPublicPlaceId) {
		this.pickupPublicPlaceId = pickupPublicPlaceId;
	}

	public String getDestinationPublicPlaceId() {
		return destinationPublicPlaceId;
	}

	public void setDestinationPublicPlaceId(String destinationPublicPlaceId) {
		this.destinationPublicPlaceId = destinationPublicPlaceId;
	}

	public String getPickupCommonPlaceId() {
		return pickupCommonPlaceId;
	}

	public void setPickupCommonPlaceId(String pickupCommonPlaceId) {
		this.pickupCommonPlaceId = pickupCommonPlaceId;
	}

	public String getDestCommonPlaceId() {
		return destCommonPlaceId;
	}

	public void setDestCommonPlaceId(String destCommonPlaceId) {
		this.destCommonPlaceId = destCommonPlaceId;
	}

	public String getNumPassengers() {
		return numPassengers;
	}

	public void setNumPassengers(String numPassengers) {
		this.numPassengers = numPassengers;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	public String getPickupPlaceSequenceId() {
		return pickupPlaceSequenceId;
	}

	public void setPickupPlaceSequenceId(String pickupPlaceSequenceId) {
		this.pickupPlaceSequenceId = pickupPlaceSequenceId;
	}

	public String getPickupLocation() {
		return pickupLocation;
	}

	public void setPickupLocation(String pickupLocation) {
		this.pickupLocation = pickupLocation;
	}

	public String getDropoffLocation() {
		return dropoffLocation;
	}

	public void setDropoffLocation(String dropoffLocation) {
		this.dropoffLocation = dropoffLocation;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	public String getDropoffAddress() {
		return dropoffAddress;
	}

	public void setDropoffAddress(String dropoffAddress) {
		this.dropoffAddress = dropoffAddress;
	}

	public boolean isAirportPickup() {
		return airportPickup;
	}

	public void setAirportPickup(boolean airportPickup) {
		this.airportPickup = airportPickup;
	}

	public boolean isAirportDropoff() {
		return airportDropoff;
	}

	public void setAirportDropoff(boolean airportDropoff) {
		this.airportDropoff = airportDropoff;
	}

	public String getPickupCity() {
		return pickupCity;
	}

	public void setPickupCity(String pickupCity) {
		this.pickupCity = pickupCity;
	}

	public String getDestinationCity() {
		return destinationCity;
	}

	public void setDestinationCity(String destinationCity) {
		this.destinationCity = destinationCity;
	}

	public String getDestinationState() {
		return destinationState;
	}

	public void setDestinationState(String destinationState) {
		this.destinationState = destinationState;
	}

	public String getPickupState() {
		return pickupState;
	}

	public void setPickupState(String pickupState) {
		this.pickupState = pickupState;
	}

	public String getPickupStreet1() {
		return pickupStreet1;
	}

	public void setPickupStreet1(String pickupStreet1) {
		this.pickupStreet1 = pickupStreet1;
	}

	public String getPickupStreet2() {
		return pickupStreet2;
	}

	public void setPickupStreet2(String pickupStreet2) {
		this.pickupStreet2 = pickupStreet2;
	}

	public String getDestinationStreet1() {
		return destinationStreet1;
	}

	public void setDestinationStreet1(String destinationStreet1) {
		this.destinationStreet1 = destinationStreet1;
	}

	public String getDestinationStreet2() {
		return destinationStreet2;
	}

	public void setDestinationStreet2(String destinationStreet2) {
		this.destinationStreet2 = destinationStreet2;
	}

	public String getCabTypeName() {
		return cabTypeName;
	}

	public void setCabTypeName(String cabTypeName) {
		this.cabTypeName = cabTypeName;
	}

	/*
	 * Payment Option
	 */
	public Integer getPaymentOption() {
		return paymentOption;
	}

	public void setPaymentOption(Integer paymentOption) {
		this.paymentOption = paymentOption;
	}

	public String getRate() {
		return rate;
	}

	/**
	 * Writes the same public field that callers may assign directly. For example, after order.rate
	 * = "12.50", getRate() returns "12.50".
	 */
	public void setRate(String rate) {
		this.rate = rate;
	}

	/*
	 * Tip
	 */
	public String getTip() {
		return tip;
	}

	/**
	 * The tip is kept apart from rate. Setting one leaves the other unchanged, and nothing here
	 * adds the two together.
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}

	/*
	 * Credit Card ID
	 */
	public String getCreditCardId() {
		return creditCardId;
	}

	public void setCreditCardId(String creditCardId) {
		this.creditCardId = creditCardId;
	}

	/*
	 * Corporate Account ID
	 */
	public String getCorporateAccountId() {
		return corporateAccountId;
	}

	public void setCorporateAccountId(String corporateAccountId) {
		this.corporateAccountId = corporateAccountId;
	}

	public String getCorporateAccountNumber() {
		return corporateAccountNumber;
	}

	public void setCorporateAccountNumber(String corporateAccountNumber) {
		this.corporateAccountNumber = corporateAccountNumber;
	}

	/*
	 * Voucher Number
	 */
	public String getVoucherNumber() {
		return voucherNumber;
	}

	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}

	/**
	 * @return the cvv
	 */
	public String getCvv() {
		return cvv;
	}

	/**
	 * @param cvv
	 *            the cvv to set
	 */
	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

}
