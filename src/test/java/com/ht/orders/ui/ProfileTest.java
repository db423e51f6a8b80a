/*
 * Tests the customer profile's three tabs (contacts, common places and cards) together with the
 * screens for adding and editing each. Every test logs in a new customer and seeds data with cds.
 * It opens the profile on a tab, reads rows fresh from that tab's list adapter, and follows
 * started intents into the add or edit screens. Afterwards it checks the changes by querying cds
 * directly. Adding, editing or deleting ends by returning to the profile or by finishing it, and
 * the tests wait for that before they query.
 */
package com.ht.orders.ui;

import static com.ht.orders.TestSupport.await;
import static com.ht.orders.TestSupport.cds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.orders.TestSupport;
import com.ht.orders.app.AppManager;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The order matches pager positions, so TABS[i] selects page i.
	 */
	private static final int[] TABS = { R.id.button_phone_numbers, R.id.button_common_places, R.id.button_credit_card };
	private CustomerProfileActivity profile;
	/**
	 * The logged-in customer's id, appended to each direct cds query.
	 */
	private String id;

	private void logIn() throws Exception {
		TestSupport.logIn(TestSupport.newCustomer());
		id = AppManager.customerInfo.getCustomerId();
	}

	private void openProfile(int tab) {
		profile = Robolectric.buildActivity(CustomerProfileActivity.class).setup().get();
		await("profile", () -> profile.mPager.getAdapter() != null);
		// Each call builds a new profile activity, so earlier references to profile are stale
		// afterwards.
		profile.findViewById(TABS[tab]).performClick();
		await("tab", () -> page(tab) != null);
	}

	private ListAdapter page(int i) {
		ListFragment f = (ListFragment) profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		// Null until the page's fragment exists and has a view, which makes it usable as a wait
		// condition.
		return f == null || f.getView() == null ? null : f.getListAdapter();
	}

	private View row(int page, int i) {
		return page(page).getView(i, null, null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private <T extends Activity> T next(Class<T> type) {
		Intent[] i = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so intents for other screens are
		// dropped while polling for the wanted one.
		await(type.getSimpleName(), () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& i[0].getComponent().getClassName().equals(type.getName()));
		// The found intent starts the screen, so extras such as the row being edited reach it.
		return Robolectric.buildActivity(type, i[0]).setup().get();
	}

	private <T extends Activity> T add(Class<T> type, int tab) {
		openProfile(tab);
		// The same menu item opens the add screen for whichever tab is selected.
		shadowOf(profile).clickMenuItem(R.id.item_add_contact);
		return next(type);
	}

	private void card(String type, String number) throws Exception {
		cds("command=insertCreditCardInfo&customerId=" + id + "&ccType=" + type + "&nameOnCC=Pat&ccNumber=" + number + "&ccExpiry=1299&cvv=123&zip=60601");
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void tabsShowContactsPlacesAndCards() throws Exception {
		logIn();
		cds("command=addCommonPlaces&customerId=" + id + "&name=Work&street=225+S+Canal+St&townId=1001&state=CA&companyName=&publicPlaceId=2001");
		card("3", "4111111111111111");
		card("2", "5500000000000004");
		openProfile(0);
		// Row 0 is the contact that newCustomer creates.
		assertEquals("3125550123\nHome", text(row(0, 0), R.id.text_view_contact__place_detail));
		assertEquals("Work\n225 S Canal St, Chicago, CA", text(row(1, 0), R.id.text_view_contact__place_detail));
		// Switched by swiping the pager, not by the button, so the next assert checks that the tab
		// button still turns blue.
		profile.mPager.setCurrentItem(2);
		await("cards", () -> page(2) != null);
		assertEquals(profile.getResources().getColor(R.color.blue), ((TextView) profile.findViewById(R.id.button_credit_card)).getCurrentTextColor());
		assertEquals(2, page(2).getCount());
		// The card is shown masked to its last four digits, with the label text exactly as the app
		// spells it.
		assertEquals("Pat\nXXXXXXXXXXXX1111\nExpiray Date: 12/99", text(row(2, 0), R.id.text_view_credit_card_detail));
		// The first card is the default and shows the marker. The second offers the
		// mark-as-default link instead.
		assertEquals(View.VISIBLE, row(2, 0).findViewById(R.id.image_view_default_card).getVisibility());
		assertEquals(View.VISIBLE, row(2, 1).findViewById(R.id.text_view_mark_as_default).getVisibility());

		// Up goes through NavUtils, which throws for a screen without a parent
		shadowOf(profile).clickMenuItem(android.R.id.home);
		// The profile declares MainActivity as its parent, so Up does not throw.
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(profile));
	}

	@Test
	public void contactIsAddedEditedAndDeleted() throws Exception {
		logIn();
		AddContactActivity add = add(AddContactActivity.class, 0);
		add.findViewById(R.id.radio_button_cell).performClick();
		type(add, R.id.edit_text_contact, "312-555-0199");
		add.findViewById(R.id.button_add).performClick();
		next(CustomerProfileActivity.class);
		// The dashes are removed before the number is stored.
		assertTrue(cds("command=retrieveContacts&customerId=" + id).endsWith("-3-3125550199-Cell"));
		// The screen is still the same, so pressing Add again sends the same number and gets the
		// duplicate error.
		add.findViewById(R.id.button_add).performClick();
		await("duplicate", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("ERROR - Contact Exists"));

		openProfile(0);
		assertEquals("3125550199\nCell", text(row(0, 1), R.id.text_view_contact__place_detail));
		row(0, 1).findViewById(R.id.button_contact_place_edit).performClick();
		AddContactActivity edit = next(AddContactActivity.class);
		assertEquals("3125550199", text(edit.getWindow().getDecorView(), R.id.edit_text_contact));
		edit.findViewById(R.id.radio_button_email).performClick();
		// Choosing email switches the field to email input.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) edit.findViewById(R.id.edit_text_contact)).getInputType());
		type(edit, R.id.edit_text_contact, "pat@example");
		edit.findViewById(R.id.button_add).performClick();
		// An address with no dot after "@" is refused on the field itself, with no request sent.
		assertEquals(edit.getString(R.string.err_invalid_email), ((EditText) edit.findViewById(R.id.edit_text_contact)).getError().toString());
		edit.findViewById(R.id.radio_button_cell).performClick();
		// Spaces are removed like the dashes above, giving 6305550122.
		type(edit, R.id.edit_text_contact, "630 555 0122");
		edit.findViewById(R.id.button_add).performClick();
		next(CustomerProfileActivity.class);
		assertTrue(cds("command=retrieveContacts&customerId=" + id).endsWith("-3-6305550122-Cell"));

		openProfile(0);
		row(0, 1).findViewById(R.id.button_contact_place_delete).performClick();
		yes();
		// A successful delete finishes the profile, which is what the test waits for.
		await("deleted", profile::isFinishing);
		assertFalse(cds("command=retrieveContacts&customerId=" + id).contains("6305550122"));
	}

	private static void pick(Activity a, int listId) {
		ListView list = a.findViewById(listId);
		// Suggestions load asynchronously; the list becomes visible only once it has items.
		await("suggestions", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	private static void search(Activity a, int id, String text) {
		a.findViewById(id).requestFocus();
		type(a, id, text);
		// Advancing the clock by one second runs searches that typing schedules with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void commonPlaceIsAddedFromASearchEditedAndDeleted() throws Exception {
		logIn();
		AddCommonPlaceActivity add = add(AddCommonPlaceActivity.class, 1);
		// The town field takes focus first so its suggestion list answers the typing.
		add.findViewById(R.id.edit_text_town).requestFocus();
		type(add, R.id.edit_text_town, "Mid");
		pick(add, R.id.list_view_cities);
		// the house number is the leading digit run: "W 63" is searched and "5200" put back
		search(add, R.id.edit_text_display_street, "5200 W 63");
		pick(add, R.id.list_view_streets);
		assertEquals("5200 W 63rd St", text(add.getWindow().getDecorView(), R.id.edit_text_display_street));
		// a town then typed by hand is searched, not the one picked
		add.findViewById(R.id.edit_text_town).requestFocus();
		type(add, R.id.edit_text_town, "Evanston");
		search(add, R.id.edit_text_company, "library");
		pick(add, R.id.list_view_business);
		assertEquals("1703 Orrington Ave", text(add.getWindow().getDecorView(), R.id.edit_text_display_street));
		type(add, R.id.edit_text_display_name, "Books");
		add.findViewById(R.id.button_add_place).performClick();
		next(CustomerProfileActivity.class);
		String places = "command=retrieveCustomerCommonPlaces&customerId=";
		// Stored places are colon-separated, with display name, town, street and business name in
		// that order.
		assertTrue(cds(places + id).contains(":Books:Evanston:1703 Orrington Ave:Evanston Public Library:"));

		openProfile(1);
		row(1, 0).findViewById(R.id.button_contact_place_edit).performClick();
		AddCommonPlaceActivity edit = next(AddCommonPlaceActivity.class);
		// Editing keeps the town and business of the stored place and searches only the new
		// street.
		search(edit, R.id.edit_text_display_street, "5 ch");
		pick(edit, R.id.list_view_streets);
		edit.findViewById(R.id.button_add_place).performClick();
		next(CustomerProfileActivity.class);
		assertTrue(cds(places + id).contains(":Books:Evanston:5 Church St:"));

		openProfile(1);
		row(1, 0).findViewById(R.id.button_contact_place_delete).performClick();
		yes();
		await("deleted", profile::isFinishing);
		// An empty reply means no places remain.
		assertEquals("", cds(places + id));

		// the add screen, brought back for a place typed by hand, keeps no business from the last one
		type(add, R.id.edit_text_town, "Evanston");
		type(add, R.id.edit_text_display_street, "5 Church St");
		add.findViewById(R.id.button_add_place).performClick();
		next(CustomerProfileActivity.class);
		assertTrue(cds(places + id).endsWith(":Evanston:5 Church St:::1044::CA:"));
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// Null when the field shows no error.
		return e == null ? null : e.toString();
	}

	private static void expiry(Activity a, int year, int month) {
		// Focusing the expiry field opens a date picker rather than the keyboard.
		a.findViewById(R.id.edit_text_expiry).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 11 is December, and the day is ignored.
		picker.updateDate(year, month, 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Moving focus away lets the field be refocused later to open a new picker.
		a.findViewById(R.id.parent_linear_layout).requestFocus();
	}

	@Test
	public void creditCardIsCheckedThenAddedAsVisa() throws Exception {
		logIn();
		AddCreditCardDetailsActivity add = add(AddCreditCardDetailsActivity.class, 2);
		type(add, R.id.edit_text_name, "Pat Rider");
		type(add, R.id.edit_text_cvv, "123");
		type(add, R.id.edit_text_zip, "60601");
		expiry(add, 2099, 11);
		// Expiry is shown as month and two-digit year.
		assertEquals("12/99", text(add.getWindow().getDecorView(), R.id.edit_text_expiry));
		type(add, R.id.edit_text_number, "4111111111111112");
		add.findViewById(R.id.button_submit).performClick();
		// The number is refused by the check on the number field.
		assertEquals("Invalid Credit Card Number", error(add, R.id.edit_text_number));
		type(add, R.id.edit_text_number, "5500000000000004");
		add.findViewById(R.id.button_submit).performClick();
		// A valid number whose type differs from the selected type is refused with its own
		// message.
		assertEquals("Credit Card Type Selected is Not Valid", error(add, R.id.edit_text_number));
		type(add, R.id.edit_text_number, "4111111111111111");
		expiry(add, Calendar.getInstance().get(Calendar.YEAR) - 1, 0);
		add.findViewById(R.id.button_submit).performClick();
		// With a good number the field error clears. The past date is reported in an alert
		// instead.
		assertNull(error(add, R.id.edit_text_number));
		assertEquals("Invalid Expiry Date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		expiry(add, 2099, 11);
		// a failure reply without "$" is shown: here the network is down on the first try
		ProxySelector network = ProxySelector.getDefault();
		// Sending traffic through a proxy on port 1 of localhost makes the request fail. The
		// finally block restores the default so the retry and later tests reach the stub.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", 1)));
		try {
			add.findViewById(R.id.button_submit).performClick();
			await("error shown", () -> "CONNECTION ERROR".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		} finally {
			ProxySelector.setDefault(network);
		}
		add.findViewById(R.id.button_submit).performClick();
		// The retry with the network back succeeds, and the screen finishes.
		await("card added", add::isFinishing);
		// The stored record begins with the type, name, masked number and expiry as sent.
		assertTrue(cds("command=getCreditCardsInfo&customerId=" + id).startsWith("3|Pat Rider|XXXXXXXXXXXX1111|1299|"));
	}

	@Test
	public void cardIsMarkedDefaultAndDeleted() throws Exception {
		logIn();
		String cards = "command=getCreditCardsInfo&customerId=";
		card("3", "4111111111111111");
		card("2", "5500000000000004");
		openProfile(2);
		row(2, 1).findViewById(R.id.text_view_mark_as_default).performClick();
		await("marked", profile::isFinishing);
		// Cards come back joined by "&&"; the flag before the trailing id is 1 only on the new
		// default, the second card.
		assertTrue(cds(cards + id).matches("3\\|.*\\|0\\|\\d+&&2\\|.*\\|1\\|\\d+"));

		openProfile(2);
		// The default card is listed first, so row 0 is now the second card.
		assertEquals("Pat\nXXXXXXXXXXXX0004\nExpiray Date: 12/99", text(row(2, 0), R.id.text_view_credit_card_detail));
		row(2, 0).findViewById(R.id.button_credit_card_delete).performClick();
		yes();
		await("deleted", profile::isFinishing);
		// The remaining card has become the default.
		assertTrue(cds(cards + id).matches("3\\|Pat\\|XXXXXXXXXXXX1111\\|.*\\|1\\|\\d+"));
	}
}
