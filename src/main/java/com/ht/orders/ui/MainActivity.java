/*
 * Home screen of the ordering flow. It offers taxi now, taxi later, find me, profile, existing
 * orders and a make-payment button. Each resume resets the order state and, for a logged-in
 * customer, reloads the customer's cards from the server into AppManager as one default card plus
 * a list of others, then shows expiry toasts once while AppManager.showCreditCardExpiryAlert is
 * set. onCreate also stores the Wi-Fi MAC address and runs push registration along one of three
 * paths, chosen by the stored GCM registration state. With no customer id, onResume sends the user
 * to login.
 */
package com.ht.orders.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.app.GPSTracker;
import com.ht.orders.databeans.CustomerCreditCard;
import com.ht.orders.databeans.Order;
import com.ht.orders.ui.helper.UIHelper;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced with a new tracker on each Find Me tap.
	 */
	GPSTracker gps;
	// GCM Push Notification Start
	AsyncTask<Void, Void, Void> mRegisterTask;

	// GCM Push Notification End
	LinearLayout main = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Dismisses the keyguard and keeps the screen on while this activity is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Button btnManageProfile = (Button) findViewById(R.id.button_manage_profile);
		btnManageProfile.setOnClickListener(this);

		Button btnExistingOrders = (Button) findViewById(R.id.button_existing_orders);
		btnExistingOrders.setOnClickListener(this);

		Button btnTaxiNow = (Button) findViewById(R.id.button_taxi_now);
		btnTaxiNow.setOnClickListener(this);

		Button btnTaxiLater = (Button) findViewById(R.id.button_taxi_later);
		btnTaxiLater.setOnClickListener(this);

		Button btnFindMe = (Button) findViewById(R.id.button_find_me);
		btnFindMe.setOnClickListener(this);

		main = (LinearLayout) findViewById(R.id.main_layout);

		// Has to run after main is looked up, because it inserts the button into that layout.
		makePaymentOptionForCustomer();
		
		// Get macaddress 
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		// Kept on AppManager and passed along when the device is registered for notifications.
		AppManager.macAddress = wInfo.getMacAddress();

		// GCM Push Notification Start
		GCMRegistrar.checkDevice(this);
		// GCMRegistrar returns an empty string when no registration id is stored.
		final String regId = GCMRegistrar.getRegistrationId(this);
		// With no id stored, the receiver is registered and GCM registration starts. With an id
		// the server already knows, the device is re-registered only for a new customer. With an
		// id not yet on the server, a background task sends it through ServerUtilities.
		if (regId.equals("")) {
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
                    "com.ht.orders.ui.DISPLAY_MESSAGE"));
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} 
		else if (GCMRegistrar.isRegisteredOnServer(this)) 
		{
			String gcmCustomerId =retrieveRecentGCMCustomer();
			// The stored id is "" before any write, so the first logged-in customer always differs
			// and is registered. The callback writes the id whatever the reply says, so the same
			// customer is not registered again on later launches.
			if (!gcmCustomerId.equals(AppManager.customerInfo.getCustomerId())) 
			{
				MessageManager.registerDeviceForNotification(AppManager.customerInfo.getCustomerId(),regId, AppManager.macAddress, new Callback()
				{
					@Override
					public void onMessage(String message) 
					{
						writeRecentGCMCustomer(AppManager.customerInfo.getCustomerId());
					}
				});
			}
		} 
		else 
		{
			final Activity activity =this;
			mRegisterTask = new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the main thread because it makes a network call.
					ServerUtilities.register(activity, regId);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Drops the reference once the task finishes.
					mRegisterTask = null;
				}
			};
			mRegisterTask.execute(null, null, null);
		}
		// GCM Push Notification End
	}

	@Override
	protected void onDestroy() {
		try {
			// registered in onCreate only while no registration id was stored
			unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the per-booking state, so every visit to the home screen starts a new order with
		// no edit flags set.
		AppManager.showNote = Boolean.FALSE;
		AppManager.isEditDropoff = false;
		AppManager.isEditPickup = false;
		AppManager.editOrder = new Order();
		AppManager.resetOrder();

		String customerId = AppManager.customerInfo.getCustomerId();
		// A null or empty customer id sends the user back to the login screen.
		if (customerId != null && !"".equals(customerId)) {
			loadCustomerCreditCardDetails();
		} else {
			relogin();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu;
		// this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back from the main screen logs the user out
		logoutUser();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_manage_profile:
			showManageCustomerProfile();
			break;
		case R.id.button_existing_orders:
			showExistingOrders();
			break;
		case R.id.button_taxi_now:
			showPickupsScreen();
			break;
		case R.id.button_taxi_later:
			taxiLater();
			break;
		case R.id.button_find_me:
			findMe();
			break;
		default:
			break;
		}
	}

	private void showPickupsScreen() {
		AppManager.editOrder = new Order();
		// Taxi now marks the order immediate, and taxi later clears that flag before asking for a
		// time.
		AppManager.order.setImmediate(true);
		UIHelper.startActivityBringToFront(this, SelectPickupActivity.class);
	}

	private void logoutUser() {
		AppManager.resetUser();
		// Turns off auto-login, so the login screen does not sign the user straight back in.
		AppManager.tryAutoLogin = false;
		UIHelper.logout(this, true,false);
	}

	private void showManageCustomerProfile() {
		UIHelper.startActivityBringToFront(this,
				CustomerProfileActivity.class);
	}

	private void taxiLater() {
		AppManager.editOrder = new Order();
		AppManager.order.setImmediate(false);
		UIHelper.startActivityBringToFront(this, PickupupTimeActivity.class);
	}

	private void showExistingOrders() {
		UIHelper.startActivityBringToFront(this, ManageOrderActivity.class);
	}
	
	private void loadCustomerCreditCardDetails() 
	{
		String customerId = AppManager.customerInfo.getCustomerId();
		// The old cards are cleared before the request. The default is reset to an empty object
		// rather than null, so checkCreditCardExpiration can call getCardId on it even when no
		// card arrives.
		AppManager.customerCreditsList.clear();
		AppManager.defaultCreditCard = new CustomerCreditCard();
		MessageManager.getCustomerCreditCardDetails(customerId,AppManager.FLEET_ID, new Callback() 
		{
			@Override
			public void onMessage(String message) {
				// An "ERROR-" prefix or a blank reply leaves that cleared state as it is.
				if ((message.startsWith("ERROR-")) || "".equals(message.trim())) 
				{
					return;
				} 
				else 
				{
					// Records are separated by "&&" and fields by "|", which is escaped because
					// split takes a regex.
					String[] customerCreditCards = message.split("&&");
					for (String creditCard : customerCreditCards) 
					{
						String[] customerCreditCardDetail = creditCard.trim()
								.split("\\|");
						// A record needs at least 16 fields, because indexes 0 to 15 are read
						// without checks; shorter records are skipped.
						if (customerCreditCardDetail.length > 0
								&& customerCreditCardDetail.length > 15) 
						{
							CustomerCreditCard customerCreditCard = new CustomerCreditCard();
							// Field layout: 14 is the card id, 15 the billing id, and 0 to 7 are
							// type, name, number, expiry, CVV, first name, last name and email.
							customerCreditCard.setCardId(customerCreditCardDetail[14].trim());
							customerCreditCard.setCardBillingId(customerCreditCardDetail[15].trim());
							customerCreditCard.setCardType(customerCreditCardDetail[0].trim());
							customerCreditCard.setCardName(customerCreditCardDetail[1].trim());
							customerCreditCard.setCardNumber(customerCreditCardDetail[2].trim());
							customerCreditCard.setCardExpiry(customerCreditCardDetail[3].trim());
							customerCreditCard.setCardCVV(customerCreditCardDetail[4].trim());
							customerCreditCard.setCardFirstName(customerCreditCardDetail[5].trim());
							customerCreditCard.setCardLastName(customerCreditCardDetail[6].trim());
							customerCreditCard.setCardEmail(customerCreditCardDetail[7].trim());

							// Field 13 chooses the address handling. "F" copies fields 8 to 12 and
							// sets the outside flag true. "T" blanks the address fields and sets
							// it false. Any other value leaves all of these unset.
							String isOut = customerCreditCardDetail[13].trim();
							if (isOut.equals("F")) 
							{
								customerCreditCard.setIsOutSideUS(true);
								customerCreditCard.setCardState(customerCreditCardDetail[8].trim());
								customerCreditCard.setCardCity(customerCreditCardDetail[9].trim());
								customerCreditCard.setCardAddress(customerCreditCardDetail[10].trim());
								customerCreditCard.setCardAddress2(customerCreditCardDetail[11].trim());
								customerCreditCard.setCardZip(customerCreditCardDetail[12].trim());
							}
							else if (isOut.equals("T")) 
							{
								customerCreditCard.setIsOutSideUS(false);
								customerCreditCard.setCardState("");
								customerCreditCard.setCardCity("");
								customerCreditCard.setCardAddress("");
								customerCreditCard.setCardAddress2("");
								customerCreditCard.setCardZip("");
							}
							// Trailing fields are optional: 17 is the default marker and 18 the
							// days to expiry, while 16 is not read. A record of 18 fields gets a
							// marker but no expiry days.
							if (customerCreditCardDetail.length > 17) 
							{
								customerCreditCard.setDefaultCard(customerCreditCardDetail[17]);
							}
							if (customerCreditCardDetail.length > 18) 
							{
								try {
									// A non-numeric field 18 is ignored, and the card keeps
									// whatever expiry days it had.
									customerCreditCard.setCardExpiryDays(Integer.parseInt(customerCreditCardDetail[18]));
								} 
								catch (Exception ex) {}
							}
							// A card marked "1" replaces the default and is kept out of the list.
							// If several records are marked, the last one wins and the earlier
							// ones are dropped from both.
							if ("1".equals(customerCreditCard.getDefaultCard())) 
							{
								AppManager.defaultCreditCard = customerCreditCard;
							} 
							else 
							{
								AppManager.customerCreditsList.add(customerCreditCard);
							}
							// Any parsed card marks the customer as having a card on file. The
							// make-payment button reads this flag.
							AppManager.customerInfo.setHaveCCOFRegistered(true);
						}
					}
					// Runs even when no record parsed, in which case the size and id checks inside
					// return early.
					checkCreditCardExpiration();
				}
		
			}
		});
		
	}
	
	private void checkCreditCardExpiration() 
	{
		
		// Runs only while the flag is set and at least one card exists. The flag is cleared
		// afterwards, so the toasts appear once until it is set again.
		if (AppManager.showCreditCardExpiryAlert && (AppManager.customerCreditsList.size() > 0 || 
				!"".equals( AppManager.defaultCreditCard.getCardId()))) 
		{
			for (CustomerCreditCard card : AppManager.customerCreditsList) 
			{
				checkExpiryDays(card);
			}
			checkExpiryDays(AppManager.defaultCreditCard);
			AppManager.showCreditCardExpiryAlert = false;
		} 
		else 
		{
			return;
		}
	}

	private void checkExpiryDays(CustomerCreditCard card) 
	{
		// -1 means expired. Values from 1 to 30 give an expiring notice, and 0 gives none. For
		// example, 12 yields "...is expiring in 12 days." and 1 yields "...is expiring in 1 day.".
		if (card.getCardExpiryDays() == -1) 
		{
			displayMessage("Your credit card "+card.getCardNumber()+" is expired.");
		} 
		else if (card.getCardExpiryDays() <= 30
				&& card.getCardExpiryDays() != 0) 
		{
			StringBuilder message = new StringBuilder("Your credit card "+card.getCardNumber()+" is expiring in "
					+ card.getCardExpiryDays());
			if (card.getCardExpiryDays() > 1) 
			{
				message.append(" days.");
			} 
			else 
			{
				message.append(" day.");
			}
			displayMessage(message.toString());
		}
	}

	private void displayMessage(final String message)
	{
		
		try 
		{
			runOnUiThread(new Runnable(){
				  @Override
				  public void run() {
					  LayoutInflater inflater = getLayoutInflater();
								// Inflates the custom toast layout that UIHelper.displayToast
								// shows.
								View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
					  			UIHelper.displayToast(message, MainActivity.this,layout);
				  }
			 });	
		} catch (Exception ex) {}
	}
	
	private void findMe() {
		gps = new GPSTracker(MainActivity.this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			Log.d("Your Location", "latitude:" + gps.getLatitude()
					+ ", longitude: " + gps.getLongitude());
			
			// Redirect to location activity
			AppManager.order.setImmediate(true);
			// A located user books an immediate ride, and the coordinates travel to the map screen
			// as extras.
			Intent intent = new Intent(this, PlacesMapActivity.class);
			intent.putExtra("user_latitude", gps.getLatitude());
			intent.putExtra("user_longitude", gps.getLongitude());
			startActivity(intent);
			
		
		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			// Setting Dialog Title
			alertDialog.setTitle("GPS Status");

			// Setting Dialog Message
			alertDialog.setMessage("Could not get location information. Please enable Location Access.");

			// Setting OK Button
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Opens the system location settings, so the user can enable
								// location and tap Find Me again.
								startActivityForResult(intent, 0);
							} catch (Exception ex) {
								// Ignore the error
							}
						}
					});

			// Showing Alert Message
			alertDialog.show();
		}
	}
	
	private void makePaymentOptionForCustomer() {

		// Inflated separately and inserted at child index 1 of main, which places it just after
		// the first child.
		View makePaymentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.make_payment_button_layout, null);
		Button makePayment = (Button)makePaymentView.findViewById(R.id.button_make_payment);
		makePayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Customers with a card on file go to payment. Others go to the add-card screen
				// with showNote set, which onResume clears on return.
				if (AppManager.customerInfo.getHaveCCOFRegistered()) {
					UIHelper.startActivityBringToFront(
							MainActivity.this,
							MakePaymentActivity.class);
				} else {
					AppManager.showNote = true;
					UIHelper.startActivityBringToFront(
							MainActivity.this,
							AddCreditCardDetailsActivity.class);
					}
			}

		});
		
		
		main.addView(makePaymentView, 1);
	}
	
	private void writeRecentGCMCustomer(String customerId) 
	{
		// Holds the last customer id registered for push. commit writes synchronously before
		// returning.
		SharedPreferences settings = getSharedPreferences("PushNotificationCustomerId", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("customerId", customerId);
		editor.commit();
	}
	
	private String retrieveRecentGCMCustomer() 
	{
		String customerId ="";
		SharedPreferences settings = getSharedPreferences("PushNotificationCustomerId", MODE_PRIVATE);
		// Returns "" when nothing is stored, so any non-empty current customer id compares as
		// different.
		if (settings.getString("customerId", null) != null) 
		{
			customerId =settings.getString("customerId", null);
		}
		return customerId;
	}

	// Broadcast receiver that wakes the device when a push message arrives
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			intent.getExtras().getString("message");			
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());			
			// Releasing wake lock
			WakeLocker.release();
		}
	};
	
	public void relogin()
	{
		// Finishes this activity so that back from login does not return to a home screen without
		// a customer.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
