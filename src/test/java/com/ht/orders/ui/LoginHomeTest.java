/*
 * Robolectric tests of the home screen that a logged-in customer reaches, driving it with real
 * clicks and checking which screen each click starts, using the shared started helper. Each test
 * makes a new customer with TestSupport.newCustomer and builds MainActivity from the intent
 * TestSupport.logIn returns. Server-side state is prepared or read back with TestSupport.cds
 * queries. The activities fill the static AppManager fields asynchronously, so any check that
 * depends on a server reply waits with TestSupport.await instead of asserting at once. The tests
 * cover navigation, the card-expiry toasts, logout by back with the saved-credential login, and
 * push registration.
 */
package com.ht.orders.ui;

import static com.ht.orders.ui.LoginAccountTest.started;
import static com.ht.orders.ui.LoginAccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;

import cdsstub.CdsTestAccess;

import com.google.android.gcm.GCMRegistrar;
import com.ht.orders.TestSupport;
import com.ht.orders.app.AppManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginHomeTest {

	/**
	 * Logs the customer in at the CDS to get their customer id and stores a test VISA card with
	 * the given MMyy expiry. It then lists the cards and returns the nineteenth pipe-separated
	 * field, which the expiry test parses as a day count. The split has no limit, so trailing
	 * empty fields are dropped and that index must still be present in the reply.
	 */
	private static String addCard(String email, String mmyy) throws Exception {
		// The loginHT reply is used directly as the customer id in the next two queries.
		String id = TestSupport.cds("command=loginHT&u=" + email + "&p=" + TestSupport.PASSWORD);
		TestSupport.cds("command=insertCreditCardInfo&customerId=" + id + "&ccNumber=4111111111111111&ccExpiry="
				+ mmyy + "&cvv=123&ccType=VISA&nameOnCC=Pat+Rider&zip=60601");
		return TestSupport.cds("command=getCreditCardsInfo&customerId=" + id + "&fleetId=4").split("\\|")[18];
	}

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		String email = TestSupport.newCustomer();
		// setup() runs the create, start and resume steps, so the buttons exist and the screen's
		// startup requests have begun before the first click.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(email)).setup();
		MainActivity home = controller.get();
		// Each click is checked against the class name that started(home) reports for the screen
		// the click opened.
		home.findViewById(R.id.button_manage_profile).performClick();
		assertEquals(CustomerProfileActivity.class.getName(), started(home));
		home.findViewById(R.id.button_existing_orders).performClick();
		assertEquals(ManageOrderActivity.class.getName(), started(home));
		home.findViewById(R.id.button_taxi_now).performClick();
		assertEquals(SelectPickupActivity.class.getName(), started(home));
		// Taxi now and taxi later differ only in the immediate flag they leave on the shared
		// AppManager.order, checked after each click.
		assertTrue(AppManager.order.isImmediate());
		home.findViewById(R.id.button_taxi_later).performClick();
		assertEquals(PickupupTimeActivity.class.getName(), started(home));
		assertFalse(AppManager.order.isImmediate());

		// With a fixed device position, find me starts the map at once and passes the position as
		// extras; the longitude must match to within 1e-9.
		TestSupport.placeDevice(home, 41.88, -87.63);
		home.findViewById(R.id.button_find_me).performClick();
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(PlacesMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(-87.63, map.getDoubleExtra("user_longitude", 0), 1e-9);

		// The customer has no card yet, so make payment opens the add-card screen and sets
		// AppManager.showNote.
		home.findViewById(R.id.button_make_payment).performClick();
		assertEquals(AddCreditCardDetailsActivity.class.getName(), started(home));
		assertTrue(AppManager.showNote);
		// The card is added at the CDS behind the app's back. A pause and resume makes home reload
		// the customer, and the test waits until the card flag is set. Only then does the same
		// button open MakePaymentActivity.
		addCard(email, "1299");
		controller.pause().resume();
		TestSupport.await("the card on file", () -> AppManager.customerInfo.getHaveCCOFRegistered());
		home.findViewById(R.id.button_make_payment).performClick();
		assertEquals(MakePaymentActivity.class.getName(), started(home));
	}

	@Test
	public void homeWarnsOnceOfACardExpiringWithin30DaysAndOfAnExpiredOne() throws Exception {
		String email = TestSupport.newCustomer();
		// The expiry is the current month in MMyy form, so the card always falls within the 30-day
		// warning window.
		int days = Integer.parseInt(addCard(email, new SimpleDateFormat("MMyy").format(new Date())));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(email)).setup();
		// The alert flag being cleared shows the expiry check has run, so the toast can now be
		// read.
		TestSupport.await("the card check", () -> !AppManager.showCreditCardExpiryAlert);
		// the CDS counts the days left in the month: 0 on its last day, which shows nothing
		assertEquals(days == 0 ? null : "Your credit card XXXXXXXXXXXX1111 is expiring in " + days
				+ (days > 1 ? " days." : " day."), toast());
		// The toast is cleared so that the null check after the resume proves no second warning
		// was made.
		ShadowToast.reset();
		home.pause().resume();
		// The non-empty card id shows the resumed screen has loaded the card again before the
		// toast is checked.
		TestSupport.await("the card again", () -> !"".equals(AppManager.defaultCreditCard.getCardId()));
		assertNull(toast());

		// The stored expiry is moved to a past month. A fresh login and home screen then run the
		// check again and must report the card as expired.
		CdsTestAccess.setCardExpiry(AppManager.defaultCreditCard.getCardId(), "0120");
		Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(email)).setup();
		TestSupport.await("the card check after the next login", () -> !AppManager.showCreditCardExpiryAlert);
		assertEquals("Your credit card XXXXXXXXXXXX1111 is expired.", toast());
	}

	@Test
	public void backLogsOutAndTheSavedCredentialsLogInOnTheNextStart() throws Exception {
		String email = TestSupport.newCustomer();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(email)).setup().get();
		// Back on home logs out. It starts the login screen with exactly FLAG_ACTIVITY_CLEAR_TOP
		// and empties the customer id.
		home.onBackPressed();
		Intent loginIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, loginIntent.getFlags());
		assertEquals("", AppManager.customerInfo.getCustomerId());
		// The latest dialog is remembered so the assertSame below can prove the login screen
		// opened after logout starts no new login progress dialog.
		Dialog loginProgress = ShadowDialog.getLatestDialog();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		// The login screen is refilled with the saved password.
		assertEquals(TestSupport.PASSWORD, ((EditText) login.findViewById(R.id.edit_text_password)).getText().toString());
		// The application's flags must have FLAG_ALLOW_BACKUP cleared.
		assertEquals("the saved password stays out of backups", 0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
		assertSame("no new login", loginProgress, ShadowDialog.getLatestDialog());

		// A start without the logout intent logs in by itself with the saved credentials. The test
		// waits until some screen is started, then checks that it is home and that the customer's
		// first name was loaded.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.await("auto-login", () -> shadowOf(next).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(next));
		assertEquals("Pat", AppManager.customerInfo.getFirstName());
	}

	@Test
	public void pushRegistrationGetsAnIdOnTheFirstStartAndRegistersItOnTheNext() throws Exception {
		String email = TestSupport.newCustomer();
		Intent intent = TestSupport.logIn(email);
		Context app = RuntimeEnvironment.getApplication();
		// The first start only obtains a GCM registration id; nothing is registered on the server
		// yet.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertNotEquals("", regId);
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// A second start with the same login registers the stored id on the server, which is
		// awaited.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		TestSupport.await("server registration", () -> GCMRegistrar.isRegisteredOnServer(app));
		// The id is URL-encoded because it goes into a query string. An UNREGISTERED reply to the
		// unregister command is taken as proof that the CDS held this device for the customer.
		String query = "command=unregisterDeviceForNotification&customerId=" + AppManager.customerInfo.getCustomerId()
				+ "&regId=" + URLEncoder.encode(regId, "UTF-8");
		TestSupport.await("the device at the CDS", () -> {
			try {
				return "UNREGISTERED".equals(TestSupport.cds(query));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
