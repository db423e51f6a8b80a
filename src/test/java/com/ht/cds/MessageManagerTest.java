package com.ht.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ht.orders.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

	private final String[] reply = new String[1];
	private final com.ht.callback.Callback keep = message -> reply[0] = message;

	private String awaitReply() {
		TestSupport.await("the CDS reply", () -> reply[0] != null);
		String message = reply[0];
		// Emptying the slot makes the next awaitReply wait for a fresh reply instead of returning
		// the old one.
		reply[0] = null;
		return message;
	}

	@Test
	public void repliesOfEachShapeComeFromTheStub() throws Exception {
		String email = TestSupport.newCustomer();
		MessageManager.loginHT(email, TestSupport.PASSWORD, "4", keep);
		String customerId = awaitReply();

		MessageManager.retrieveCustomer(customerId, keep);
		// The limit of 28 keeps trailing empty fields of the "|"-separated customer record instead
		// of dropping them.
		String[] record = awaitReply().split("\\|", 28);
		assertEquals(customerId, record[0]);
		assertEquals("Pat", record[1]);

		MessageManager.getTowns("CA", "4", keep);
		assertTrue(awaitReply().contains("1156:O'Hare"));

		MessageManager.insertCreditCardInfo("ccType=3&nameOnCC=Pat+Rider&customerId=" + customerId
				+ "&ccNumber=4111111111111111&ccExpiry=1299&cvv=123&zip=60601", "4", keep);
		// The card reply is the new card id and a second field joined by "$"; field 1 must be "1".
		String[] card = awaitReply().split("\\$");
		assertEquals("1", card[1]);

		// an update's query reaches the CDS as parameters, as an insert's does
		MessageManager.UpdateCreditCard("ccId=" + card[0] + "&zip=60602", "4", keep);
		assertEquals(card[0] + "$1", awaitReply());
	}

	@Test
	public void aUrlThatCannotBeBuiltGivesAnError() {
		// With null resources no URL can be built, and the error reply is read at once without
		// running the looper; later tests reset the resources through TestSupport.startCds.
		MessageManager.setResources(null);
		MessageManager.getTowns("CA", "4", keep);
		assertTrue(reply[0].startsWith("ERROR-"));
	}
}
