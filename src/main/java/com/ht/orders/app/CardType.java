package com.ht.orders.app;

import java.util.regex.Pattern;

/**
 * Card brands told apart by the number's leading digits and length. The names match the
 * card types chosen on the add-card screen; a number of no known brand is UNKNOWN.
 */
public enum CardType {

	VISA("^4[0-9]{12}(?:[0-9]{3})?$"),
	MASTERCARD("^5[1-5][0-9]{14}$"),
	AMERICAN_EXPRESS("^3[47][0-9]{13}$"),
	DISCOVER("^6(?:011|5[0-9]{2})[0-9]{12}$"),
	UNKNOWN(null);

	private final Pattern pattern;

	CardType(String regex) {
		this.pattern = regex == null ? null : Pattern.compile(regex);
	}

	public static CardType detect(String number) {
		for (CardType type : values()) {
			if (type.pattern != null && number != null && type.pattern.matcher(number).matches()) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
