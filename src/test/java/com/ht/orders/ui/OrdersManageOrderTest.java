/*
 * Tests the screen for managing orders, with its three tabs, against orders placed through cds for
 * a new customer logged in before each test. place is also used by the payment test to create
 * rides. Rows are read by asking each tab's adapter for position 0 instead of from laid-out lists.
 * Tests cover upcoming, past and payment tabs, rating a past ride, view reuse while scrolling,
 * cancelling, and editing every field of an upcoming order up to the update sent to the stub.
 */
package com.ht.orders.ui;

import static com.ht.orders.TestSupport.await;
import static com.ht.orders.TestSupport.cds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.orders.TestSupport;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.ExistingOrder;
import com.ht.orders.databeans.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersManageOrderTest {

	/**
	 * Two days ahead (2 × 86400000 ms), as a query value: the space is "+" and each colon becomes
	 * %3A, so a time such as 12:30:00 is sent as 12%3A30%3A00.
	 */
	static final String FUTURE = "&pickupDate=" + new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss")
			.format(new Date(System.currentTimeMillis() + 2 * 86400000L)).replace(":", "%3A");

	/** Places an order for the logged-in customer through the stub; "&isImmi=Y" is past at once. Gives conf|id|date|pin|rate. */
	static String[] place(String when) throws Exception {
		// The when argument is appended last, so it adds either a pickupDate or isImmi. It uses
		// the customer id set by logIn, which must run first.
		return cds("command=addOrderForId&u=ANDROIDORDERING&fleetId=4&customerId=" + AppManager.customerInfo.getCustomerId()
				+ "&pickupCity=1001&pickupState=CA&street1=100+N+Michigan+Ave&dropoffCity=1044&dropoffState=CA"
				+ "&dropoffStreet1=Sheridan+Rd&numPassengers=1&callBackNumber=3125550123" + when).split("\\|");
	}

	@Before
	public void logIn() throws Exception {
		// Each test gets a fresh customer, so orders, cards and payments from other tests never
		// show up in its lists.
		TestSupport.logIn(TestSupport.newCustomer());
	}

	private ManageOrderActivity open() {
		ManageOrderActivity a = Robolectric.buildActivity(ManageOrderActivity.class).setup().get();
		// The pager gets its adapter once the order lists are loaded, which is what the tests
		// below wait on.
		await("the order lists", () -> a.mPager.getAdapter() != null);
		return a;
	}

	/** The first row of a tab, built by its adapter, or the tab's empty-list text. */
	private View row(ManageOrderActivity a, int tab, int button) {
		// Selecting the tab makes the pager create that page's fragment before it is looked up.
		a.findViewById(button).performClick();
		// support-v4 wraps a fragment's view in a frame
		View page = ((ViewGroup) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView()).getChildAt(0);
		// Passing no convertView forces a freshly inflated row, so the result does not depend on
		// any earlier layout.
		return page instanceof ListView ? ((ListView) page).getAdapter().getView(0, null, (ListView) page) : page;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button's listener posted to the main looper before the caller checks
		// its results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.text_view_order_detail)).getText().toString();
	}

	@Test
	public void tabsShowUpcomingAndPastOrdersAndPaymentsAndRateAPastRide() throws Exception {
		String[] upcoming = place(FUTURE), past = place("&isImmi=Y");
		ManageOrderActivity a = open();
		// Checked before any payment exists, so this page is the empty-list text rather than a
		// list.
		assertTrue(((TextView) row(a, 2, R.id.button_payment_history)).getText().toString().startsWith("No payments"));
		String customer = "&customerId=" + AppManager.customerInfo.getCustomerId();
		// The card id is the part of the reply before the first "$".
		String card = cds("command=insertCreditCardInfo&ccType=3&nameOnCC=Pat&ccNumber=4111111111111111&ccExpiry=1299&cvv=123&zip=60601" + customer).split("\\$")[0];
		// The reply fields used are the approval code at index 0 and the date line at index 1.
		String[] paid = cds("command=processCreditCard&cabNumber=101&fare=12.50&tip=2&creditCardId=" + card + customer).split("\\|");

		// Reopened so the lists are loaded again and include the new payment.
		a = open();
		// Only the order placed with FUTURE is upcoming; the immediate one counts as past.
		assertEquals(1, AppManager.existingOrders.size());
		String up = text(row(a, 0, R.id.button_upcoming_orders));
		assertTrue(up, up.startsWith("100 N Michigan Ave, Chicago\n" + upcoming[2]) && up.contains("Conf# " + upcoming[0]));
		View pastRow = row(a, 1, R.id.button_past_orders);
		assertTrue(text(pastRow).contains("Conf# " + past[0] + "  Cab# "));
		// without the screen a past row is read-only and shows the same order
		assertEquals(text(pastRow), text(new PastOrderViewAdapter(a, AppManager.pastOrders, null, R.layout.past_orders_layout, 0).getView(0, null, null)));
		// The amount is fare plus tip, 12.50 + 2 = $14.50.
		assertEquals(paid[1] + "\n$14.50  Cab# 101\nApproval: " + paid[0], ((TextView) row(a, 2, R.id.button_payment_history)).getText().toString());

		pastRow.findViewById(R.id.button_rate_driver).performClick();
		// Rating stores the past order, with a driver id, in AppManager.recentOrder before
		// starting the rating screen.
		assertEquals(RateDriverActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(past[1], AppManager.recentOrder.getOrderId());
		assertFalse(AppManager.recentOrder.getDriverId().isEmpty());
	}

	@Test
	public void scrolledUpcomingRowsKeepTheLayoutOfTheirOrder() throws Exception {
		ManageOrderActivity a = open();
		List<ExistingOrder> orders = new ArrayList<ExistingOrder>();
		for (int i = 0; i < 6; i++) {
			orders.add(new ExistingOrder());
			// Only row 0 has status APO; the five NOCAB rows use the layout with edit buttons.
			orders.get(i).setStatusCode(i == 0 ? "APO" : "NOCAB");
		}
		ListView list = new ListView(a);
		list.setAdapter(new UpcomingOrderViewAdapter(a, orders, a, R.layout.existing_orders_layout, 0));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 300);
		// With a 300-pixel-high list, scrolling 250 pixels takes row 0 out of view and brings
		// lower rows in, which reuses views.
		list.scrollListBy(250);
		// the APO row, which has no buttons, scrolled off and is not reused for the others
		assertTrue(list.getFirstVisiblePosition() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertNotNull(list.getChildAt(i).findViewById(R.id.button_edit_order));
		}
	}

	@Test
	public void cancellingAnUpcomingOrder() throws Exception {
		String[] upcoming = place(FUTURE);
		ManageOrderActivity a = open();
		row(a, 0, R.id.button_upcoming_orders).findViewById(R.id.button_cancel_order).performClick();
		// Confirms the cancel question; ok also idles the looper so the request is sent.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		await("the cancel reply", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Your order has been cancelled!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
		// After cancelling, the screen starts itself again to reload the lists.
		assertEquals(ManageOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The order id from place must be absent from the open orders.
		assertFalse(cds("command=findOpenOrders&customerId=" + AppManager.customerInfo.getCustomerId()).contains(upcoming[1]));
	}

	@Test
	public void editingAnUpcomingOrder() throws Exception {
		// A fixed pickup time lets the displayed date and the reply from getOrderDetails be
		// compared as literals.
		String id = place("&pickupDate=2031-05-06+12%3A30%3A00")[1];
		ManageOrderActivity a = open();
		row(a, 0, R.id.button_upcoming_orders).findViewById(R.id.button_edit_order).performClick();
		Intent[] edit = new Intent[1];
		await("the order detail", () -> (edit[0] = shadowOf(a).getNextStartedActivity()) != null);
		// Pressing edit loads the order into AppManager.editOrder, including the callback number
		// sent by place.
		assertEquals("3125550123", AppManager.editOrder.getCallbackNumber());
		ActivityController<EditOrderActivity> c = Robolectric.buildActivity(EditOrderActivity.class, edit[0]).setup();
		EditOrderActivity e = c.get();
		assertEquals("Sheridan Rd, Evanston", ((TextView) e.findViewById(R.id.text_view_edit_dropoff_address)).getText().toString());
		assertEquals("2031-05-06 12:30 PM", ((TextView) e.findViewById(R.id.text_view_edit_pickup_date)).getText().toString());

		// The address screens fill editOrder as ResidenceAddressActivity does.
		e.findViewById(R.id.button_edit_pickup_address).performClick();
		assertEquals(SelectPickupActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		Order o = AppManager.editOrder;
		o.setPickupStreet1("W Madison St");
		o.setPickupAddress("W Madison St");
		o.setPickupLocation("W Madison St");
		e.findViewById(R.id.button_edit_pickup_dropoff_address).performClick();
		assertEquals(SelectDropoffActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		// The flags tell the address screens which end of the trip is being edited.
		assertTrue(AppManager.isEditDropoff && !AppManager.isEditPickup);
		o.setDestinationCity("1120");
		o.setDestinationStreet1("Lake St");
		o.setDropoffAddress("Lake St");
		o.setDropoffLocation("Lake St");
		// Resume redraws the labels from editOrder, so dropoff city 1120 now reads as Oak Park.
		c.pause().resume();
		assertEquals("Lake St, Oak Park", ((TextView) e.findViewById(R.id.text_view_edit_dropoff_address)).getText().toString());

		// a time picker cancelled after a date does not stop the next one
		e.findViewById(R.id.button_edit_pickup_date).performClick();
		// Confirming the date opens the time picker, which is then cancelled.
		ok((DatePickerDialog) ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		e.findViewById(R.id.button_edit_pickup_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 4 is May.
		date.updateDate(2031, 4, 6);
		ok(date);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 15:30 shows as 03:30 PM in the label checked below.
		time.updateTime(15, 30);
		ok(time);
		for (int button : new int[] {R.id.button_edit_pickup_special_instructions, R.id.button_edit_pickup_callback}) {
			e.findViewById(button).performClick();
			AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(input).getView()).setText(button == R.id.button_edit_pickup_callback ? "3125550199" : "Ring twice");
			ok(input);
		}
		assertEquals("2031-05-06 03:30 PM", ((TextView) e.findViewById(R.id.text_view_edit_pickup_date)).getText().toString());

		e.findViewById(R.id.button_edit_order_update).performClick();
		await("the update reply", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Order Updated.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
		String[] d = cds("command=getOrderDetails&refId=" + id).split("\\|");
		// The stub returns the pickup date as month-day-year with a 12-hour clock; fields 0 to 3
		// are pickup street, pickup city, date and dropoff city.
		assertEquals("W Madison St|1001|05-06-31 03:30 PM|1120", String.join("|", d[0], d[1], d[2], d[3]));
		// Fields 22, 25 and 26 are the dropoff street, callback number and special instructions.
		assertEquals("Lake St|3125550199|Ring twice", String.join("|", d[22], d[25], d[26]));
	}
}
