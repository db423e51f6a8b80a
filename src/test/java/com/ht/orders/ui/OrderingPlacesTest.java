/*
 * Tests the first steps of an order: the pickup time and the choice of pickup and drop-off places
 * by airport, common place, residence, business or find me. Each screen is started directly and
 * clicked, and the test checks which screen it would start and what it left in AppManager.order or
 * editOrder. One customer with one common place is made lazily. Each test then calls
 * TestSupport.startCds, resets the order and clears both edit flags. The helpers return the class
 * a click or row tap started, or null. type advances the main looper past the one-second search
 * delay, and pick drives the date and time pickers.
 */
package com.ht.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ht.orders.TestSupport;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.Order;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Pickup time, pickup and drop-off places, find me. */
@RunWith(RobolectricTestRunner.class)
public class OrderingPlacesTest {

	/**
	 * Static so the customer made by the first test is reused by the rest.
	 */
	private static String email;

	/** Logs a new customer with one common place in once; each test then starts a new order. */
	@Before
	public void logIn() throws Exception {
		if (email == null) {
			email = TestSupport.newCustomer();
			// The common place is added after a first login, so a second login is needed for it to
			// be loaded. The wait ensures both the towns and the places lists are filled.
			TestSupport.logIn(email);
			TestSupport.cds("command=addCommonPlaces&name=Office&street=225+S+Canal+St&townId=1001&state=CA&customerId="
					+ AppManager.customerInfo.getCustomerId());
			AppManager.resetUser();
			TestSupport.logIn(email);
			TestSupport.await("towns and common places",
					() -> !AppManager.townsCA.isEmpty() && !AppManager.customerCommonPlaces.isEmpty());
		}
		TestSupport.startCds();
		AppManager.resetOrder();
		// Both edit flags are cleared so that the edit test cannot send later screens to
		// EditOrderActivity.
		AppManager.isEditPickup = AppManager.isEditDropoff = false;
	}

	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Clicks a view and gives back the screen it started, or null. */
	private static Class<?> click(Activity a, int id) {
		a.findViewById(id).performClick();
		return next(a);
	}

	private static Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// null means the click started nothing, which tests assert when an action is refused.
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	private static Class<?> tapRow(Activity a, int listId, int row) {
		ListView list = a.findViewById(listId);
		// The adapter builds the row's view, and the row index serves as both position and id of
		// the simulated click.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(a);
	}

	/** Types into a field as a person would, then lets its one-second search run and answer. */
	private static void type(Activity a, int fieldId, String text, int listId) {
		EditText field = a.findViewById(fieldId);
		field.requestFocus();
		field.setText(text);
		// Advancing the paused main looper by one second fires the delayed search. The wait then
		// covers the reply until the result list is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.await(text, () -> a.findViewById(listId).getVisibility() == View.VISIBLE);
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A town typed, then Next (not a tap on the list), on SelectCityActivity or BusinessCityActivity. */
	private static <T extends Activity> Class<?> town(Class<T> screen, String name) {
		T a = start(screen);
		((EditText) a.findViewById(R.id.edit_text_city)).setText(name);
		return click(a, R.id.button_next);
	}

	/** Airport pickup of a taxi now, up to the drop-off choice. */
	private static SelectDropoffActivity airportPickup() {
		// Taxi now makes the airport row lead to AirportReadyToGoMessageActivity; taxi later leads
		// to the TaxiLater variant.
		AppManager.order.setImmediate(true);
		assertEquals(AirportLocationActivity.class, click(start(SelectPickupActivity.class), R.id.button_airport_location));
		// Row 2 of the airport list is the airport the next test finds on the order.
		assertEquals(AirportReadyToGoMessageActivity.class,
				tapRow(start(AirportLocationActivity.class), R.id.list_view_airpots, 2));
		assertEquals(SelectDropoffActivity.class,
				click(start(AirportReadyToGoMessageActivity.class), R.id.button_ok_ready_to_go));
		return start(SelectDropoffActivity.class);
	}

	/** Focuses a field of PickupupTimeActivity, sets the picker it opens, and presses OK. */
	private static void pick(Activity a, int field, int... value) {
		// Focusing the parent first makes the field gain focus anew and open its picker, even if
		// it already had focus.
		a.findViewById(R.id.parent_linear_layout).requestFocus();
		a.findViewById(field).requestFocus();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// value holds year, Calendar month (0-based) and day for the date picker, or hour and
		// minute for the time picker.
		if (picker instanceof DatePickerDialog) {
			((DatePickerDialog) picker).updateDate(value[0], value[1], value[2]);
		} else {
			((TimePickerDialog) picker).updateTime(value[0], value[1]);
		}
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void taxiLaterTakesAFutureTimeAndRefusesAPastDay() {
		// a device whose language writes AM and PM otherwise
		Locale.setDefault(Locale.JAPAN);
		AppManager.order.setImmediate(false);
		PickupupTimeActivity a = start(PickupupTimeActivity.class);
		// The date field does not take focus on start, so no picker opens by itself.
		assertFalse(a.findViewById(R.id.edit_text_pickup_date).isFocused());
		Calendar day = Calendar.getInstance();
		// Yesterday is refused with an alert; adding two days then gives tomorrow, which is
		// accepted.
		day.add(Calendar.DAY_OF_MONTH, -1);
		pick(a, R.id.edit_text_pickup_date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals("Pickup Time Must Be in The Future.", alert());
		day.add(Calendar.DAY_OF_MONTH, 2);
		pick(a, R.id.edit_text_pickup_date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// 15:05 must be stored as 03:05 PM even under the Japanese default locale. The expected
		// value is tomorrow in yyyy-MM-dd form, as %tF prints it, followed by 03:05 PM.
		pick(a, R.id.edit_text_pickup_time, 15, 5);
		assertEquals(SelectPickupActivity.class, click(a, R.id.button_next));
		String when = String.format("%tF 03:05 PM", day);
		assertEquals(when, AppManager.order.getDate() + " " + AppManager.order.getTime());
		// Opening the pickup choice must leave the stored date and time unchanged.
		start(SelectPickupActivity.class);
		assertEquals(when, AppManager.order.getDate() + " " + AppManager.order.getTime());
		Locale.setDefault(Locale.US);
	}

	@Test
	public void airportPickupThenCommonPlaceDropoff() {
		SelectDropoffActivity dropoff = airportPickup();
		Order o = AppManager.order;
		assertEquals("3100|1|Midway Airport|1179|CA|true", o.getPickupPublicPlaceId() + "|" + o.getPickupPlaceSequenceId() + "|"
				+ o.getPickupLocation() + "|" + o.getPickupCity() + "|" + o.getPickupState() + "|" + o.isAirportPickup());
		// An airport drop-off after an airport pickup starts nothing and shows an alert.
		assertEquals(null, click(dropoff, R.id.button_airport_location));
		assertEquals("Airport to Airport rides not Allowed.", alert());
		// The screen this click starts is not checked; the common drop-off list is started
		// directly instead.
		click(dropoff, R.id.button_my_common_location);
		assertEquals(CallBackNumberActivity.class,
				tapRow(start(SelectCommonDropoffLocationActivity.class), R.id.list_view_common_dropoff, 0));
		assertEquals("Office", o.getDropoffLocation());
		assertEquals("225 S Canal St", o.getDropoffAddress());

		// With taxi later, row 0 leads to the TaxiLater message and sets pickup place 3001.
		AppManager.order.setImmediate(false);
		assertEquals(AirportReadyToGoMessageTaxiLaterActivity.class,
				tapRow(start(AirportLocationActivity.class), R.id.list_view_airpots, 0));
		assertEquals(SelectDropoffActivity.class,
				click(start(AirportReadyToGoMessageTaxiLaterActivity.class), R.id.button_ok_ready_to_go));
		assertEquals("3001", AppManager.order.getPickupPublicPlaceId());
	}

	@Test
	public void commonPlacePickup() {
		assertEquals(SelectCommonPickupActivity.class, click(start(SelectPickupActivity.class), R.id.button_my_common_location));
		assertEquals(CallBackNumberActivity.class,
				tapRow(start(SelectCommonPickupActivity.class), R.id.list_view_common_pickups, 0));
		Order o = AppManager.order;
		assertEquals("Office|225 S Canal St|Chicago|CA", o.getPickupLocation() + "|" + o.getPickupAddress() + "|"
				+ o.getPickupCity() + "|" + o.getPickupState());
		// Choosing a common place also stores its id on the order.
		assertFalse(o.getPickupCommonPlaceId().isEmpty());
	}

	@Test
	public void residencePickupWithStreetSuggestions() {
		assertEquals(SelectCityActivity.class, click(start(SelectPickupActivity.class), R.id.button_residence));
		assertEquals(ResidenceAddressActivity.class, town(SelectCityActivity.class, "Midway"));
		ResidenceAddressActivity a = start(ResidenceAddressActivity.class);
		// While the street suggestions are showing, the layout below them is hidden.
		type(a, R.id.edit_text_street1_address, "5700 W 63rd", R.id.list_view_streets);
		assertEquals(View.GONE, a.findViewById(R.id.linear_layout_to_hide).getVisibility());
		// The tapped suggestion completes the street; the second line is joined to it after a
		// comma, and the instructions go to the order.
		tapRow(a, R.id.list_view_streets, 0);
		((EditText) a.findViewById(R.id.edit_text_street2_address)).setText("Apt 4");
		((EditText) a.findViewById(R.id.edit_text_special_instructions_address)).setText("Ring twice");
		assertEquals(CallBackNumberActivity.class, click(a, R.id.button_next));
		Order o = AppManager.order;
		assertEquals("1179|5700 W 63rd St, Apt 4|Ring twice", o.getPickupCity() + "|" + o.getPickupAddress() + "|"
				+ o.getSpecialInstructions());
	}

	@Test
	public void businessPickupBySearch() {
		assertEquals(BusinessCityActivity.class, click(start(SelectPickupActivity.class), R.id.button_business));
		assertEquals(SearchBusinessActivity.class, town(BusinessCityActivity.class, "Chicago"));
		// The controller is kept so the same screen can be paused and resumed between flows.
		ActivityController<SearchBusinessActivity> screen = Robolectric.buildActivity(SearchBusinessActivity.class).setup();
		SearchBusinessActivity a = screen.get();
		type(a, R.id.edit_text_search_business, "pier", R.id.list_view_businesses);
		tapRow(a, R.id.list_view_businesses, 0);
		assertEquals(CallBackNumberActivity.class, click(a, R.id.button_next));
		Order o = AppManager.order;
		assertEquals("2002|Navy Pier|600 E Grand Ave|1001", o.getPickupPublicPlaceId() + "|" + o.getPickupLocation()
				+ "|" + o.getPickupStreet1() + "|" + o.getPickupCity());
		// back on the screen, the refilled form keeps the business
		screen.pause().resume();
		// After a resume the screen refills its form and still passes the same business on.
		assertEquals(CallBackNumberActivity.class, click(a, R.id.button_next));
		assertEquals("2002", o.getPickupPublicPlaceId());

		// the same screen for a street drop-off: the drop-off's town, and the house number apart
		click(start(SelectDropoffActivity.class), R.id.button_business);
		assertEquals(SearchBusinessActivity.class, town(BusinessCityActivity.class, "Midway"));
		screen.pause().resume();
		type(a, R.id.edit_text_street1_address, "5700 W 63rd", R.id.list_view_streets);
		tapRow(a, R.id.list_view_streets, 0);
		assertEquals(CallBackNumberActivity.class, click(a, R.id.button_next));
		assertEquals("1179|5700 W 63rd St", o.getDestinationCity() + "|" + o.getDropoffAddress());
		// and for a pickup again, with its special instructions
		click(start(SelectPickupActivity.class), R.id.button_business);
		screen.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_text_special_instructions_address).getVisibility());
	}

	@Test
	public void businessAndResidenceDropoffsAfterAnAirportPickup() {
		// The street search of a business drop-off looks in the drop-off town, not the pickup's.
		click(airportPickup(), R.id.button_business);
		assertEquals(SearchBusinessActivity.class, town(BusinessCityActivity.class, "Oak Park"));
		SearchBusinessActivity shop = start(SearchBusinessActivity.class);
		type(shop, R.id.edit_text_street1_address, "10 harl", R.id.list_view_streets);
		tapRow(shop, R.id.list_view_streets, 0);
		assertEquals(CallBackNumberActivity.class, click(shop, R.id.button_next));
		assertEquals("1120|10 Harlem Ave", AppManager.order.getDestinationCity() + "|" + AppManager.order.getDropoffAddress());

		// A typed residence drop-off in Evanston keeps the second line twice: inside the drop-off
		// address and as destination street 2.
		click(start(SelectDropoffActivity.class), R.id.button_residence);
		assertEquals(ResidenceAddressActivity.class, town(SelectCityActivity.class, "Evanston"));
		ResidenceAddressActivity home = start(ResidenceAddressActivity.class);
		((EditText) home.findViewById(R.id.edit_text_street1_address)).setText("1 Church St");
		((EditText) home.findViewById(R.id.edit_text_street2_address)).setText("Apt 2");
		assertEquals(CallBackNumberActivity.class, click(home, R.id.button_next));
		assertEquals("1044|1 Church St, Apt 2|Apt 2", AppManager.order.getDestinationCity() + "|"
				+ AppManager.order.getDropoffAddress() + "|" + AppManager.order.getDestinationStreet2());
	}

	@Test
	public void editedResidencePickupTakesTheNewTown() {
		// In edit mode the pickup goes to editOrder. Its town changes from 1001 to the searched
		// Oak Park street's town, and Next returns to EditOrderActivity.
		AppManager.isEditPickup = true;
		AppManager.editOrder.setPickupCity("1001");
		assertEquals(ResidenceAddressActivity.class, town(SelectCityActivity.class, "Oak Park"));
		ResidenceAddressActivity a = start(ResidenceAddressActivity.class);
		type(a, R.id.edit_text_street1_address, "5 lake", R.id.list_view_streets);
		tapRow(a, R.id.list_view_streets, 0);
		assertEquals(EditOrderActivity.class, click(a, R.id.button_next));
		assertEquals("1120|5 Lake St", AppManager.editOrder.getPickupCity() + "|" + AppManager.editOrder.getPickupAddress());
	}

	@Test
	public void findMeOpensTheMapAtThePositionOrAsksForLocation() {
		SelectPickupActivity a = start(SelectPickupActivity.class);
		// Without location permission, find me starts nothing and asks for location access.
		assertEquals(null, click(a, R.id.button_find_me));
		assertEquals("Could not get location information. Please enable Location Access.", alert());

		// Once permission is granted and a position is set, find me opens the map with the
		// longitude as an extra, and the built map screen has a populated map view.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		TestSupport.placeDevice(a, 41.88, -87.63);
		a.findViewById(R.id.button_find_me).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(PlacesMapActivity.class, shadowOf(map).getIntentClass());
		assertEquals(-87.63, map.getDoubleExtra("user_longitude", 0), 0);
		assertTrue(Robolectric.buildActivity(PlacesMapActivity.class, map).setup().get().mapView.getChildCount() > 0);
	}
}
