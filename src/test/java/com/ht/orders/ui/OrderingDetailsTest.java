/*
 * Tests the later ordering screens against the CDS: callback number, details, how to pay, summary,
 * review, tracking and cancel. One customer per run is made lazily in the @Before method, with a
 * cell contact and a card, and logged in once so AppManager holds the default card. Before each
 * test, TestSupport.startCds is called and AppManager.order is reset to a taxi-now street pickup,
 * so a test can begin on any screen. next waits for the intent a screen starts and builds the
 * following screen from it, chaining screens as the app would. stubRecord reads the stored order
 * back for field-by-field checks.
 */
package com.ht.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ht.orders.TestSupport;
import com.ht.orders.app.AppManager;
import com.ht.orders.app.GeoCodeAddressParser;
import com.ht.orders.databeans.CustomerCreditCard;
import com.ht.orders.databeans.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderingDetailsTest {

	/**
	 * Static so it outlives the per-test instances JUnit creates; it is null only before the first
	 * test, which makes the customer.
	 */
	private static String email;

	/** A fresh customer with a cell contact and a card on file, logged in and home once; then a
	 *  "taxi now" pickup at a street address, as ResidenceAddressActivity leaves the order. */
	@Before
	public void logInAndPickUpAtAStreet() throws Exception {
		if (email == null) {
			email = TestSupport.newCustomer();
			String id = TestSupport.cds("command=loginHT&u=" + email + "&p=" + TestSupport.PASSWORD);
			// This cell contact is the one CallBackNumberActivity later offers as the default
			// callback.
			TestSupport.cds("command=addContact&type=3&contact=3125550188&customerId=" + id);
			TestSupport.cds("command=insertCreditCardInfo&ccType=3&nameOnCC=Pat+Rider&ccNumber=4111111111111111"
					+ "&ccExpiry=1299&cvv=123&zip=60601&customerId=" + id);
			// Home is shown once so it loads the card on file; the wait ends when the default card
			// has an id.
			Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(email)).setup();
			TestSupport.await("the card on file", () -> !"".equals(AppManager.defaultCreditCard.getCardId()));
		}
		TestSupport.startCds();
		// The order is reset and filled as ResidenceAddressActivity would leave it, giving every
		// test the same street pickup.
		AppManager.resetOrder();
		Order o = AppManager.order;
		o.setImmediate(true);
		o.setPickupCity("1001");
		o.setPickupState("CA");
		o.setPickupStreet1("100 N Michigan Ave");
		o.setPickupAddress("100 N Michigan Ave");
		o.setPickupLocation("100 N Michigan Ave");
	}

	private static String startedName(Activity from) {
		// A screen may start the next one only after a server reply, hence the wait. peek leaves
		// the intent queued so next can still take it.
		TestSupport.await("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		assertEquals(type.getName(), startedName(from));
		// getNextStartedActivity removes the intent from the queue, so each started screen is
		// built only once.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String[] stubRecord(String orderId) throws Exception {
		// The reply is split without a limit, so trailing empty fields are dropped.
		return TestSupport.cds("command=findOpenOrderDetail&orderId=" + orderId).split("\\|");
	}

	private static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Answers the CVV prompt, the latest dialog. */
	private static void answerCvv(String cvv) {
		// The CVV prompt's custom view is the EditText itself. Idling after OK runs whatever the
		// click posted, such as the next prompt or screen.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(cvv);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callbackNumberIsChosenFromTheContactsAndABadOneIsRefused() {
		CallBackNumberActivity screen = Robolectric.buildActivity(CallBackNumberActivity.class).setup().get();
		InstantAutoComplete number = (InstantAutoComplete) screen.findViewById(R.id.auto_complete_text_view_number);
		// The customer's cell contact is the default callback.
		assertEquals("3125550188", number.getText().toString());
		screen.findViewById(R.id.button_next).performClick();
		next(screen, OrderDetailActivity.class);
		assertEquals("3125550188", AppManager.order.getCallbackNumber());

		// A six-character number is refused with the field error, and no screen is started.
		number.setText("555-12");
		screen.findViewById(R.id.button_next).performClick();
		assertEquals(screen.getString(R.string.err_invalid_phone_number), number.getError().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void passengersAndCabTypeReachTheSummaryAndAStreetOrderIsPlacedAndTracked() throws Exception {
		// a business drop-off, as SearchBusinessActivity leaves it
		AppManager.order.setDestinationPublicPlaceId("2010");
		AppManager.order.setDestinationCity("1044");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
		// Two plus clicks give the 3 passengers shown on the summary, so the count starts at 1.
		detail.findViewById(R.id.button_passenger_plus).performClick();
		detail.findViewById(R.id.button_passenger_plus).performClick();
		detail.findViewById(R.id.radio_button_van).performClick();
		detail.findViewById(R.id.button_next).performClick();
		HowToPayActivity pay = next(detail, HowToPayActivity.class);
		// Paying in the taxi skips any prompt and goes straight to the summary.
		pay.findViewById(R.id.button_pay_in_taxi).performClick();
		OrderSummaryActivity summary = next(pay, OrderSummaryActivity.class);
		assertEquals("3", text(summary, R.id.text_view_num_of_passengers));
		assertEquals("Van", text(summary, R.id.text_view_cab_type));
		assertEquals("100 N Michigan Ave, Chicago", text(summary, R.id.text_view_pickup_address));

		summary.findViewById(R.id.button_submit_order).performClick();
		OrderReviewActivity review = next(summary, OrderReviewActivity.class);
		// The record's fields checked here are the confirmation (index 8), cab type (5),
		// destination town (3), passengers (24) and the rate line (14). The first line of the
		// review's detail text must equal that rate line.
		String[] record = stubRecord(AppManager.order.getOrderId());
		assertEquals("Confirmation #: " + record[8], text(review, R.id.text_view_confirmation));
		assertEquals("3", record[24]);
		assertEquals("Van", record[5]);
		assertEquals("1044", record[3]);
		assertEquals(record[14], text(review, R.id.text_view_order_detail).trim().split("\n")[0]);
		assertTrue(record[14].startsWith("Estimated Rate: $"));

		review.findViewById(R.id.button_track_taxi).performClick();
		TexiPathActivity map = next(review, TexiPathActivity.class);
		// The tracking map puts the pickup marker at the record's latitude (index 16).
		assertEquals(Double.parseDouble(record[16]), map.pickupMarker.getPosition().latitude, 1e-6);
		assertTrue(map.pickupMarker.getTitle().endsWith("100 N Michigan Ave, Chicago"));
		// The cab marker appears only after a location reply. Its position must be within 0.01
		// degrees of the CDS position parsed by GeoCodeAddressParser.
		TestSupport.await("the cab's position", () -> map.cabMarker != null);
		LatLng cab = GeoCodeAddressParser.parseAddress(
				TestSupport.cds("command=getOrderCabLocation&orderId=" + AppManager.order.getOrderId()));
		assertEquals(cab.latitude, map.cabMarker.getPosition().latitude, 0.01);
		assertEquals(cab.longitude, map.cabMarker.getPosition().longitude, 0.01);
	}

	@Test
	public void mobilePayAsksForTheCvvAndChecksTheCardOnFile() {
		// a listed card without an id is passed over for the default card
		AppManager.customerCreditsList.add(new CustomerCreditCard());
		HowToPayActivity pay = Robolectric.buildActivity(HowToPayActivity.class).setup().get();
		// Mobile pay first opens the CVV prompt.
		pay.findViewById(R.id.button_mobile_pay).performClick();
		// An empty CVV is refused: the prompt is shown again with the Invalid CVV/CVC error, and
		// only then is 123 accepted.
		answerCvv("");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid CVV/CVC", ((EditText) shadowOf(again).getView()).getError().toString());
		answerCvv("123");
		next(pay, OrderSummaryActivity.class);
		assertEquals("123", AppManager.order.getCvv());
		// The order gets the default card's id, not the blank card listed at the start of the
		// test.
		assertEquals(AppManager.defaultCreditCard.getCardId(), AppManager.order.getCreditCardId());
	}

	@Test
	public void payingForSomeoneElseTakesTheirEmailAndTheReviewShowsThePin() throws Exception {
		HowToPayActivity pay = Robolectric.buildActivity(HowToPayActivity.class).setup().get();
		// Paying for someone else also asks for the CVV before the email screen opens.
		pay.findViewById(R.id.button_paying_for_someone).performClick();
		answerCvv("123");
		AddEmailActivity addEmail = next(pay, AddEmailActivity.class);
		EditText email = (EditText) addEmail.findViewById(R.id.editTextemail);
		// An address with nothing after the @ but no dot is refused with a custom toast whose text
		// view holds the message.
		email.setText("friend@example");
		addEmail.findViewById(R.id.button_next).performClick();
		assertEquals("Please enter valid email add",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		// Two comma-separated addresses are accepted and kept unchanged in the static
		// Order.ccofEmail.
		email.setText("friend@example.com, pal@example.com");
		addEmail.findViewById(R.id.button_next).performClick();
		OrderSummaryActivity summary = next(addEmail, OrderSummaryActivity.class);
		assertEquals("friend@example.com, pal@example.com", Order.ccofEmail);

		summary.findViewById(R.id.button_submit_order).performClick();
		OrderReviewActivity review = next(summary, OrderReviewActivity.class);
		TextView pin = (TextView) review.findViewById(R.id.text_view_cc_pin);
		assertEquals(View.VISIBLE, pin.getVisibility());
		// Paying for someone else makes the review show a PIN that begins with the record's field
		// 15.
		assertTrue(pin.getText().toString().startsWith("PIN: " + stubRecord(AppManager.order.getOrderId())[15]));
	}

	@Test
	public void aCorporateAccountIsCheckedWithTheServer() {
		HowToPayActivity pay = Robolectric.buildActivity(HowToPayActivity.class).setup().get();
		pay.findViewById(R.id.button_eticket_voucher).performClick();
		ValidateCorporateAccountActivity account = next(pay, ValidateCorporateAccountActivity.class);
		EditText number = (EditText) account.findViewById(R.id.edit_text_account_num);
		// The account check goes to the server, so the refusal alert is awaited rather than
		// asserted at once.
		number.setText("CORP999");
		((EditText) account.findViewById(R.id.edit_text_eticket_voucher)).setText("V123");
		account.findViewById(R.id.button_next).performClick();
		TestSupport.await("the unknown account refused", () -> latestAlert().startsWith("Invalid Account Number"));

		number.setText("CORP100");
		account.findViewById(R.id.button_next).performClick();
		next(account, OrderSummaryActivity.class);
		// A known account passes to the summary and sets the account id the CDS holds for it.
		assertEquals("71", AppManager.order.getCorporateAccountId());
	}

	@Test
	public void anAirportOrderIsPlacedAndAnErrorReplyIsShown() throws Exception {
		// As AirportLocationActivity leaves the order for O'Hare Terminal 1.
		Order o = AppManager.order;
		// An airport pickup: airport flag, place id, place sequence, town and address.
		o.setAirportPickup(true);
		o.setPickupPublicPlaceId("3001");
		o.setPickupPlaceSequenceId("1");
		o.setPickupCity("1156");
		o.setPickupAddress("O'Hare Airport Terminal 1");
		// a residence drop-off, as ResidenceAddressActivity leaves it
		o.setDestinationCity("1044");
		o.setDestinationState("CA");
		o.setDestinationStreet1("Sheridan Rd");
		// The summary is started directly on the prepared order.
		OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class).setup().get();
		summary.findViewById(R.id.button_submit_order).performClick();
		OrderReviewActivity review = next(summary, OrderReviewActivity.class);
		assertEquals("Confirmation #: " + stubRecord(o.getOrderId())[8], text(review, R.id.text_view_confirmation));
		// For an airport pickup the review shows a fixed message instead of the rate, while the
		// rate line is kept on the order and matches the record.
		assertEquals(review.getString(R.string.text_view_apo_order_review_message), text(review, R.id.text_view_order_detail));
		String[] record = stubRecord(o.getOrderId());
		assertEquals("Sheridan Rd", record[22]);
		assertTrue(record[14].startsWith("Estimated Rate: $"));
		assertEquals(record[14], o.getRate());

		// The pickup place is changed, and a second submit from the same summary gets an error
		// reply from the CDS, which is shown verbatim in an alert.
		o.setPickupPublicPlaceId("2001");
		summary.findViewById(R.id.button_submit_order).performClick();
		TestSupport.await("the error shown", () -> "The pickup is not an airport".equals(latestAlert()));
	}

	@Test
	public void anOrderIsCancelledAtTheSummaryAndFromTheReview() throws Exception {
		OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class).setup().get();
		// Cancelling at the summary asks for confirmation, and yes returns to home.
		summary.findViewById(R.id.button_cancel_summary).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity.class.getName(), startedName(summary));
		// The home intent is removed so the peek in next sees the review screen rather than this
		// earlier start.
		shadowOf(summary).getNextStartedActivity();

		summary.findViewById(R.id.button_submit_order).performClick();
		OrderReviewActivity review = next(summary, OrderReviewActivity.class);
		review.findViewById(R.id.button_cancel_summary).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity.class.getName(), startedName(review));
		// Cancelling from the review marks the stored order CANCELLED in its status field (index
		// 6).
		assertEquals("CANCELLED", stubRecord(AppManager.order.getOrderId())[6]);
	}
}
