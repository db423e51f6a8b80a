/*
 * Drives the screen for paying for a recent ride under Robolectric, against replies fetched with
 * cds for a newly logged-in customer. One test checks that pausing and resuming replaces the cab
 * prompt rather than stacking a second one. The other test enters a wrong cab number, then the
 * right one, and follows the started intent into the payment detail screen. It then pays with a
 * tip and checks the amount and approval code in the payment history.
 */
package com.ht.orders.ui;

import static com.ht.orders.TestSupport.await;
import static com.ht.orders.TestSupport.cds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ht.orders.TestSupport;
import com.ht.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersMakePaymentTest {

	/**
	 * Needs at least one ride row in a.main. The row's pay button must open the cab popup before
	 * the number is typed and Next is pressed.
	 */
	private static void cabNumber(MakePaymentActivity a, String cab) {
		a.main.getChildAt(0).findViewById(R.id.button_pay_for_this_order).performClick();
		assertTrue(a.cabConfirmationPopup.isShowing());
		a.editTextCabNumber.setText(cab);
		a.cabConfirmationPopup.getContentView().findViewById(R.id.button_next).performClick();
	}

	/** The message of the latest alert, or null while a progress dialog is the latest. */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof ProgressDialog ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void resumedWithoutRecentRidesShowsOneCabPrompt() throws Exception {
		TestSupport.logIn(TestSupport.newCustomer());
		ActivityController<MakePaymentActivity> c = Robolectric.buildActivity(MakePaymentActivity.class).setup();
		// The prompt is built asynchronously after setup, so the test waits for it instead of
		// reading the field at once.
		await("the cab prompt", () -> c.get().cabConfirmationPopup != null);
		PopupWindow first = c.get().cabConfirmationPopup;
		c.pause().resume();
		// Comparing by identity detects that resume built a new popup. The asserts below require
		// the old one to be dismissed, so only one prompt shows.
		await("the new cab prompt", () -> c.get().cabConfirmationPopup != first);
		assertFalse(first.isShowing());
		assertTrue(c.get().cabConfirmationPopup.isShowing());
	}

	@Test
	public void payingForARecentRideByCabNumberAndAWrongCabNumberRefused() throws Exception {
		TestSupport.logIn(TestSupport.newCustomer());
		// Appended to every cds query so the stub acts on this test's customer only.
		String customer = "&customerId=" + AppManager.customerInfo.getCustomerId();
		cds("command=insertCreditCardInfo&ccType=3&nameOnCC=Pat&ccNumber=4111111111111111&ccExpiry=1299&cvv=123&zip=60601" + customer);
		String[] ride = OrdersManageOrderTest.place("&isImmi=Y");
		MakePaymentActivity a = Robolectric.buildActivity(MakePaymentActivity.class).setup().get();
		// Waits for exactly one recent ride, which is the immediate order placed above.
		await("the recent rides", () -> a.main.getChildCount() == 1);
		TextView ride0 = (TextView) a.main.getChildAt(0).findViewById(R.id.text_view_order_info);
		assertTrue(ride0.getText().toString().startsWith("100 N Michigan Ave, Chicago\n"));

		cabNumber(a, "999");
		// Matching on the message skips any progress dialog, because alert() returns null for one.
		await("the refusal", () -> "Invalid Cab Number".equals(alert()));
		// Kept so the later wait can tell the payment result apart from this refusal.
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();

		String cab = AppManager.paymentOrders.get(0).getCabNumber();
		cabNumber(a, cab);
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda keep the intent. getNextStartedActivity removes each
		// intent it returns, so the value must be captured on the call that finds it.
		await("the payment screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		OrderPaymentDetailActivity d = Robolectric.buildActivity(OrderPaymentDetailActivity.class, next[0]).setup().get();
		// The fare is the rate field with its label stripped; for example "Estimated Rate: $12.50"
		// leaves "12.50".
		String fare = ride[4].replace("Estimated Rate: $", "");
		assertEquals("Cab# " + cab + "\n" + ride[4], ((TextView) d.findViewById(R.id.text_view_payment_detail)).getText().toString());
		assertEquals(fare, ((EditText) d.findViewById(R.id.edit_text_fare)).getText().toString());
		((EditText) d.findViewById(R.id.edit_text_tip)).setText("2");
		d.findViewById(R.id.button_pay).performClick();
		// The latest alert must differ from the refusal and not be a progress dialog, so the wait
		// ends only on the payment reply.
		await("the payment", () -> ShadowAlertDialog.getLatestAlertDialog() != refusal && alert() != null);
		String[] paid = cds("command=paymentHistory" + customer).split("\\|");
		// History field 2 is the total with two decimals; for example 12.50 plus the tip of 2
		// gives "14.50".
		assertEquals(String.format("%.2f", Double.parseDouble(fare) + 2), paid[2]);
		assertEquals("Paid $" + paid[2] + ", approval code " + paid[0], alert());
		// A paid ride no longer counts as recent, so the reply is empty.
		assertEquals("", cds("command=findCustomerRecentOrders" + customer));
	}
}
