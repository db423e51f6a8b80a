package com.ht.orders;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import cdsstub.CdsServer;

import com.ht.cds.MessageManager;
import com.ht.orders.ui.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app's tests against the CDS stand-in, started once in the test JVM.
 */
public final class TestSupport {

	public static final String PASSWORD = "secret12";

	private TestSupport() {
	}

	/** Starts the stand-in CDS and points MessageManager at the app's resources. */
	public static void startCds() {
		CdsServer.startDefault();
		MessageManager.setResources(RuntimeEnvironment.getApplication().getResources());
	}

	/** Runs the main looper, where MessageSender hands its replies, until done holds. */
	public static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A GET to the stand-in CDS, its reply lines joined as MessageSender joins them. */
	public static String cds(String query) throws Exception {
		StringBuilder reply = new StringBuilder();
		URL url = new URL("http://localhost:" + CdsServer.PORT + "/cds/SmartApp?" + query);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				reply.append(line);
			}
		}
		return reply.toString();
	}

	/** Registers a new customer with the stand-in and gives back the e-mail; the password is PASSWORD. */
	public static String newCustomer() throws Exception {
		startCds();
		String email = "rider" + System.nanoTime() + "@example.com";
		cds("command=signupHT&fn=Pat&ln=Rider&ph=3125550123&e=" + email + "&p=" + PASSWORD
				+ "&street1=100+N+Michigan+Ave&street2=&city=Chicago&state=CA&fleetId=4");
		return email;
	}

	/** Logs in through LoginActivity and gives back the screen it opens. */
	public static Intent logIn(String email) {
		startCds();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(com.ht.orders.ui.R.id.edit_text_login)).setText(email);
		((EditText) login.findViewById(com.ht.orders.ui.R.id.edit_text_password)).setText(PASSWORD);
		login.findViewById(com.ht.orders.ui.R.id.button_login).performClick();
		final Intent[] next = new Intent[1];
		await("the screen after login", () -> {
			// a customer with an unrated ride is first asked to rate the driver: decline
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			if (prompt != null && prompt.isShowing()) {
				prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			}
			return (next[0] = shadowOf(login).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/** Gives the device a last known GPS position, as Robolectric's location shadow holds it. */
	public static void placeDevice(Context context, double latitude, double longitude) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}
}
