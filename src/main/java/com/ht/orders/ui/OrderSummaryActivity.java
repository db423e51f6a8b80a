/*
 * Shows the pending order held in AppManager.order as a read-only summary and, on submit, sends it
 * to the backend. onResume fills the text views from the shared order and onStop blanks them, so
 * the screen reflects the order as it stands each time it comes to the front. Submitting builds an
 * ampersand-separated, URL-encoded parameter string and sends it through MessageManager, using one
 * of two calls depending on whether the pickup is at an airport. A callback parses the reply. On
 * success it writes the confirmation number, order id, PIN and rate back into AppManager.order and
 * opens the review screen; on failure it closes the progress dialog and shows an alert.
 */
package com.ht.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.Order;
import com.ht.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity class that displays summary for an order. It has the option to confirm and
 * commit the order or cancel the order.
 */
public class OrderSummaryActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Log tag for failed commits.
	 */
	private final String TAG = "OrderSummaryActivity";
	
	/**
	 * Toast view inflated once in onCreate and passed by displayMessage to UIHelper.displayToast;
	 * it stays null until onCreate runs.
	 */
	View layout = null;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the Up affordance, whose android.R.id.home item is handled in
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_order_summary);

		// Set click listeners
		Button button = (Button) findViewById(R.id.button_cancel_summary);
		// Both buttons share this activity as listener, and onClick tells them apart by view id.
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.button_submit_order);
		button.setOnClickListener(this);
	
		// Inflated against the toast root view found in the content layout, so this must come
		// after setContentView.
		layout = getLayoutInflater().inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Refilled on every resume, not only in onCreate, because onStop clears the views and the
		// shared order may change while this screen is in the background.
		createOrderSummary();
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Returns true for the two handled items so the framework stops processing them; any other
		// item goes to the superclass.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Blanks the views so stale values are not shown before the next onResume refills them.
		resetForm();
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	/**
	 * Sets parameter values on the UI
	 */
	private void createOrderSummary() {
		// Called from onResume, which already runs on the UI thread, so the runnable executes at
		// once there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Immediate orders have no stored pickup time, so the current time is shown in the
				// same format as a scheduled one.
				if (AppManager.order.isImmediate()) {
					((TextView) findViewById(R.id.text_view_pickup_time))
					.setText(AppManager.getCurrentTime("yyyy-MM-dd h:mm a"));
				} else {
					((TextView) findViewById(R.id.text_view_pickup_time))
					.setText(AppManager.order.getDate() + " "
							+ AppManager.order.getTime());
				}

				((TextView) findViewById(R.id.text_view_pickup_location))
				.setText(AppManager.order.getPickupLocation());

				// Airport pickups show only the stored address; other pickups append a town name
				// after a comma.
				if (AppManager.order.isAirportPickup()) {
					((TextView) findViewById(R.id.text_view_pickup_address))
					.setText(AppManager.order.getPickupAddress());
				} else {
					String town = "";
					// A numeric city with a state set is treated as a town code and looked up,
					// e.g. city "42" is passed to getTownName; any other city text is shown as it
					// is.
					if (!"".equals(AppManager.order.getPickupState())
							&& AppManager.order.getPickupCity().matches("[0-9]+")) {
						town = AppManager.getTownName(AppManager.order
								.getPickupCity());
					} else {
						town = AppManager.order.getPickupCity();
					}
					// The lookup can give null or an empty name, and then the address is shown
					// without a trailing ", ".
					if (town == null || "".equals(town)) {
						((TextView) findViewById(R.id.text_view_pickup_address))
						.setText(AppManager.order.getPickupAddress());
					} else {
						((TextView) findViewById(R.id.text_view_pickup_address))
						.setText(AppManager.order.getPickupAddress()
								+ ", " + town);
					}
				}

				((TextView) findViewById(R.id.text_view_special_instruction))
				.setText(AppManager.order.getSpecialInstructions());

				((TextView) findViewById(R.id.text_view_num_of_passengers))
				.setText(AppManager.order.getNumPassengers());

				((TextView) findViewById(R.id.text_view_cab_type))
				.setText( AppManager.order.getCabTypeName() );
				
				((TextView) findViewById(R.id.text_view_callback_number))
				.setText( AppManager.order.getCallbackNumber() );
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Dispatches on the two ids wired in onCreate; clicks from any other view are ignored.
		switch (view.getId()) {
		case R.id.button_cancel_summary:
			resetOrder();
			break;
		case R.id.button_submit_order:
			commit();
			break;
		}
	}

	/**
	 * Asks for confirmation and navigates back to the MainActivity
	 */
	private void resetOrder() {
		// Yes only brings MainActivity to the front; AppManager.order is left as it is.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Cancel Order?");
		alert.setMessage("Are you sure you want to leave this page?");
		alert.setCancelable(true);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				UIHelper.startActivityBringToFront(OrderSummaryActivity.this, MainActivity.class);
				dialog.cancel();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Commits the order to the backend system and navigates to the Order Review Activity
	 */
	private void commit() {

		try {
			// Any exception from building the parameters or starting the request is caught below
			// and only printed, so the user then sees no dialog or message.
			String parms = prepareOrderParameters();
			if (parms != null && !"".equals(parms)) {
				// Modal progress shown until the callback arrives; every callback branch dismisses
				// it before navigating or alerting.
				final ProgressDialog pDialog = ProgressDialog.show(OrderSummaryActivity.this, null, "Committing Order...");

				// Call internal service to add the order
				if (AppManager.order.isAirportPickup()) {

					// Airport pickups use a separate backend call; both calls take the same
					// parameter string and fleet id.
					MessageManager.addAirportOrder(parms, AppManager.FLEET_ID,
							new Callback() {

						@Override
						public void onMessage(String message) {

							String addOrderResponse = message.trim();

							// Checked before the ERROR prefix test because this text does not
							// start with ERROR and would otherwise be parsed as an order reply.
							if(addOrderResponse.equalsIgnoreCase("CONNECTION ERROR")){
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								UIHelper.showAlert(OrderSummaryActivity.this, "Error", "CONNECTION ERROR");
								Log.e(TAG, "Failed to commit order, Error Message: " + addOrderResponse);
							}
							else if (!addOrderResponse.startsWith("ERROR")) {

								// Success replies are pipe-separated as conf|orderId|…|pin|rate.
								// For "C12|345|x|6789|20.00" this sets confirmation C12, order id
								// 345, PIN 6789 and rate 20.00, and the third field is never read;
								// "C12|345" sets only the first two.
								String[] orderDetails = addOrderResponse.split("\\|");

								// Fewer than two fields cannot supply both the confirmation number
								// and the order id, so the reply is treated as a failure.
								if (orderDetails.length >= 2) {
									AppManager.order.setConfNumber(orderDetails[0].trim());
									AppManager.order.setOrderId(orderDetails[1].trim());
									if (orderDetails.length >= 4) {
										AppManager.order.setPinNumber(orderDetails[3].trim());
									}
									
									if(orderDetails.length >= 5){
										AppManager.order.setRate(orderDetails[4].trim());
									}
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
									// Show review screen
									showOrderReviewScreen();

								} else {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "Failed to place order.");
									Log.e(TAG,"Failed to commit order, Error Message: "+addOrderResponse);
								}
							}

							else {
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								// Replies starting "ERROR - MSG - " carry text meant for the user,
								// which is shown without that prefix, e.g. "ERROR - MSG - Card
								// declined" alerts "Card declined".
								if(addOrderResponse.startsWith("ERROR - MSG")){

									String errMsg = addOrderResponse.replace("ERROR - MSG - ", "");
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", errMsg);

								}else if(!AppManager.order.isImmediate() && addOrderResponse.equals("ERROR - BAD_WEATHER")){
									// Bad-weather refusals use wording that depends on whether the
									// order is for now or for a scheduled time.
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at your requested pickup time.");
								}else if(AppManager.order.isImmediate() && addOrderResponse.equals("ERROR - BAD_WEATHER")){
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at this time.");
								}else{

									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "Failed to place order.");
								}
								// Logged for every error reply, whichever alert was shown.
								Log.e(TAG,"Failed to commit order, Error Message: "+addOrderResponse);
							}
						}
					});
				} else {
					MessageManager.addOrderForId(parms, AppManager.FLEET_ID, new Callback() {

						@Override
						public void onMessage(String message) {

							String addOrderResponse = message.trim();
							// Stricter than the airport path: a reply containing ERROR anywhere is
							// a failure, so "CONNECTION ERROR" here ends in the generic "Failed to
							// place order." alert.
							if (!addOrderResponse.startsWith("ERROR-")
									&& !addOrderResponse.contains("ERROR")) {

								// Same field layout as the airport reply: confirmation, order id,
								// an unread third field, PIN, rate.
								String[] orderDetails = addOrderResponse
										.split("\\|");
								if (orderDetails.length >= 2) {
									AppManager.order
									.setConfNumber(orderDetails[0].trim());
									AppManager.order
									.setOrderId(orderDetails[1].trim());
									if (orderDetails.length >= 4) {
										AppManager.order.setPinNumber(orderDetails[3].trim());
									}
									if(orderDetails.length >= 5){
										AppManager.order.setRate(orderDetails[4].trim());
									}
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
									// Show review screen
									showOrderReviewScreen();

								}else{
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "Failed to place order.");
									Log.e(TAG, "Failed to commit order, Error Message: "+ addOrderResponse);
								}
							}

							else {
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								if(addOrderResponse.startsWith("ERROR - MSG")){
									String errMsg = addOrderResponse.replace("ERROR - MSG - ", "");
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", errMsg);
								}else if(!AppManager.order.isImmediate() && addOrderResponse.equals("ERROR - BAD_WEATHER")){
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at your requested pickup time.");
								}else if(AppManager.order.isImmediate() && addOrderResponse.equals("ERROR - BAD_WEATHER")){
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at this time.");
								}else{
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "Failed to place order.");
								}
								Log.e(TAG, "Failed to commit order, Error Message: "+ addOrderResponse);
							}
						}
					});
				}
			} else {
				// Reached when the built string is null or empty; the message appears as a toast
				// using the layout inflated in onCreate.
				displayMessage("Failed to submit order.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a parameter string for the order
	 */
	private String prepareOrderParameters() throws UnsupportedEncodingException {
		// Reads the shared order and AppManager.customerInfo; each parameter begins with "&", so
		// the result starts with "&u=".
		Order order = AppManager.order;

		StringBuilder sbOrder = new StringBuilder();
		// Add user info
		sbOrder.append("&u=" + URLEncoder.encode(AppManager.APP_USER, "UTF-8"));

		// Add pickup location
		if (!"".equals(order.getPickupCommonPlaceId())) {
			// Pickup is sent in one of three forms, in priority order: common place id, then
			// public place id with loadPP=true, else state, city and two street lines.
			sbOrder.append("&commonPickup="
					+ URLEncoder.encode(order.getPickupCommonPlaceId(), "UTF-8"));
		} else if (!"".equals(order.getPickupPublicPlaceId())) {
			sbOrder.append("&publicPlaceId="
					+ URLEncoder.encode(order.getPickupPublicPlaceId(), "UTF-8"));
			sbOrder.append("&loadPP=true");
		} else {
			sbOrder.append("&pickupState="
					+ URLEncoder.encode(order.getPickupState(), "UTF-8"));
			sbOrder.append("&pickupCity="
					+ URLEncoder.encode(order.getPickupCity(), "UTF-8"));
			sbOrder.append("&street1="
					+ URLEncoder.encode(order.getPickupStreet1(), "UTF-8"));
			sbOrder.append("&street2="
					+ URLEncoder.encode(order.getPickupStreet2(), "UTF-8"));
		}

		// Add drop-off location, in the same forms as the pickup
		if (!"".equals(order.getDestCommonPlaceId())) {
			// The destination follows the same priority under its own parameter names, with
			// loadDestPP=true marking a public place.
			sbOrder.append("&dcpid="
					+ URLEncoder.encode(order.getDestCommonPlaceId(), "UTF-8"));
		} else if (!"".equals(order.getDestinationPublicPlaceId())) {
			sbOrder.append("&dpid="
					+ URLEncoder.encode(order.getDestinationPublicPlaceId(), "UTF-8"));
			sbOrder.append("&loadDestPP=true");
		} else {
			sbOrder.append("&dropoffState="
					+ URLEncoder.encode(order.getDestinationState(), "UTF-8"));
			sbOrder.append("&dropoffCity="
					+ URLEncoder.encode(order.getDestinationCity(), "UTF-8"));
			sbOrder.append("&dropoffStreet1="
					+ URLEncoder.encode(order.getDestinationStreet1(), "UTF-8"));
			sbOrder.append("&dropoffStreet2="
					+ URLEncoder.encode(order.getDestinationStreet2(), "UTF-8"));
		}
		
		sbOrder.append("&destState="
				+ URLEncoder.encode("CA", "UTF-8"));

		// Add pickup date and time
		if (order.isImmediate()) {
			// Immediate orders send only this flag and no pickupDate.
			sbOrder.append("&isImmi=Y");
		} else {
			// The stored date and time are joined and read as "yyyy-MM-dd h:mm a", then resent in
			// 24-hour form, e.g. a time of "3:05 PM" becomes "15:05:00" after the same date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd h:mm a");
			Date parsedDate;
			try {
				parsedDate = dateFormat.parse(AppManager.order.getDate()
						+ " " + AppManager.order.getTime());
				String pickupDate = sdf.format(parsedDate);
				sbOrder.append("&pickupDate="
						+ URLEncoder.encode(pickupDate, "UTF-8"));
			} catch (ParseException e) {
				// If parsing fails, the error is printed and pickupDate is left out, but the order
				// is still built and sent.
				e.printStackTrace();
			}

		}

		// Add passenger Info
		sbOrder.append("&numPassengers="
				+ URLEncoder.encode(order.getNumPassengers(), "UTF-8"));

		// Add cab type
		sbOrder.append("&cabTypeId="
				+ URLEncoder.encode(order.getCabType(), "UTF-8"));

		// Add customer info
		sbOrder.append("&customerId="
				+ URLEncoder.encode(AppManager.customerInfo.getCustomerId(), "UTF-8"));
		sbOrder.append("&customerName="
				+ URLEncoder.encode(AppManager.customerInfo.getLastName(), "UTF-8"));
		sbOrder.append("&callBackNumber="
				+ URLEncoder.encode(order.getCallbackNumber(), "UTF-8"));
		// The callback number fills both the callback and the call-from parameters.
		sbOrder.append("&callFromNumber="
				+ URLEncoder.encode(order.getCallbackNumber(), "UTF-8"));

		// Add special instructions
		sbOrder.append("&pickupInstructions="
				+ URLEncoder.encode(order.getSpecialInstructions(), "UTF-8"));

		// Add credit card info, if any
		sbOrder.append("&creditCardId=");

		// The creditCardId key is always present. It gets a value, plus tip and customerEmail,
		// only for mobile pay or paying for someone else with a non-empty card id; otherwise it
		// stays empty.
		if (AppManager.MOBILE_PAY_PAYMENT_OPTION.equals(AppManager.order.getPaymentOption()) || AppManager.PAYING_FOR_SOMEONE_ELSE.equals(AppManager.order.getPaymentOption())) {

			if(AppManager.order.getCreditCardId()!=null && !"".equals(AppManager.order.getCreditCardId())){
				sbOrder.append(URLEncoder.encode(AppManager.order.getCreditCardId(), "UTF-8"));
				sbOrder.append("&tip="
						+ URLEncoder.encode(AppManager.order.getTip(), "UTF-8"));
				sbOrder.append("&customerEmail="
						+ URLEncoder.encode(Order.ccofEmail, "UTF-8"));
			}
		}

		sbOrder.append("&sec=" + AppManager.order.getCvv());

		// The flag is 1 only for mobile pay; paying for someone else sends 0.
		if (AppManager.MOBILE_PAY_PAYMENT_OPTION.equals(AppManager.order.getPaymentOption()))
			sbOrder.append("&isMobilePayOrder=1");
		else
			sbOrder.append("&isMobilePayOrder=0");
		// The corporate account id is sent trimmed, and only when it is not empty.
		if (!"".equals(AppManager.order.getCorporateAccountId()))
			sbOrder.append("&corpAcctId="
					+ URLEncoder.encode(AppManager.order.getCorporateAccountId().trim(), "UTF-8"));

		sbOrder.append("&cd=" + "t");

		return sbOrder.toString();

	}

	/**
	 * Navigates to the Order Review Activity
	 */
	private void showOrderReviewScreen() {
		// Reached from the commit callbacks only after a successful reply has been stored in
		// AppManager.order.
		UIHelper.startActivityBringToFront(OrderSummaryActivity.this, OrderReviewActivity.class); 
	}

	/**
	 * Clears all parameters on the UI
	 */
	private void resetForm() {
		// Posted to the UI thread like createOrderSummary; onStop calls this so onResume starts
		// from blank views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				((TextView) findViewById(R.id.text_view_pickup_time))
				.setText("");
				((TextView) findViewById(R.id.text_view_pickup_location))
				.setText("");
				((TextView) findViewById(R.id.text_view_pickup_address))
				.setText("");
				((TextView) findViewById(R.id.text_view_special_instruction))
				.setText("");
				((TextView) findViewById(R.id.text_view_dropoff_location))
				.setText("");
				((TextView) findViewById(R.id.text_view_dropoff_address))
				.setText("");
				((TextView) findViewById(R.id.text_view_num_of_passengers))
				.setText("");
				((TextView) findViewById(R.id.text_view_cab_type))
				.setText("");

			}
		});
	}

	/**
	 * 
	 * Displays a toast alert on the screen with a message
	 * @param str- Message to be displayed on the toast alert
	 */
	private void displayMessage(final String str){
		
		// Failures from posting the toast are caught and ignored, so displayMessage does not throw
		// to its caller.
		try{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					UIHelper.displayToast(str, OrderSummaryActivity.this, layout);
				}
			});
		}catch(Exception e){}
	}
}
