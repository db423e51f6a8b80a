/*
 * Tests the driver-rating flows that follow a ride. One flow is a prompt that LoginActivity shows
 * after a manual login. The other is a notification posted by RateDriverNotificationService that
 * opens RateDriverActivity. rideOf creates the ride at the CDS and returns its order id.
 * ratingAtCds reads back what was stored, and letPoll waits out the service's polling period in
 * real time. Each test checks both the screen state and the CDS, using await so the asynchronous
 * send has time to arrive.
 */
package com.ht.orders.ui;

import static com.ht.orders.ui.LoginAccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ht.orders.TestSupport;
import com.ht.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginRatingTest {

	/** A new customer with a ride from Union Station that has just taken place; gives its order id. */
	private static String rideOf(String email) throws Exception {
		String id = TestSupport.cds("command=loginHT&u=" + email + "&p=" + TestSupport.PASSWORD);
		// The order id is the second pipe-separated field of the addOrderForId reply.
		return TestSupport.cds("command=addOrderForId&customerId=" + id + "&isImmi=Y&publicPlaceId=2001&fleetId=4").split("\\|")[1];
	}

	/** Rated flag and driver stars as the CDS holds them for the order. */
	private static String ratingAtCds(String orderId) {
		try {
			// The -1 limit keeps trailing empty fields, so indexes 19 and 20 stay valid even when
			// the last fields are blank. A rated order with four stars gives "1:4".
			String[] order = TestSupport.cds("command=getOrderDetails&refId=" + orderId + "&fleetId=4").split("\\|", -1);
			return order[19] + ":" + order[20];
		} catch (Exception e) {
			// Wrapped so the method can run inside an await condition, which cannot throw checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	/** Lets the service's poller, which looks every ten seconds, look as many more times. */
	private static void letPoll(int times) {
		for (int i = 0; i < times; i++) {
			// Each round waits 11000 ms, one second past the ten-second period, so every round
			// spans at least one poll; letPoll(2) takes at least 22 seconds.
			long end = System.currentTimeMillis() + 11000;
			TestSupport.await("a poll", () -> System.currentTimeMillis() > end);
		}
	}

	@Test
	public void ratingPromptAfterLoginSendsTheChosenStarsAndImprovements() throws Exception {
		String email = TestSupport.newCustomer();
		String orderId = rideOf(email);
		// The login screen is built without a login intent, so the credentials are typed and the
		// login button is clicked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_login)).setText(email);
		((EditText) login.findViewById(R.id.edit_text_password)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		// The instanceof test is also false while there is no dialog, so the wait simply keeps
		// retrying until the rating prompt's title appears.
		TestSupport.await("the rating prompt", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& "Rate Your Driver".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Accepting the prompt opens the rating popup; idling the main looper runs the work posted
		// by the click before the popup is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.rateDriverPopup.isShowing());
		assertEquals("Pickup: Union Station, Chicago",
				((TextView) login.rateDriverLayout.findViewById(R.id.text_view_pickup_address)).getText().toString());
		// The bean check below records four driver stars, and a ride rating of 2 after two clicks
		// on the third ride star.
		login.imageButtonStar4.performClick();
		login.imageButtonRideStar3.performClick();
		login.imageButtonRideStar3.performClick();
		// Choosing driving shows the improvement list and hides the improvements layout.
		login.buttonDriving.performClick();
		assertEquals(View.VISIBLE, login.list.getVisibility());
		assertEquals(View.GONE, login.linearLayoutImprovements.getVisibility());
		((CheckBox) login.list.getAdapter().getView(1, null, login.list)).performClick();
		login.editTextComment.setText("Kind driver");
		// Submitting opens home and fills the bean. The second list row supplies the driving
		// improvement text, and pricing stays 0.
		login.rateDriverLayout.findViewById(R.id.button_submit).performClick();

		assertEquals(MainActivity.class.getName(), started(login));
		assertEquals("4|2|Took a long route|0|Kind driver", login.bean.getStarRating() + "|" + login.bean.getRideRating()
				+ "|" + login.bean.getImproveDriving() + "|" + login.bean.getImprovePricing() + "|" + login.bean.getComment());
		// The CDS must end up holding the rated flag and four stars for the order, after which the
		// recent order is cleared.
		TestSupport.await("the rating at the CDS", () -> ratingAtCds(orderId).equals("1:4"));
		assertNull(AppManager.recentOrder);
	}

	@Test
	public void serviceNotifiesOfTheRecentRideWhichRateDriverActivityRates() throws Exception {
		String email = TestSupport.newCustomer();
		String orderId = rideOf(email);
		// Logging in starts the notification service. Its start intent is taken from the shadow
		// application and handed to buildService, and create() begins the polling.
		TestSupport.logIn(email);
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<RateDriverNotificationService> service = Robolectric.buildService(
				RateDriverNotificationService.class, shadowOf(app).getNextStartedService()).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts exactly one notification, under id 100, whose text is the ride's
		// pickup.
		TestSupport.await("the notification", () -> shadowOf(nm).size() == 1);
		Notification notification = shadowOf(nm).getNotification(100);
		assertEquals("Union Station, Chicago", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The last of the pending intent's saved intents is the one that opens RateDriverActivity;
		// it is reused below to build that screen.
		Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(RateDriverActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
		// dismissed, the same ride is not posted again
		nm.cancelAll();
		// One full poll after the cancel must not post the ride again.
		letPoll(1);
		assertEquals(0, shadowOf(nm).size());

		RateDriverActivity rate = Robolectric.buildActivity(RateDriverActivity.class, opens[opens.length - 1]).setup().get();
		// Five driver stars and a ride star are chosen; submitting finishes the screen, clears the
		// recent order and stores five stars at the CDS.
		rate.findViewById(R.id.image_button_start5).performClick();
		rate.findViewById(R.id.image_button_ride_start3).performClick();
		rate.findViewById(R.id.button_submit).performClick();
		assertTrue(rate.isFinishing());
		assertNull(AppManager.recentOrder);
		TestSupport.await("the rating at the CDS", () -> ratingAtCds(orderId).equals("1:5"));

		// destroyed, the service polls no more, so a new ride is not notified of
		service.destroy();
		// A new ride after the service is destroyed must stay unannounced through two polling
		// periods.
		rideOf(email);
		letPoll(2);
		assertEquals(0, shadowOf(nm).size());
	}
}
