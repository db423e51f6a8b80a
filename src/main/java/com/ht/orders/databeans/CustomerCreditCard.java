package com.ht.orders.databeans;

/**
 * Adds card and billing fields to CustomerProfileDataBean, which declares no members. String
 * fields start as "", so a getter returns null only after its setter was given null.
 */
public class CustomerCreditCard extends CustomerProfileDataBean {
	/**
	 * Field names start with an uppercase letter, while the accessors use the getCardX form.
	 * Reflection-based mappers that read field names see "CardId", not "cardId".
	 */
	private String CardId = "";
	private String CardBillingId = "";
	private String CardType = "";
	private String CardName = "";
	private String CardNumber = "";
	private String CardExpiry = "";
	private String CardCVV = "";
	private String CardFirstName = "";
	private String CardLastName = "";
	private String CardEmail = "";
	/**
	 * This is a primitive, so it stays false until set and can never be null.
	 */
	private boolean isOutSideUS = false;
	private String CardState = "";
	private String CardCity = "";
	private String CardAddress = "";
	private String CardAddress2 = "";
	private String CardZip = "";
	/**
	 * This is a string flag that starts at "0", not a boolean. Compare it by value with equals,
	 * not ==.
	 */
	private String defaultCard = "0";
	/**
	 * This is a boxed Integer that starts at 0. setCardExpiryDays accepts null, and unboxing the
	 * getter's result then throws NullPointerException.
	 */
	private Integer cardExpiryDays = 0;

	/**
	 * @return the creditCardId
	 */
	public String getCardId() {
		return CardId;
	}

	/**
	 * @param CardId
	 *            the creditCardId to set
	 */
	public void setCardId(String CardId) {
		this.CardId = CardId;
	}

	/**
	 * @return the CardBillingId
	 */
	public String getCardBillingId() {
		return CardBillingId;
	}

	/**
	 * @param CardBillingId
	 *            the CardBillingId to set
	 */
	public void setCardBillingId(String CardBillingId) {
		this.CardBillingId = CardBillingId;
	}

	/**
	 * @return the creditCardType
	 */
	public String getCardType() {
		return CardType;
	}

	/**
	 * @param CardType
	 *            the creditCardType to set
	 */
	public void setCardType(String CardType) {
		this.CardType = CardType;
	}

	/**
	 * @return the creditCardName
	 */
	public String getCardName() {
		return CardName;
	}

	/**
	 * @param CardName
	 *            the creditCardName to set
	 */
	public void setCardName(String CardName) {
		this.CardName = CardName;
	}

	/**
	 * @return the creditCardNumber
	 */
	public String getCardNumber() {
		return CardNumber;
	}

	/**
	 * @param CardNumber
	 *            the creditCardNumber to set
	 */
	public void setCardNumber(String CardNumber) {
		this.CardNumber = CardNumber;
	}

	/**
	 * @return the creditCardExpiry
	 */
	public String getCardExpiry() {
		return CardExpiry;
	}

	/**
	 * @param CardExpiry
	 *            the creditCardExpiry to set
	 */
	public void setCardExpiry(String CardExpiry) {
		this.CardExpiry = CardExpiry;
	}

	/**
	 * @return the CardVerificationCode
	 */
	public String getCardCVV() {
		return CardCVV;
	}

	/**
	 * @param CardCVV
	 *            the CardCVV to set
	 */
	public void setCardCVV(String CardCVV) {
		this.CardCVV = CardCVV;
	}

	/**
	 * @return the CardFirstName
	 */
	public String getCardFirstName() {
		return CardFirstName;
	}

	/**
	 * @param CardFirstName
	 *            the CardFirstName to set
	 */
	public void setCardFirstName(String CardFirstName) {
		this.CardFirstName = CardFirstName;
	}

	/**
	 * @return the CardLastName
	 */
	public String getCardLastName() {
		return CardLastName;
	}

	/**
	 * @param CardLastName
	 *            the CardLastName to set
	 */
	public void setCardLastName(String CardLastName) {
		this.CardLastName = CardLastName;
	}

	/**
	 * @return the billingEmail
	 */
	public String getCardEmail() {
		return CardEmail;
	}

	/**
	 * @param CardEmail
	 *            the billingEmail to set
	 */
	public void setCardEmail(String CardEmail) {
		this.CardEmail = CardEmail;
	}

	/**
	 * @return the isOutSideUS
	 */
	public boolean isOutSideUS() {
		return isOutSideUS;
	}

	/**
	 * @param isOutSideUS
	 *            the isOutSideUS to set
	 */
	public void setIsOutSideUS(boolean isOutSideUS) {
		this.isOutSideUS = isOutSideUS;
	}

	/**
	 * @return the CardState
	 */
	public String getCardState() {
		return CardState;
	}

	/**
	 * @param CardState
	 *            the CardState to set
	 */
	public void setCardState(String CardState) {
		this.CardState = CardState;
	}

	/**
	 * @return the CardCity
	 */
	public String getCardCity() {
		return CardCity;
	}

	/**
	 * @param CardCity
	 *            the CardCity to set
	 */
	public void setCardCity(String CardCity) {
		this.CardCity = CardCity;
	}

	/**
	 * @return the CardAddress
	 */
	public String getCardAddress() {
		return CardAddress;
	}

	/**
	 * @param CardAddress
	 *            the CardAddress to set
	 */
	public void setCardAddress(String CardAddress) {
		this.CardAddress = CardAddress;
	}

	/**
	 * @return the CardAddress2
	 */
	public String getCardAddress2() {
		return CardAddress2;
	}

	/**
	 * @param CardAddress2
	 *            the CardAddress2 to set
	 */
	public void setCardAddress2(String CardAddress2) {
		this.CardAddress2 = CardAddress2;
	}

	/**
	 * @return the CardZip
	 */
	public String getCardZip() {
		return CardZip;
	}

	/**
	 * @param CardZip
	 *            the CardZip to set
	 */
	public void setCardZip(String CardZip) {
		this.CardZip = CardZip;
	}

	public String getDefaultCard() {
		return defaultCard;
	}

	public void setDefaultCard(String val) {
		defaultCard = val;
	}

	/**
	 * Card Expiry Days
	 */
	public Integer getCardExpiryDays() {
		return cardExpiryDays;
	}

	public void setCardExpiryDays(Integer cardExpiryDays) {
		this.cardExpiryDays = cardExpiryDays;
	}
}
