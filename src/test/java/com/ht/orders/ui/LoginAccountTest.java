package com.ht.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.orders.TestSupport;
import com.ht.orders.app.AppManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {

	/**
	 * Relies on the toast's view holding a TextView with the app's R.id.text; null when no toast
	 * has been shown.
	 */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Null when the field has no error set.
	 */
	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	static void type(Activity a, int id, String text) {
		// Focus moves to the field before its text is set, as when a user types into it.
		a.findViewById(id).requestFocus();
		((TextView) a.findViewById(id)).setText(text);
	}

	static String started(Activity a) {
		// Takes the next started intent off the queue, so a second call sees the one after it.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void logInRefusesEmptyAndWrongCredentialsThenLoadsTheCustomerAndOpensHome() throws Exception {
		String email = TestSupport.newCustomer();
		// Logs in directly to get the customer id, then adds a common place so the app's login has
		// one to load.
		String id = TestSupport.cds("command=loginHT&u=" + email + "&p=" + TestSupport.PASSWORD);
		TestSupport.cds("command=addCommonPlaces&customerId=" + id + "&name=Work&townId=1001&street=225+S+Canal+St");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View button = login.findViewById(R.id.button_login);
		// With both fields empty only the login field's error is checked.
		button.performClick();
		assertEquals(login.getString(R.string.err_invalid_user), error(login, R.id.edit_text_login));
		type(login, R.id.edit_text_login, email);
		button.performClick();
		assertEquals(login.getString(R.string.err_invalid_pass), error(login, R.id.edit_text_password));
		type(login, R.id.edit_text_password, "wrong");
		button.performClick();
		String invalid = login.getString(R.string.err_invalid_user_pass);
		// A wrong password is only found by the CDS, so its error appears asynchronously and must
		// be awaited.
		TestSupport.await("LOGIN_FAILED", () -> invalid.equals(error(login, R.id.edit_text_login)));

		type(login, R.id.edit_text_password, TestSupport.PASSWORD);
		((EditText) login.findViewById(R.id.edit_text_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Peeking leaves the intent in place for started() to take.
		TestSupport.await("home", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(login));
		// Logging in also starts RateDriverNotificationService.
		assertEquals(RateDriverNotificationService.class.getName(),
				shadowOf(login.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(id, AppManager.customerInfo.getCustomerId());
		assertEquals("Pat", AppManager.customerInfo.getFirstName());
		// The phone number given at signup in newCustomer comes back as the first contact.
		assertEquals("3125550123", AppManager.customerContacts.get(0).getData());
		assertEquals("Work", AppManager.customerCommonPlaces.get(0).getPlaceName());
		// Town 1001, the town id given when adding the common place above, must be loaded with its
		// name.
		assertEquals("Chicago", AppManager.getTownName("1001"));
	}

	@Test
	public void forgotPasswordShowsTheCdsReply() throws Exception {
		String email = TestSupport.newCustomer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		forgot(login, email, "You should receive your password shortly.");
		forgot(login, "nobody@example.com", "Invalid Email Entered.");
	}

	private static void forgot(LoginActivity login, String email, String reply) {
		// Each click opens a new dialog; getLatestAlertDialog picks that one, and its view is the
		// e-mail field.
		login.findViewById(R.id.text_view_forgot_password).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The exact text is matched, so the second call waits until the toast changes from the
		// first reply.
		TestSupport.await(reply, () -> reply.equals(toast()));
	}

	@Test
	public void registerSuggestsTownsAndStreetsValidatesAndSignsUpOnce() throws Exception {
		TestSupport.startCds();
		// AppManager state is static and shared between tests, so it is reset before the login
		// screen opens.
		AppManager.resetUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_register).performClick();
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// Submitting the empty form must set errors on the first name and e-mail fields.
		reg.findViewById(R.id.button_register_new).performClick();
		assertEquals("Please enter your First Name.", error(reg, R.id.edit_text_first_name));
		assertEquals("Invalid Email Address.", error(reg, R.id.edit_text_email));

		ListView towns = reg.findViewById(R.id.list_view_cities);
		// The town list's adapter is set only once the towns reply arrives.
		TestSupport.await("towns", () -> towns.getAdapter() != null);
		type(reg, R.id.edit_text_city, "Oak");
		TestSupport.await("town suggestions", () -> towns.getCount() == 1 && towns.isShown());
		towns.performItemClick(towns.getAdapter().getView(0, null, towns), 0, 0);
		// Picking a town hides the list.
		assertEquals(View.GONE, towns.getVisibility());
		ListView streets = reg.findViewById(R.id.list_view_streets);
		// a town typed over the one picked is searched; the house number is the leading digit run
		type(reg, R.id.edit_text_city, "Midway");
		type(reg, R.id.edit_text_street1, "5700 W 63rd");
		// Advancing the looper's clock by two seconds lets any delayed street search posted after
		// typing run before its reply is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.await("street suggestions", () -> streets.isShown());
		assertEquals("5700 W 63rd St", streets.getAdapter().getItem(0));
		type(reg, R.id.edit_text_city, "Oak Park");
		type(reg, R.id.edit_text_street1, "834 La");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The list still shows the earlier result, so the wait is for this exact first item rather
		// than for the list to show.
		TestSupport.await("street suggestions", () -> "834 Lake St".equals(streets.getAdapter().getItem(0)));
		streets.performItemClick(streets.getAdapter().getView(0, null, streets), 0, 0);
		assertEquals("834 Lake St", ((TextView) reg.findViewById(R.id.edit_text_street1)).getText().toString());

		String email = "new" + System.nanoTime() + "@example.com";
		type(reg, R.id.edit_text_first_name, "Ann");
		type(reg, R.id.edit_text_last_name, "Lee");
		type(reg, R.id.edit_text_email, email);
		type(reg, R.id.edit_text_password, "pw");
		type(reg, R.id.edit_text_phone, "7085550199");
		reg.findViewById(R.id.button_register_new).performClick();
		TestSupport.await("SUCESS", () -> "Registered Successfully! Please login!".equals(toast()));
		assertEquals(LoginActivity.class.getName(), started(reg));
		String id = TestSupport.cds("command=loginHT&u=" + email + "&p=pw");
		String[] customer = TestSupport.cds("command=retrieveCustomer&customerId=" + id).split("\\|");
		// Fields 3 and 5 of the stored record hold the street picked and the town id the form
		// sent.
		assertEquals("834 Lake St|1120", customer[3] + "|" + customer[5]);

		// A second submit with the same e-mail must put the taken error on the e-mail field and
		// move focus there.
		reg.findViewById(R.id.button_register_new).performClick();
		TestSupport.await("TAKEN", () -> "User already exists!".equals(error(reg, R.id.edit_text_email)));
		assertTrue(reg.findViewById(R.id.edit_text_email).isFocused());
	}
}
