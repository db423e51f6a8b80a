/*
 * Shows the pickup details of AppManager.recentOrder and two rows of five star buttons, one for
 * the driver and one for the ride. Each star click recolours its row through showStars and keeps
 * the count in driverRating or rideRating. Submit builds a DriverRatingDataBean from the order,
 * the logged-in customer and both counts, then sends it with MessageManager.insertDriverRating.
 * Submit and no-thanks both clear the shared static recentOrder and finish, so recentOrder must be
 * set before the activity starts or it closes at once.
 */
package com.ht.orders.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.DriverRatingDataBean;
import com.ht.orders.databeans.OrderPaymentBean;

/**
 * Opened from the rate-driver notification: rates the driver and the ride of the most recent
 * order as the rating popup after login does, then clears the order so the service stops
 * notifying.
 */
public class RateDriverActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Index i in DRIVER_STARS, RIDE_STARS, RED and GRAY always means star i+1, and the loops run i
	 * from 0 to 4, so all four arrays must keep exactly five entries in the same order.
	 */
	private static final int[] DRIVER_STARS = { R.id.image_button_start1, R.id.image_button_start2,
			R.id.image_button_start3, R.id.image_button_start4, R.id.image_button_start5 };
	private static final int[] RIDE_STARS = { R.id.image_button_ride_start1, R.id.image_button_ride_start2,
			R.id.image_button_ride_start3, R.id.image_button_ride_start4, R.id.image_button_ride_start5 };
	private static final int[] RED = { R.drawable.red_star1, R.drawable.red_star2, R.drawable.red_star3,
			R.drawable.red_star4, R.drawable.red_star5 };
	private static final int[] GRAY = { R.drawable.gray_star1, R.drawable.gray_star2, R.drawable.gray_star3,
			R.drawable.gray_star4, R.drawable.gray_star5 };

	/**
	 * Count of red stars per row, 0 to 5; a row never clicked is sent as "0".
	 */
	int driverRating = 0, rideRating = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_driver);
		OrderPaymentBean order = AppManager.recentOrder;
		if (order == null) {
			// already rated or dismissed
			finish();
			return;
		}
		// A pickup city made only of digits is taken as a town id and shown as its name through
		// getTownName, e.g. "1001" becomes that town's name, while a city already given as text is
		// shown as it is.
		String city = order.getPickupCity().matches("[0-9]+") ? AppManager.getTownName(order.getPickupCity()) : order.getPickupCity();
		// With an empty public-place name the first street line is shown instead.
		String place = "".equals(order.getPickupPublicPlaceName()) ? order.getPickupStreet1() : order.getPickupPublicPlaceName();
		((TextView) findViewById(R.id.text_view_order_number)).setText(getString(R.string.text_view_order_number) + " " + order.getConfNumber());
		((TextView) findViewById(R.id.text_view_pickup_address)).setText(getString(R.string.text_view_pickup_address) + " " + place + ", " + city);
		((TextView) findViewById(R.id.text_view_pickup_time)).setText(order.getPickupDate());
		findViewById(R.id.linear_layout_improvements).setVisibility(View.GONE);
		for (int i = 0; i < 5; i++) {
			findViewById(DRIVER_STARS[i]).setOnClickListener(this);
			findViewById(RIDE_STARS[i]).setOnClickListener(this);
		}
		findViewById(R.id.button_submit).setOnClickListener(this);
		findViewById(R.id.button_no_thanks).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// clicking the highest red star takes it back, as in the popup
		for (int i = 0; i < 5; i++) {
			if (v.getId() == DRIVER_STARS[i]) {
				// Clicking star i+1 sets the rating to i+1, unless it already is, and then it
				// drops to i; e.g. rating 3 with star 3 clicked gives 2, star 5 clicked gives 5.
				driverRating = showStars(DRIVER_STARS, driverRating == i + 1 ? i : i + 1);
			} else if (v.getId() == RIDE_STARS[i]) {
				rideRating = showStars(RIDE_STARS, rideRating == i + 1 ? i : i + 1);
			}
		}
		if (v.getId() == R.id.button_submit) {
			// AppManager.customerInfo must hold the logged-in customer here, as its id goes into
			// the rating.
			OrderPaymentBean order = AppManager.recentOrder;
			DriverRatingDataBean bean = new DriverRatingDataBean();
			bean.setDriverId(order.getDriverId());
			bean.setCustomerId(AppManager.customerInfo.getCustomerId());
			bean.setOrderId(order.getOrderId());
			bean.setStarRating(driverRating + "");
			bean.setRideRating(rideRating + "");
			bean.setComment(((EditText) findViewById(R.id.edit_text_comment)).getText().toString());
			// The reply is ignored and the screen finishes right after the call, without waiting
			// for the CDS.
			MessageManager.insertDriverRating(bean.toJsonString(), AppManager.FLEET_ID, new Callback() {
				public void onMessage(String message) {
				}
			});
		}
		// Star clicks never match here, so the screen stays open while the user rates; submit
		// reaches this after sending.
		if (v.getId() == R.id.button_submit || v.getId() == R.id.button_no_thanks) {
			AppManager.recentOrder = null;
			finish();
		}
	}

	/**
	 * Paints stars[0..rating-1] red and the rest gray, so rating 0 grays the whole row, and
	 * returns rating so the caller can store it in the same expression.
	 */
	private int showStars(int[] stars, int rating) {
		for (int i = 0; i < 5; i++) {
			((ImageButton) findViewById(stars[i])).setImageResource(i < rating ? RED[i] : GRAY[i]);
		}
		return rating;
	}
}
