/*
 * Tabulates card numbers with the brand CardType.detect must give for each, compared by enum name.
 */
package com.ht.orders.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardTypeTest {

	@Test
	public void brandComesFromLeadingDigitsAndLength() {
		// The prefix alone is not enough: a 15-digit number starting with 4, a 16-digit number
		// starting with 37 and a spaced number all give UNKNOWN, as does 6012, although 6011 and
		// 65 give DISCOVER.
		String[][] cases = { { "4111111111111111", "VISA" }, { "4222222222222", "VISA" },
				{ "5500000000000004", "MASTERCARD" }, { "6011000000000004", "DISCOVER" },
				{ "6500000000000002", "DISCOVER" }, { "378282246310005", "AMERICAN_EXPRESS" },
				{ "341111111111111", "AMERICAN_EXPRESS" }, { "411111111111111", "UNKNOWN" },
				{ "5600000000000003", "UNKNOWN" }, { "6012000000000000", "UNKNOWN" },
				{ "3782822463100050", "UNKNOWN" }, { "", "UNKNOWN" }, { "4111 1111 1111 1111", "UNKNOWN" } };
		// The card number is the assertion message, so a failure names its case.
		for (String[] c : cases)
			assertEquals(c[0], c[1], CardType.detect(c[0]).name());
	}
}
