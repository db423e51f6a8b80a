/*
 * Signs a customer in, loads their account data and opens the main screen, offering a rating popup
 * when a recent ride is known. Credentials go to MessageManager.loginHT, and any reply that is not
 * a failure becomes the AppManager customer id, which the loaders for recent order, profile,
 * places, contacts and towns read. A background thread polls the volatile flags that the profile
 * callback sets, waits two more seconds, then on the UI thread saves the credentials to shared
 * preferences and moves on. The popup routes its clicks through this activity's onClick, keeping
 * star counts and improvement choices in fields until submit.
 */
package com.ht.orders.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.app.DropDownListAdapter;
import com.ht.orders.databeans.CustomerCommonPlaceDataBean;
import com.ht.orders.databeans.CustomerContact;
import com.ht.orders.databeans.DriverRatingDataBean;
import com.ht.orders.databeans.OrderPaymentBean;
import com.ht.orders.databeans.Town;
import com.ht.orders.ui.helper.UIHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the one click listener for the login views and for every view of the rating popup, and
 * as the editor-action listener of the password field, so onClick dispatches on view id across
 * both screens.
 */
public class LoginActivity extends Activity implements OnClickListener, OnEditorActionListener{

	private static final String TAG = "LoginActivity";
	
	/**
	 * Created anew by each showRateDriverPopup call and dismissed by its submit and no-thanks
	 * buttons; the star, button and layout fields below are looked up from that popup's layout, so
	 * they stay null until it has been shown once.
	 */
	PopupWindow rateDriverPopup = null;
	/**
	 * Driver stars, ids image_button_start1 to 5; updateRatingView repaints them and keeps
	 * driverRating in step.
	 */
	ImageButton imageButtonStar1 = null;
	ImageButton imageButtonStar2 = null;
	ImageButton imageButtonStar3 = null;
	ImageButton imageButtonStar4 = null;
	ImageButton imageButtonStar5 = null;
	
	/**
	 * Ride stars, ids image_button_ride_start1 to 5, paired with rideRating in the same way.
	 */
	ImageButton imageButtonRideStar1 = null;
	ImageButton imageButtonRideStar2 = null;
	ImageButton imageButtonRideStar3 = null;
	ImageButton imageButtonRideStar4 = null;
	ImageButton imageButtonRideStar5 = null;
	
	/**
	 * Category buttons for improvement choices; a click on any of them reaches
	 * setImprovementOptions, which toggles the matching improve flag and drop-down.
	 */
	Button buttonArrivalTime = null;
	Button buttonDriving = null;
	Button buttonPricing = null;
	Button buttonDriver = null;
	Button buttonVehicleCondition = null;
	
	/**
	 * Comment box in the popup; its text is copied into rateDriverComment when submit is pressed,
	 * before prepareRideRatingBean reads it.
	 */
	EditText editTextComment = null;
	String rateDriverComment = null;
	
	/**
	 * Root of the popup content; tapping it collapses any open drop-down through hideDropDown.
	 */
	LinearLayout ratingPopupParentLayout = null;
	
	View rateDriverLayout = null;
	
	/**
	 * list holds the options for arrival time, driving and pricing, while listViewDriverOptions
	 * holds those for driver and vehicle condition; showing one list hides the other button row's
	 * layout, and hideDropDown restores it.
	 */
	LinearLayout linearLayoutImprovements = null;
	DropDownListAdapter adapter = null;
	ListView list = null;
	/**
	 * Labels of the drop-down being opened, refilled by showImprovementOptions and handed to
	 * DropDownListAdapter; showDropDown casts it to ArrayList, which holds because it is always
	 * assigned an ArrayList.
	 */
	List<String> items = null;
	
	LinearLayout linearLayoutImprovements2 = null;
	ListView listViewDriverOptions = null;
	
	
	
	/**
	 * Open flags for the five categories, each 0 or 1: opening one sets it to 1 and the other four
	 * to 0, and a second click sets it back to 0. prepareRideRatingBean sends each as "0" or "1"
	 * unless that category has selected options.
	 */
	int improveArrivalTime = 0;
	int improveDriving = 0;
	int improvePricing = 0;
	int improveDriver = 0;
	int improveVehicleCondition = 0;
	/**
	 * Rebuilt on every submit by prepareRideRatingBean and then serialised by submitdriverRating.
	 */
	DriverRatingDataBean bean = null;
	/**
	 * Star counts from 0 to 5 as set by updateRatingView; 0 means no star chosen, and both start
	 * at 0 for each new activity instance.
	 */
	int driverRating = 0, rideRating = 0;
	
	/**
	 * Progress dialog owned by showProgressDialog and finishProgressDialog; the login flow uses
	 * its own local dialog instead.
	 */
	ProgressDialog pDialog1 = null;
	
	// written by the CDS callbacks and read by the thread that waits for the customer
	private volatile boolean customerLoaded = false;
	/**
	 * Set by the profile callback when the reply shows no valid customer; the waiting thread
	 * treats it like customerLoaded as the end of its wait and clears both on leaving.
	 */
	private volatile boolean cancelLoading = false;
	
	/**
	 * Name of a private app file used by storeLoginInfo, retreiveLoginInfo and writeToFile; the
	 * login flow itself saves credentials in the loginInfo shared preferences.
	 */
	private final String FILENAME = "login_info_file";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Lets the screen appear over the keyguard and keeps the display on while this activity is
		// in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// MessageManager gets the app resources before any request this class makes.
		MessageManager.setResources(getResources());
		
		// register click handlers
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.button_register).setOnClickListener(this);
		findViewById(R.id.text_view_forgot_password).setOnClickListener(this);
		
		((TextView) findViewById(R.id.text_view_forgot_password)).setText(Html.fromHtml("<u>Forgot Password?</u>"));
		
		// register editor action listener
		editTextPassword = (EditText) findViewById(R.id.edit_text_password);
		// Only the password field gets the editor listener, so the IME Done action there starts a
		// login.
		editTextPassword.setOnEditorActionListener(this);
		// Both fields are declared further down; handleLogin, tryAutoLogin and writeLoginInfo read
		// them, all after this assignment.
		editTextUser = (EditText) findViewById(R.id.edit_text_login);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-armed on every resume, before any login from this screen.
		AppManager.showCreditCardExpiryAlert = true;
		
		// The flag is cleared first, then finish and System.exit end this activity and the
		// process, so nothing below runs.
		if (AppManager.exitApp) {
			// exit application
			AppManager.exitApp = false;
			finish();
			System.exit(0);
		}
		
		// reset all showing errors
		resetErrors();
		// Being offline only raises a prompt; it does not stop tryAutoLogin below.
		if (!isNetworkEnabled()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Internet");
			alert.setMessage("No Connectivity. Open Settings?");
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Yes opens the system Wi-Fi settings screen; No only closes the dialog.
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}
			});

			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Do Nothing
				}
			});
			alert.show();
		}
		// Runs on every resume, so returning to this screen can refill the fields and, when
		// AppManager.tryAutoLogin allows it, log in without a tap.
		tryAutoLogin();
	}

	@Override
	public void onClick(View v) {
		// Any exception thrown by a handler, including those declared by updateRatingView, is
		// caught below and sends the user to MainActivity instead.
		try{
		    switch(v.getId()) {
		    
		        case R.id.button_login:
		        	handleLogin();
		            break;
		            
		        case R.id.button_register:
		        	showRegistrationScreen();
		            break;
		        
		        case R.id.text_view_forgot_password:
		        	emailPassword();
		        	break;
		        	
		        // A tap on the popup background closes whatever drop-down is open.
		        case R.id.rate_driver_parent_layout:
		        	hideDropDown(v);
		        	break;
		        
		        // Each of the five category buttons toggles its own drop-down; see
		        // setImprovementOptions.
		        case R.id.button_arrival_time:
		        	setImprovementOptions(R.id.button_arrival_time);
		        	break;
		        
		        case R.id.button_driving:
		        	setImprovementOptions(R.id.button_driving);
		        	break;
		        
		        case R.id.button_pricing:
		        	setImprovementOptions(R.id.button_pricing);
		        	break;
		        
		        case R.id.button_driver:
		        	setImprovementOptions(R.id.button_driver);
		        	break;
		        
		        case R.id.button_vehicle_condition:
		        	setImprovementOptions(R.id.button_vehicle_condition);
		        	break;
		        
		        
		        // Ride stars and driver stars both go to updateRatingView, which tells them apart
		        // by id.
		        case R.id.image_button_ride_start1:
		        	updateRatingView(R.id.image_button_ride_start1);
					break;
					
				case R.id.image_button_ride_start2:
					updateRatingView(R.id.image_button_ride_start2);
					break;
					
				case R.id.image_button_ride_start3:
					updateRatingView(R.id.image_button_ride_start3);
					break;
					
				case R.id.image_button_ride_start4:
					updateRatingView(R.id.image_button_ride_start4);
					break;
					
				case R.id.image_button_ride_start5:
					updateRatingView(R.id.image_button_ride_start5);
					break;
		        
		        case R.id.image_button_start1:
		        	updateRatingView(R.id.image_button_start1);
					break;
					
				case R.id.image_button_start2:
					updateRatingView(R.id.image_button_start2);
					break;
					
				case R.id.image_button_start3:
					updateRatingView(R.id.image_button_start3);
					break;
					
				case R.id.image_button_start4:
					updateRatingView(R.id.image_button_start4);
					break;
					
				case R.id.image_button_start5:
					updateRatingView(R.id.image_button_start5);
					break;
					
				default:
					break;
					
		    };
		}catch(Exception ex){
			UIHelper.startActivityBringToFront(this, MainActivity.class);
		}
	}

	/**
	 * Handle login
	 */
	private void handleLogin() {
		// user text box
		if (null == editTextUser || null == editTextPassword) {
			// nothing to do
			return;
		}
		// get credentials from user
		String user = editTextUser.getText().toString();
		// Both values are sent exactly as typed; trim is used only to reject blank input, so "  "
		// is refused while " a" is sent with its leading space.
		String pass = editTextPassword.getText().toString();
		
		// validate user
		if ("".equals(user.trim())) {
			// invalid user
			String eMsg = getString(R.string.err_invalid_user);
			setErrorMessage(editTextUser, eMsg, true);
			return;
		}
		
		// validate password
		if ("".equals(pass.trim())) {
			// invalid password
			String eMsg = getString(R.string.err_invalid_pass);
			setErrorMessage(editTextPassword, eMsg, true);
			return;
		}
		
		// credentials have passed basic sanity check, try to login
		final ProgressDialog pDialog = ProgressDialog.show(LoginActivity.this, null,"Please wait ...");
		MessageManager.loginHT(user, pass, AppManager.FLEET_ID, new Callback() {
		    // Replies are handled on the UI thread since they touch the dialog and fields. Null,
		    // any text starting with ERROR and CONNECTION ERROR give the generic failure,
		    // LOGIN_FAILED gives the bad-credentials message, and any other reply is taken as the
		    // customer id.
		    public void onMessage(final String message) {
		    	runOnUiThread(new Runnable() {
		            public void run() {		            	
		            	// check for success
		            	if (null == message || message.startsWith("ERROR") || message.equals("CONNECTION ERROR")) {
		            		// close dailog if opened
		            		if (null != pDialog && pDialog.isShowing()) {
		            			if (pDialog.isShowing()) {
		            				pDialog.dismiss();
		            			}
		            		}
		            		String eMsg = getString(R.string.err_login_failed);
			            	setErrorMessage(editTextUser, eMsg, true);
			            	// The raw reply goes only to the log; the user sees the generic
			            	// message.
			            	Log.w(TAG, "failed to login, error: " + message);
		            	} else if (message.equals("LOGIN_FAILED")) { 	
		            		// close dailog if opened
		            		if (null != pDialog && pDialog.isShowing()) {
		            			pDialog.dismiss();
		            		}
		            		String eMsg = getString(R.string.err_invalid_user_pass);
			            	setErrorMessage(editTextUser, eMsg, true);
		            	} else {
		            		// the response is the customer id
	                    	AppManager.resetUser();
		            		// The trimmed id must be stored before showHomeScreen, since every
		            		// loader it starts reads the id from AppManager at call time.
		            		AppManager.customerInfo.setCustomerId(message.trim());
		            		showHomeScreen(pDialog);		            		
		            	}
		            }
		        });
		    }
		});
	}

	/**
	 * Load all necessary information for customer, like profile details, 
	 * common places and contacts. Then go to home screen.
	 * @param pDialog
	 */
	private void showHomeScreen(final ProgressDialog pDialog) {
		
		// a wait that ended without the network may have left them set
		cancelLoading = false;
		customerLoaded = false;
		// Starts all requests; their replies arrive later and in any order, filling AppManager
		// while the thread below waits.
		intializeCustomerData();
		
		// create a thread to wait until all records have been loaded 
		new Thread(new Runnable() {
            // The wait runs on its own thread because it sleeps between checks.
            public void run() {
            	
            	try{
            		// keep checking until data has been loaded
            		int counter = 1;
            		// While the network is available the loop ends only through one of the flags;
            		// each check without network adds to counter, which is never reset, so offline
            		// seconds count even when not consecutive.
            		while (true) {
            			if (isNetworkAvailable()) {
                			// most likely the data loaded successfully
                			if (cancelLoading || customerLoaded) {
                				// Both flags are cleared on leaving so the next login starts from
                				// a clean wait.
                				cancelLoading = false;
                				customerLoaded = false;
                				break;
                			}
            			} else {
            				// counter starts at 1 and rises once per offline check, so the 11th
            				// offline check sees 11 > 10 and gives up, after about ten seconds of
            				// sleeps spent offline.
            				if (counter > 10) {
            					// couldn't load data. display error to user.
            					setErrorMessage(editTextUser, "Failed to connect to Internet!", true);
            					// nothing was loaded: stay on the login screen
            					AppManager.customerInfo.setCustomerId("");
                				// An empty id is what the check on the UI thread tests, so no
                				// credentials are saved and no screen change happens.
                				break;
            				}
            				counter++;
            			}
            			try {
                			// wait for a second
                			Thread.sleep(1000);
                		} catch (Exception e1) {
                			// ignore
                			Log.e(TAG, "interrupted during wait for application initialization, error [" + e1.getMessage() + "]");
                		}
            		}
            	}catch(Exception ex){
            		
            	}
            	try {
            		// wait for few seconds (assuming rest of data has also been loaded); off the UI
            		// thread, which delivers those replies meanwhile
            		Thread.sleep(2000);
            	} catch (Exception e) {
            		// ignore; just log for reference.
            		Log.e(TAG, "interrupted during wait for common places and contacts loading, error [" + e.getMessage() + "]");
            	}
            	
            	// finish loading on the UI thread
            	runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	// Runs after every exit from the wait, success or not, so the dialog from
                    	// handleLogin is closed either way.
                    	if (null != pDialog && pDialog.isShowing()) {
	            			pDialog.dismiss();
	            		}
                    	
                    	// Only a non-blank id moves on; the profile callback and the offline path
                    	// both blank it when loading fails.
                    	if (null != AppManager.customerInfo.getCustomerId() && !"".equals(AppManager.customerInfo.getCustomerId().trim())) {
                    		// go to home screen
                    		writeLoginInfo();
                    		// RateDriverNotificationService is started before leaving the screen.
                    		startService(new Intent(LoginActivity.this, RateDriverNotificationService.class));
                    		// showMainScreen offers the rating popup if getCustomerRecentOrder has
                    		// stored an order by now.
                    		showMainScreen();
                    	}
                    }
                });
            }
        }).start();
	}

	/**
	 * Set error message with error image.
	 * 
	 * @param editText
	 * @param eMsg
	 * @param requestFocus
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		// update UI from UI thread
    	try{
	        // Posting to the UI thread lets the waiting thread in showHomeScreen report errors;
	        // resetErrors passes a null message through the same path. Any exception while posting
	        // is ignored.
	        runOnUiThread(new Runnable() {
	    		public void run() {
	    			UIHelper.setErrorMessage(editText, eMsg, requestFocus);
	    		}
	    	});
    	}catch(Exception ex){}
	}

	/**
	 * Load initialize data for customer.
	 */
	private void intializeCustomerData() {
		// The recent-order request is posted to the UI thread while the other four are sent at
		// once; all five read the same customer id from AppManager.
		getCustomerRecentOrder();
		loadCustomerDetail();
		loadCustomerCommonPlaces();
		loadCustomerContacts();
		loadTowns();
	}

	/**
	 * Check if Internet connection is enabled on not.
	 */
	private boolean isNetworkEnabled() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// Counts a network that is connected or still connecting as enabled; isNetworkAvailable,
		// used by the wait loop, tests isAvailable instead.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Go to registration screen.
	 */
	private void showRegistrationScreen() {
		// go to registration screen
		UIHelper.startActivityBringToFront(this, RegistrationActivity.class);
	}
	
	/**
	 * Load customer details
	 */
	private void loadCustomerDetail() {
		// The id comes from AppManager, set from the login reply just before.
		String customerId = AppManager.customerInfo.getCustomerId();
		MessageManager.retrieveCustomer(customerId, new Callback() {
		    public void onMessage(String message) {
		    	// check for error
		        if (!message.startsWith("ERROR-")) {
		        	if (!"".equals(message)) {
		        		// The limit of 28 keeps at most 28 fields, so index 27 holds the rest of
		        		// the reply. At least 7 fields are needed: "12|A|B|C||D|E" gives exactly 7
		        		// and loads the customer, while "12|A" gives 2 and ends the wait through
		        		// cancelLoading.
		        		String[] customerDetails = message.split("\\|", 28);
		        		if (customerDetails.length >= 7) {
		        			AppManager.customerInfo.setCustomerId(customerDetails[0].trim());
		        			AppManager.customerInfo.setFirstName(customerDetails[1].trim());
		        			AppManager.customerInfo.setLastName(customerDetails[2].trim());
		        			AppManager.customerInfo.setStreet1(customerDetails[3].trim());
		        			AppManager.customerInfo.setStreet2(customerDetails[4].trim());
		        			AppManager.customerInfo.setCity(customerDetails[5].trim());
		        			AppManager.customerInfo.setState(customerDetails[6].trim());
		        			// The card-on-file flag is set only when a 28th field exists and
		        			// equals "1"; it is never cleared here.
		        			if (customerDetails.length > 27 && customerDetails[27].equals("1")) {
		        				AppManager.customerInfo.setHaveCCOFRegistered(true);
		        			}
		        			// Setting customerLoaded ends the wait loop in showHomeScreen on its
		        			// next pass.
		        			customerLoaded = true;
		        		} else {
		        			// some invalid data. customer is not valid.
		            		AppManager.customerInfo.setCustomerId("");
		            		// Blanking the id and raising cancelLoading together end the wait
		            		// without moving on to the main screen; the two branches below do the
		            		// same.
		            		cancelLoading = true;
		            	}
		        	} else {
		        		// no customers found
	            		AppManager.customerInfo.setCustomerId("");
	            		cancelLoading = true;
	            	}
		        } else {
		        	// there is some error
		        	AppManager.customerInfo.setCustomerId("");
		        	// Only replies starting with "ERROR-" count as errors here.
		        	cancelLoading = true;
		        }
		    }
		});
	}
	
	/**
	 * Load common places of customer
	 */
	private void loadCustomerCommonPlaces() {
		// Places are fetched for the logged-in customer and fleet; replies starting with ERROR- or
		// that are blank change nothing.
		String customerId = AppManager.customerInfo.getCustomerId();
		MessageManager.getCustomerCommonPlaces(customerId, AppManager.FLEET_ID, new Callback() {
		    public void onMessage(String message) {
		    	// check for error
		        if (!message.startsWith("ERROR-")) {
		        	if (!"".equals(message.trim())) {
		        		String[] commonPlaces = message.split("\\|");
		        		if (commonPlaces.length > 0) {
		        			for (int i=0; i<commonPlaces.length; i++) {
		        				// Entries are split on '|' and fields on ':' with a limit of 10,
		        				// which keeps trailing empty fields: "7:Home:Town:1 Main:" gives 5
		        				// fields and is kept with an empty public place name, while an
		        				// entry of 4 fields is skipped.
		        				String[] placeDetail = commonPlaces[i].split(":", 10);
		        				if (placeDetail.length >= 5) {
		        					CustomerCommonPlaceDataBean bean = new CustomerCommonPlaceDataBean();
		        					bean.setCommonPlaceId(placeDetail[0].trim());
		        					bean.setPlaceName(placeDetail[1].trim());
		        					bean.setCity(placeDetail[2].trim());
		        					bean.setStreet1(placeDetail[3].trim());
		        					bean.setPublicPlaceName(placeDetail[4].trim());
		        					// Fields 5 to 7 are not read; state sits at index 8 and the
		        					// public place id at index 9, each used only when present.
		        					if (placeDetail.length >= 9) {
		        						bean.setState(placeDetail[8].trim());
		        					}
		        					if (placeDetail.length >= 10) {
		        						bean.setPublicPlaceId(placeDetail[9].trim());
		        					}
		        					// Each accepted place is appended to the shared list in
		        					// AppManager.
		        					AppManager.customerCommonPlaces.add(bean);
		        				}
		        			}
		        		}
		        	}
		        }
		    }
		});
	}
	
	/**
	 * Load customer contacts
	 */
	private void loadCustomerContacts() {
		String customerId = AppManager.customerInfo.getCustomerId();
		MessageManager.getCustomerContacts(customerId, AppManager.FLEET_ID, new Callback() {
		    public void onMessage(String message) {
		    	// check for error
		        if (!message.startsWith("ERROR-")) {
		        	if(!"".equals(message.trim())){
		        		String[] customerContacts = message.split("\\|");
		        		if (customerContacts.length > 0) {
		        			// The shared contact list is cleared only once a reply with content
		        			// arrives, so an error or blank reply leaves earlier contacts in
		        			// place.
		        			AppManager.customerContacts.clear();
		        			for (int i=0; i<customerContacts.length; i++) {
		        				// Fields are split on every '-' and at least 3 are needed:
		        				// "3-1-data-Work" gives id 3, type 1, data "data" and short name
		        				// Work, while "3-1" is skipped.
		        				String[] contactDetails = customerContacts[i].split("-");
		        				if (contactDetails.length > 2) {
		        					CustomerContact contact = new CustomerContact();
		        					contact.setContactId(contactDetails[0].trim());
		        					contact.setContactTypeId(contactDetails[1].trim());
		        					contact.setData(contactDetails[2].trim());
		        					if (contactDetails.length > 3) {
		        						contact.setShortName(contactDetails[3].trim());
		        					}
		        					AppManager.customerContacts.add(contact);
		        				}
		        			}
		        		}
		        	}
		        } 
		    }
		});
	}
	
	/**
	 * Load towns for default state.
	 */
	private void loadTowns() {
		// Towns for the state code "CA" are the only ones loaded during login.
		loadTowns("CA"); 
	}

	/**
	 * Load towns for given state.
	 * 
	 * @param state
	 */
	private void loadTowns(String state) {
		MessageManager.getTowns(state, AppManager.FLEET_ID, new Callback() {
		    public void onMessage(String message) {
		    	// check for error
		        if (!message.startsWith("ERROR-")) {
		        	if (!"".equals(message.trim())) {
		        		String[] towns = message.split("\\|");
		        		if (towns.length > 0) {
		        			List<Town> townsList = new ArrayList<Town>();
		        			for (int i=0; i<towns.length; i++) {
		        				// split without a limit drops trailing empty fields, so "4:"
		        				// yields one field and is skipped, and a town named "*" is skipped
		        				// too; "4:North" becomes town id 4 named North.
		        				String[] townDetail = towns[i].split(":");
		        				if (null != townDetail && townDetail.length > 1 && !"*".equals(townDetail[1])) {		        					
			        				Town town = new Town();
		        					town.setTownId(townDetail[0].trim());
		        					town.setTownName(townDetail[1].trim());
		        					townsList.add(town);
		        				}
		        			}
		        			// Only a "CA" result is stored, replacing AppManager.townsCA as a
		        			// whole; for any other state the parsed list is not kept.
		        			if ("CA".equals(state)) {
		        				AppManager.townsCA = townsList;
		        			}
		        		}
		        	}
		        }
		    }
		});
	}
	
	/**
	 * Check if Internet is enabled
	 * @return
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
	    // isAvailable reports whether connectivity is possible, which can be true before a
	    // connection exists; the showHomeScreen loop uses this to count offline seconds.
	    return netInfo != null && netInfo.isAvailable();
	}

	/**
	 * Hide any error messages that might be shown
	 */
	private void resetErrors() {
		// user text box
		setErrorMessage(editTextUser, null, false);
		
		// pass text box
		setErrorMessage(editTextPassword, null, false);
	}
	
	/**
	 * Asks for an email in a dialog and, on Ok, sends it to MessageManager.forgotPassword; Cancel
	 * only closes the dialog.
	 */
	public void emailPassword(){
		// get email address from user
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Forgot Password");
		alert.setMessage("Enter Email Addres:");
		final EditText input = new EditText(this);
		input.setHint(R.string.hint_email);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  // The email is read when Ok is pressed and sent as typed.
		  final String email = input.getText().toString();
		  MessageManager.forgotPassword(email, AppManager.FLEET_ID, new Callback() {
			    public void onMessage(String message) {
			    	// check for error
			        if (!message.startsWith("ERROR-")) {
			        	if (!"".equals(message.trim())) {
			        		// Replies are matched ignoring case: EMAIL_SENT and INVALID_EMAIL get
			        		// fixed texts, any other content is shown after a prefix, and ERROR-
			        		// or blank replies show nothing.
			        		if ("EMAIL_SENT".equalsIgnoreCase(message)) {
			        			displayMessage("You should receive your password shortly.");
			        		} else if ("INVALID_EMAIL".equalsIgnoreCase(message)) {
			        			displayMessage("Invalid Email Entered.");
			        		} else {
			        			displayMessage("Failed to send password:" + message);
			        		}
			        	}
			        }
			    }
			});
		}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  // Canceled.
		 }
		});
		alert.show();
	}
	
	// EditText views
	EditText editTextPassword = null;
	/**
	 * Assigned in onCreate; handleLogin returns early while either is still null.
	 */
	EditText editTextUser = null;
	
	/**
	 * Posts to the UI thread because server callbacks call it; the toast layout is inflated fresh
	 * for each message, and any exception while posting is ignored.
	 */
	private void displayMessage(final String message) {
		// update UI in UI thread
		try{
	        runOnUiThread(new Runnable() {
	    		public void run() {
	    			// display message
	    			LayoutInflater inflater = getLayoutInflater();
	    		    View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
	    			UIHelper.displayToast(message, LoginActivity.this, layout);
	    		}
	    	});
		}catch(Exception ex){}
    }

	/**
	 * Check if there is any saved email and password. If so then do auto-login.  
	 */
	private void tryAutoLogin() {
		// retreiveUserPassword yields "email|password", just the email, or null.
		String loginInfo = retreiveUserPassword();
		if (null != loginInfo) {
			String[] emailAndPassword = loginInfo.split("\\|");
			if (emailAndPassword.length == 2) {
				String email = emailAndPassword[0];
				String password = emailAndPassword[1];
				editTextUser.setText(email);
				editTextPassword.setText(password);
				// When AppManager.tryAutoLogin is false this resume only fills the fields and sets
				// it to true, so the next resume logs in by itself.
				if (AppManager.tryAutoLogin) {
					// performClick goes through onClick into handleLogin, so the same blank checks
					// and progress dialog apply.
					findViewById(R.id.button_login).performClick();
				} else {
					AppManager.tryAutoLogin = true;
				}
			} else if (emailAndPassword.length == 1 && emailAndPassword[0].indexOf("@") > 0){
				String email = emailAndPassword[0];
				editTextUser.setText(email);
			}
		}
	}

	/**
	 * Write email and password to file input/output stream.
	 * 
	 */
	@SuppressWarnings("unused")
	private void storeLoginInfo() {
		// Writes "email|password" from the fields to the private file, replacing earlier content;
		// failures are printed and the stream is closed in finally.
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(FILENAME, MODE_PRIVATE);
			String email = editTextUser.getText().toString();
			String password = editTextPassword.getText().toString();
			// save data
			String data = email + "|" + password;
			// getBytes uses the platform default charset.
			byte[] dataByte = data.getBytes();
			fos.write(dataByte);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// close output stream
			if (null != fos) {
				try {
					fos.close();
				} catch(IOException e) {
					Log.e(TAG, "Failed to close output stream: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Read from file input/output stream and return string.
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private String retreiveLoginInfo() {
		// Reads the private file into one string: lines are joined without separators, so "a" and
		// "b" on two lines give "ab". Any exception, such as a missing file, makes the result
		// null.
		FileInputStream fin = null;
		StringBuilder result = new StringBuilder();
		try {
			fin = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(fin);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str;
			while ((str = bufferedReader.readLine()) != null) {
				result.append(str);
			}
			int content;
			while ((content = fin.read()) != -1) {
			    result.append((char)content);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			if (null != fin) {
				try {
					fin.close();
				} catch(IOException e) {
					Log.e(TAG, "Failed to close input stream: " + e.getMessage());
				}
			}
		}
		return (result != null) ? result.toString() : null;
	}
	
	/**
	 * Write data to a file.
	 * 
	 * @param info
	 */
	private void writeToFile(String info) {
		// Deletes the file first, then writes info into a fresh copy; errors are printed and the
		// stream is closed in finally.
		FileOutputStream fos = null;
		try {
			deleteFile(FILENAME);
			fos = openFileOutput(FILENAME, MODE_PRIVATE);
			byte[] dataByte = info.getBytes();
			fos.write(dataByte);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// close output stream
			if (null != fos) {
				try {
					fos.close();
				} catch(IOException e) {
					Log.e(TAG, "Failed to close output stream: " + e.getMessage());
				}
			}
		}
	}
		
	/**
	 * Write login info to share preference.
	 */
	private void writeLoginInfo() {
		// Saves the field texts into the loginInfo preferences under the keys email and password,
		// which retreiveUserPassword reads, then stores the customer id.
		String email = editTextUser.getText().toString();
		String password = editTextPassword.getText().toString();
		
		SharedPreferences settings = getSharedPreferences("loginInfo", MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("email", email);
		editor.putString("password", password);
		// commit writes synchronously, so the values are stored before showMainScreen runs.
		editor.commit();
		
		writeCustomerId();
	}
	
	/**
	 * Write customer id to shared preference
	 */
	private void writeCustomerId() {
		try{
			// The id goes to a separate customerInfo preferences file under customerId; any
			// failure is swallowed.
			String customerId = AppManager.customerInfo.getCustomerId();
			SharedPreferences settings = getSharedPreferences("customerInfo", MODE_PRIVATE); 
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("customerId", customerId);
			editor.commit();
		}catch(Exception ex){
			
		}
	}

	/**
	 * Retrieve email and password from shared preference.
	 * 
	 * @return
	 */
	private String retreiveUserPassword() {
		// Returns "email|password" when both keys exist, the email alone when only it exists, and
		// null otherwise, including when only a password is stored.
		String result = null;
		SharedPreferences settings = getSharedPreferences("loginInfo", MODE_PRIVATE);
		String email = settings.getString("email", null);
		String password = settings.getString("password", null);
		if (null != email && null != password) {
			result = email + "|" + password;
		} else if (null != email) {
			result = email;
		}	
		return result;
	}
	
	private void showProgressDialog(){
		// Shows a modal wait dialog and keeps it in pDialog1 so finishProgressDialog can close it.
		pDialog1 = ProgressDialog.show(LoginActivity.this, null,"Please wait ...");
	}
	
	private void finishProgressDialog(){
		// Does nothing when no dialog was shown or it is already closed.
		if (null != pDialog1 && pDialog1.isShowing()) {
			pDialog1.dismiss();
		}
	}
	
	
	/**
	 * Get most recent order that was created for this customer.
	 */
	private void getCustomerRecentOrder() {
		// Returns without a request when the id is null or empty.
		final String customerId = AppManager.customerInfo.getCustomerId();
		if (customerId != null && !"".equals(customerId)) {
			// request the recent order from the UI thread
			runOnUiThread(new Runnable() {
	            public void run() {
	            	MessageManager.findCustomerMostRecentRide(customerId, AppManager.FLEET_ID, new Callback() {
					    public void onMessage(String message) {
					        // Null, ERROR-prefixed and CONNECTION ERROR replies leave
					        // AppManager.recentOrder as it was; an empty reply clears it.
					        if (null != message && !message.startsWith("ERROR") && !message.equals("CONNECTION ERROR")) {
					        	if (!"".equals(message.trim())) {
					        		try { 
					        			// order id, pickup public place name, pickup street1, pickup city,
					        			// pickup date, cab number, cab id, driver id, customer id,
					        			// conf number, estimated rate
						        		String[] orderDetail = message.split("\\|", 11);
						        		// The split limit of 11 keeps any extra '|' text in the
						        		// last field; a reply with fewer than 11 fields throws on
						        		// the index access, is caught, and leaves recentOrder
						        		// unchanged.
						        		OrderPaymentBean paymentOrder = new OrderPaymentBean();
						        		paymentOrder.setOrderId(orderDetail[0].trim());
						        		paymentOrder.setPickupPublicPlaceName(orderDetail[1].trim());
						        		paymentOrder.setPickupStreet1(orderDetail[2].trim());
						        		paymentOrder.setPickupCity(orderDetail[3].trim());
						        		paymentOrder.setPickupDate(orderDetail[4].trim());
						        		paymentOrder.setCabNumber(orderDetail[5].trim());
						        		paymentOrder.setCabId(orderDetail[6].trim());
						        		paymentOrder.setDriverId(orderDetail[7].trim());
						        		paymentOrder.setCustomerId(orderDetail[8].trim());
						        		paymentOrder.setConfNumber(orderDetail[9].trim());
						        		paymentOrder.setEstimatedRate(orderDetail[10].trim());
						        		
						        		// Storing the bean here is what later makes showMainScreen
						        		// offer the rating popup.
						        		AppManager.recentOrder = paymentOrder;
					        		} catch (Exception e) {
					        			// ignore
					        		}
					        	} else {
					        		// no recent order
					        		AppManager.recentOrder = null;
					        	}
					        } else {
					        	// server returned an error 
					        }
					    }
					});
	            }
			});
		}
	}
	
	/**
	 * Show popup for driver ratings.
	 * @param context
	 */
	private void showRateDriverPopup(Activity context) throws Exception{
		// Inflates the rate_driver layout, looks up every view the rating handlers use, and wires
		// them to this activity before showing the popup.
		LayoutInflater layoutInflater 
        = (LayoutInflater)context
        .getSystemService(LAYOUT_INFLATER_SERVICE);  
      rateDriverLayout = layoutInflater.inflate(R.layout.rate_driver, null); 
      ratingPopupParentLayout = (LinearLayout) rateDriverLayout.findViewById(R.id.rate_driver_parent_layout);
      linearLayoutImprovements = (LinearLayout) rateDriverLayout.findViewById(R.id.linear_layout_improvement);
      linearLayoutImprovements2 = (LinearLayout) rateDriverLayout.findViewById(R.id.linear_layout_improvement2);
      list = (ListView) rateDriverLayout.findViewById(R.id.drop_down_list);
      listViewDriverOptions = (ListView) rateDriverLayout.findViewById(R.id.drop_down_list_driver);
      rateDriverPopup = new PopupWindow(context);
      rateDriverPopup.setContentView(rateDriverLayout);
      rateDriverPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
      rateDriverPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
      // A focusable popup lets the comment box take keyboard input; the null background drawable
      // gives the popup no window background of its own.
      rateDriverPopup.setFocusable(true);
      rateDriverPopup.setBackgroundDrawable(null);
      
      // attach click listeners to star images
      imageButtonStar1 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_start1);
      imageButtonStar1.setOnClickListener(this);
      imageButtonStar2 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_start2);
      imageButtonStar2.setOnClickListener(this);
      imageButtonStar3 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_start3);
      imageButtonStar3.setOnClickListener(this);
      imageButtonStar4 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_start4);
      imageButtonStar4.setOnClickListener(this);
      imageButtonStar5 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_start5);
      imageButtonStar5.setOnClickListener(this);
      
      imageButtonRideStar1 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_ride_start1);
      imageButtonRideStar1.setOnClickListener(this);
      imageButtonRideStar2 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_ride_start2);
      imageButtonRideStar2.setOnClickListener(this);
      imageButtonRideStar3 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_ride_start3);
      imageButtonRideStar3.setOnClickListener(this);
      imageButtonRideStar4 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_ride_start4);
      imageButtonRideStar4.setOnClickListener(this);
      imageButtonRideStar5 = (ImageButton) rateDriverLayout.findViewById(R.id.image_button_ride_start5);
      imageButtonRideStar5.setOnClickListener(this);
      
      editTextComment = (EditText) rateDriverLayout.findViewById(R.id.edit_text_comment);
      
      // Defaults to the current date and time, which stay on screen when there is no recent order.
      String date = "", time = "";
      try {
      	date = DateFormat.getDateInstance().format(new Date());
  		time = new SimpleDateFormat("hh:mm a").format(new Date());
      } catch (Exception e) {
        	// ignore
      }
      if (null != AppManager.recentOrder) {
      	OrderPaymentBean paymentBean = AppManager.recentOrder;
      	// parse the date and time
      	try {
      		// The pickup date is parsed as 24-hour "yyyy-MM-dd HH:mm:ss" and shown as a localized
      		// date plus a 12-hour time, so 14:05:00 becomes 02:05 PM; a parse failure blanks both.
      		Date pickupDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(paymentBean.getPickupDate());
          	if (pickupDate != null) {
          		time = new SimpleDateFormat("hh:mm a").format(pickupDate);
          		date = DateFormat.getDateInstance().format(pickupDate);
          	} 
      	} catch (ParseException pe1) {
      		date = "";
      		time = "";
      	}
      	
      	((TextView) rateDriverLayout.findViewById(R.id.text_view_order_number)).setText(getString(R.string.text_view_order_number) + " " + paymentBean.getConfNumber());
          
          String pickupAddress = "";
          // A named public place is preferred over the street; the city is looked up with
          // AppManager.getTownName when it is all digits, e.g. "42", and shown as given otherwise.
          if ("".equals(paymentBean.getPickupPublicPlaceName())) {
          	pickupAddress += paymentBean.getPickupStreet1();
          } else {
          	pickupAddress += paymentBean.getPickupPublicPlaceName();
          }
          if (paymentBean.getPickupCity().matches("[0-9]+")) {
          	String town = AppManager.getTownName(paymentBean.getPickupCity());
              pickupAddress += ", " + town;
          } else {
              pickupAddress += ", " + paymentBean.getPickupCity();
          }
          ((TextView) rateDriverLayout.findViewById(R.id.text_view_pickup_address)).setText(getString(R.string.text_view_pickup_address) + " " + pickupAddress);
          ((TextView) rateDriverLayout.findViewById(R.id.text_view_pickup_time)).setText("- " + date + " at " + time + " -");
      } else {
      	((TextView) rateDriverLayout.findViewById(R.id.text_view_pickup_time)).setText("- " + date + " at " + time + " -");
      }
      
      Button submit = (Button) rateDriverLayout.findViewById(R.id.button_submit);
      submit.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
				// The comment is captured before the popup is dismissed, and the main screen opens
				// even when submitting throws.
				rateDriverComment = editTextComment.getText().toString();
				  if (null != rateDriverPopup && rateDriverPopup.isShowing()) {
					  rateDriverPopup.dismiss();
				  }
				  submitdriverRating();
				  UIHelper.startActivityBringToFront(LoginActivity.this, MainActivity.class);
			}catch(Exception ex){
				UIHelper.startActivityBringToFront(LoginActivity.this, MainActivity.class);
			}
		}
      });
      
      Button noThanks = (Button) rateDriverLayout.findViewById(R.id.button_no_thanks);
      noThanks.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing recentOrder keeps the rating prompt from being offered again for this
			// order.
			AppManager.recentOrder = null;
			if (null != rateDriverPopup && rateDriverPopup.isShowing()) {
				rateDriverPopup.dismiss();
			}
			UIHelper.startActivityBringToFront(LoginActivity.this, MainActivity.class);
		}
      });
      
      // Category buttons route through onClick to setImprovementOptions.
      buttonArrivalTime = (Button) rateDriverLayout.findViewById(R.id.button_arrival_time);
      buttonArrivalTime.setOnClickListener(this);
      buttonDriving = (Button) rateDriverLayout.findViewById(R.id.button_driving);
      buttonDriving.setOnClickListener(this);
      buttonPricing = (Button) rateDriverLayout.findViewById(R.id.button_pricing);
      buttonPricing.setOnClickListener(this);
      buttonDriver = (Button) rateDriverLayout.findViewById(R.id.button_driver);
      buttonDriver.setOnClickListener(this);
      buttonVehicleCondition = (Button) rateDriverLayout.findViewById(R.id.button_vehicle_condition);
      buttonVehicleCondition.setOnClickListener(this);
      
      // The popup is shown centred vertically with no offset, after all listeners but the
      // background one are attached.
      rateDriverPopup.showAtLocation(rateDriverLayout, Gravity.CENTER_VERTICAL, 0, 0);
      ratingPopupParentLayout.setOnClickListener(this);
	}
	
	/**
	 * Submit driver rating to server.
	 * @throws Exception
	 */
	private void submitdriverRating() throws Exception {
		  // The bean must be filled before recentOrder is cleared below, since
		  // prepareRideRatingBean reads the driver and order ids from it.
		  prepareRideRatingBean();
		  // The bean goes out as JSON and the reply is ignored, so a failed submit is not
		  // reported.
		  MessageManager.insertDriverRating(bean.toJsonString(), AppManager.FLEET_ID, new Callback() {
			    public void onMessage(String message) {
			    	
			    }
			});
		// clear the recent order
		AppManager.recentOrder = null;
	}
	
	/**
	 * Fill the rating bean from the selected ratings, improvements and comment.
	 */
	private void prepareRideRatingBean() {
		// Starts from a new bean each time, so no values carry over between submits.
		bean = new DriverRatingDataBean();
		bean.setDriverId(AppManager.recentOrder.getDriverId());
		bean.setCustomerId(AppManager.customerInfo.getCustomerId());
		bean.setOrderId(AppManager.recentOrder.getOrderId());
		// Star counts go out as strings such as "4", or "0" when no star was picked.
		bean.setStarRating(driverRating + "");
		bean.setRideRating(rideRating + "");
		
		// Each improvement field first gets its open flag, "0" or "1"; the blocks below replace it
		// with the chosen option labels when any are selected.
		bean.setImproveArrivalTime(improveArrivalTime+"");
		bean.setImproveDriving(improveDriving+"");
		bean.setImprovePricing(improvePricing+"");
		bean.setImproveDriver(improveDriver+"");
		bean.setImproveVehicleCondition(improveVehicleCondition+"");
		
		bean.setComment(rateDriverComment);
		String temp = "";
		if(null != AppManager.checkSelectedArrivalTime){
			Boolean[] selected = AppManager.checkSelectedArrivalTime;
			String[] items = getResources().getStringArray(R.array.arrival_time_imrpovs);
			// Selections line up by index with the string array: selected [true, false, true] over
			// labels A, B, C builds "A, C, ", and cutting the last two characters gives "A, C".
			for(int k=0; k<selected.length; k++){
				if(selected[k]){
					temp += items[k] + ", ";
				}
			}
			
			// With nothing selected temp stays empty and the flag value set above is kept.
			if(!"".equals(temp)){
				 temp = temp.substring(0,temp.length()-2);
				 bean.setImproveArrivalTime(temp);
			}
		}
		
		if(null != AppManager.checkSelectedDriving){
			Boolean[] selected = AppManager.checkSelectedDriving;
			String[] items = getResources().getStringArray(R.array.driving_improvs);
			// temp is reset before each later category so labels never carry across blocks.
			temp = "";
			for(int k=0; k<selected.length; k++){
				if(selected[k]){
					temp += items[k] + ", ";
				}
			}
			
			if(!"".equals(temp)){
				 temp = temp.substring(0,temp.length()-2);
				 bean.setImproveDriving(temp);
			}
		}
		
		if(null != AppManager.checkSelectedPricing){
			Boolean[] selected = AppManager.checkSelectedPricing;
			String[] items = getResources().getStringArray(R.array.pricing_improvs);
			temp = "";
			for(int k=0; k<selected.length; k++){
				if(selected[k]){
					temp += items[k] + ", ";
				}
			}
			
			if(!"".equals(temp)){
				 temp = temp.substring(0,temp.length()-2);
				 bean.setImprovePricing(temp);
			}
		}
		
		if(null != AppManager.checkSelectedDriver){
			Boolean[] selected = AppManager.checkSelectedDriver;
			String[] items = getResources().getStringArray(R.array.driver_improvs);
			temp = "";
			for(int k=0; k<selected.length; k++){
				if(selected[k]){
					temp += items[k] + ", ";
				}
			}
			
			if(!"".equals(temp)){
				 temp = temp.substring(0,temp.length()-2);
				 bean.setImproveDriver(temp);
			}
		}
		
		if(null != AppManager.checkSelectedVehicleCondition){
			Boolean[] selected = AppManager.checkSelectedVehicleCondition;
			String[] items = getResources().getStringArray(R.array.vehicle_conditions_improvs);
			temp = "";
			for(int k=0; k<selected.length; k++){
				if(selected[k]){
					temp += items[k] + ", ";
				}
			}
			
			if(!"".equals(temp)){
				 temp = temp.substring(0,temp.length()-2);
				 bean.setImproveVehicleCondition(temp);
			}
		}
	}
	
	/**
	 * Show main screen, also ask for rating the driver.
	 */
	private void showMainScreen() {
		// A stored recent order triggers a Yes/No prompt; without one the main screen opens at
		// once.
		if (null != AppManager.recentOrder) {
			try{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Rate Your Driver");
				alert.setMessage("Would you like to rate your driver for recent ride.");

				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						// Any exception while building the popup falls back to the main screen.
						showRateDriverPopup(LoginActivity.this);
					}catch(Exception ex){
						UIHelper.startActivityBringToFront(LoginActivity.this, MainActivity.class);
					}
				}
				});

				alert.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
				// Declining clears recentOrder before opening the main screen, so the prompt is
				// not offered again for this order.
				public void onClick(DialogInterface dialog, int which) {
				// Canceled.
					AppManager.recentOrder = null;
					UIHelper.startActivityBringToFront(LoginActivity.this, MainActivity.class);
				}
				});
				alert.show();
			}catch(Exception ex){
				// If the dialog itself cannot be built, the order is dropped and the main screen
				// opens.
				AppManager.recentOrder = null;
				UIHelper.startActivityBringToFront(this, MainActivity.class);
			}
		} else {
			UIHelper.startActivityBringToFront(this, MainActivity.class);
		}
	}
	
	/**
	 * Update the star images and the ride or driver rating for the clicked star.
	 * 
	 * @param id
	 * @throws Exception
	 */
	private void updateRatingView(int id) throws Exception {
		// Tapping star n normally colours stars 1 to n red, the rest gray, and sets the rating to
		// n. Tapping the star equal to the current rating grays only that star and lowers the
		// rating by one: at 3, tapping star 3 leaves stars 1 and 2 red and the rating at 2.
		// Ratings never go below 0, so every other tap takes the select branch.
		switch (id) {
		case R.id.image_button_ride_start1:
			
			if (rideRating == 1) {
				// deselect the current rating
				imageButtonRideStar1.setImageResource(R.drawable.gray_star1);
				rideRating = 0;
			} else if (rideRating >= 0) {
				imageButtonRideStar1.setImageResource(R.drawable.red_star1);
				imageButtonRideStar2.setImageResource(R.drawable.gray_star2);
				imageButtonRideStar3.setImageResource(R.drawable.gray_star3);
				imageButtonRideStar4.setImageResource(R.drawable.gray_star4);
				imageButtonRideStar5.setImageResource(R.drawable.gray_star5);
				rideRating = 1;
			}
			break;
			
		case R.id.image_button_ride_start2:
			if (rideRating == 2) {
				// deselect the current rating
				imageButtonRideStar2.setImageResource(R.drawable.gray_star2);
				rideRating = 1;
			} else if (rideRating >= 0) {
				imageButtonRideStar1.setImageResource(R.drawable.red_star1);
				imageButtonRideStar2.setImageResource(R.drawable.red_star2);
				imageButtonRideStar3.setImageResource(R.drawable.gray_star3);
				imageButtonRideStar4.setImageResource(R.drawable.gray_star4);
				imageButtonRideStar5.setImageResource(R.drawable.gray_star5);
				rideRating = 2;
			}
			break;
			
		case R.id.image_button_ride_start3:
			if (rideRating == 3) {
				// deselect the current rating
				imageButtonRideStar3.setImageResource(R.drawable.gray_star3);
				rideRating = 2;
			} else if (rideRating >= 0) {
				imageButtonRideStar1.setImageResource(R.drawable.red_star1);
				imageButtonRideStar2.setImageResource(R.drawable.red_star2);
				imageButtonRideStar3.setImageResource(R.drawable.red_star3);
				imageButtonRideStar4.setImageResource(R.drawable.gray_star4);
				imageButtonRideStar5.setImageResource(R.drawable.gray_star5);
				rideRating = 3;
			}
			break;
			
		case R.id.image_button_ride_start4:
			if (rideRating == 4) {
				// deselect the current rating
				imageButtonRideStar4.setImageResource(R.drawable.gray_star4);
				rideRating = 3;
			} else if (rideRating >= 0) {
				imageButtonRideStar1.setImageResource(R.drawable.red_star1);
				imageButtonRideStar2.setImageResource(R.drawable.red_star2);
				imageButtonRideStar3.setImageResource(R.drawable.red_star3);
				imageButtonRideStar4.setImageResource(R.drawable.red_star4);
				imageButtonRideStar5.setImageResource(R.drawable.gray_star5);
				rideRating = 4;
			}
			break;
			
		case R.id.image_button_ride_start5:
			if (rideRating == 5) {
				// deselect the current rating
				imageButtonRideStar5.setImageResource(R.drawable.gray_star5);
				rideRating = 4;
			} else if (rideRating >= 0) {
				imageButtonRideStar1.setImageResource(R.drawable.red_star1);
				imageButtonRideStar2.setImageResource(R.drawable.red_star2);
				imageButtonRideStar3.setImageResource(R.drawable.red_star3);
				imageButtonRideStar4.setImageResource(R.drawable.red_star4);
				imageButtonRideStar5.setImageResource(R.drawable.red_star5);
				rideRating = 5;
			}
			break;
		// Driver stars follow the same rules using driverRating and the imageButtonStar views.
		case R.id.image_button_start1:
			if (driverRating == 1) {
				// deselect the current rating
				imageButtonStar1.setImageResource(R.drawable.gray_star1);
				driverRating = 0;
			} else if (driverRating >= 0) {
				imageButtonStar1.setImageResource(R.drawable.red_star1);
				imageButtonStar2.setImageResource(R.drawable.gray_star2);
				imageButtonStar3.setImageResource(R.drawable.gray_star3);
				imageButtonStar4.setImageResource(R.drawable.gray_star4);
				imageButtonStar5.setImageResource(R.drawable.gray_star5);
				driverRating = 1;
			}
			break;
			
		case R.id.image_button_start2:
			if (driverRating == 2) {
				// deselect the current rating
				imageButtonStar2.setImageResource(R.drawable.gray_star2);
				driverRating = 1;
			} else if (driverRating >= 0) {
				imageButtonStar1.setImageResource(R.drawable.red_star1);
				imageButtonStar2.setImageResource(R.drawable.red_star2);
				imageButtonStar3.setImageResource(R.drawable.gray_star3);
				imageButtonStar4.setImageResource(R.drawable.gray_star4);
				imageButtonStar5.setImageResource(R.drawable.gray_star5);
				driverRating = 2;
			}
			break;
			
		case R.id.image_button_start3:
			if (driverRating == 3) {
				// deselect the current rating
				imageButtonStar3.setImageResource(R.drawable.gray_star3);
				driverRating = 2;
			} else if (driverRating >= 0) {
				imageButtonStar1.setImageResource(R.drawable.red_star1);
				imageButtonStar2.setImageResource(R.drawable.red_star2);
				imageButtonStar3.setImageResource(R.drawable.red_star3);
				imageButtonStar4.setImageResource(R.drawable.gray_star4);
				imageButtonStar5.setImageResource(R.drawable.gray_star5);
				driverRating = 3;
			}
			break;
			
		case R.id.image_button_start4:
			if (driverRating == 4) {
				// deselect the current rating
				imageButtonStar4.setImageResource(R.drawable.gray_star4);
				driverRating = 3;
			} else if (driverRating >= 0) {
				imageButtonStar1.setImageResource(R.drawable.red_star1);
				imageButtonStar2.setImageResource(R.drawable.red_star2);
				imageButtonStar3.setImageResource(R.drawable.red_star3);
				imageButtonStar4.setImageResource(R.drawable.red_star4);
				imageButtonStar5.setImageResource(R.drawable.gray_star5);
				driverRating = 4;
			}
			break;
			
		case R.id.image_button_start5:
			if (driverRating == 5) {
				// deselect the current rating
				imageButtonStar5.setImageResource(R.drawable.gray_star5);
				driverRating = 4;
			} else if (driverRating >= 0) {
				imageButtonStar1.setImageResource(R.drawable.red_star1);
				imageButtonStar2.setImageResource(R.drawable.red_star2);
				imageButtonStar3.setImageResource(R.drawable.red_star3);
				imageButtonStar4.setImageResource(R.drawable.red_star4);
				imageButtonStar5.setImageResource(R.drawable.red_star5);
				driverRating = 5;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * API 16 and above use setBackground with the loaded drawable; older versions set it by
	 * resource id. Both paint rectangle_view_blue, the look of a closed category, and any failure
	 * is ignored.
	 */
	private void setBGDrawable(View view){
		try{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				view.setBackground(getResources().getDrawable(R.drawable.rectangle_view_blue));
			}else{
				view.setBackgroundResource(R.drawable.rectangle_view_blue);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Fills items from the clicked category's string array and, the first time, creates that
	 * category's selection array in AppManager, all false and sized to the labels. The arrays live
	 * in AppManager, so choices survive closing and reopening the drop-down. Errors are only
	 * logged.
	 */
	private void showImprovementOptions(final View view) {
		try{
			items = new ArrayList<String>();
			String[] array;
			switch(view.getId()){
					case R.id.button_arrival_time:
						array = getResources().getStringArray(R.array.arrival_time_imrpovs);
			        	for (String item : array) {
			        		items.add(item);
			        	}
			        	if(null == AppManager.checkSelectedArrivalTime){
			        		AppManager.checkSelectedArrivalTime = new Boolean[items.size()];
			        		for(int j=0; j<AppManager.checkSelectedArrivalTime.length; j++){
			        			AppManager.checkSelectedArrivalTime[j] = false;
			        		}
			        	}
			        	// update view using UI thread					
				    	runOnUiThread(new Runnable() {
				            public void run() {
				            	showDropDown(view, AppManager.checkSelectedArrivalTime);
				            }
				    	});
						break;
						
					case R.id.button_driving:
						array = getResources().getStringArray(R.array.driving_improvs);
			        	for (String item : array) {
			        		items.add(item);
			        	}
			        	if(null == AppManager.checkSelectedDriving){
			        		AppManager.checkSelectedDriving = new Boolean[items.size()];
			        		for(int j=0; j<AppManager.checkSelectedDriving.length; j++){
			        			AppManager.checkSelectedDriving[j] = false;
			        		}
			        	}
			        	// update view using UI thread					
				    	runOnUiThread(new Runnable() {
				            public void run() {
				            	showDropDown(view, AppManager.checkSelectedDriving);
				            }
				    	});
						break;
						
					case R.id.button_pricing:
						array = getResources().getStringArray(R.array.pricing_improvs);
			        	for (String item : array) {
			        		items.add(item);
			        	}
			        	if(null == AppManager.checkSelectedPricing){
			        		AppManager.checkSelectedPricing = new Boolean[items.size()];
			        		for(int j=0; j<AppManager.checkSelectedPricing.length; j++){
			        			AppManager.checkSelectedPricing[j] = false;
			        		}
			        	}
			        	// update view using UI thread					
				    	runOnUiThread(new Runnable() {
				            public void run() {
				            	showDropDown(view, AppManager.checkSelectedPricing);
				            }
				    	});
						break;
						
					case R.id.button_driver:
						array = getResources().getStringArray(R.array.driver_improvs);
			        	for (String item : array) {
			        		items.add(item);
			        	}
			        	if(null == AppManager.checkSelectedDriver){
			        		AppManager.checkSelectedDriver = new Boolean[items.size()];
			        		for(int j=0; j<AppManager.checkSelectedDriver.length; j++){
			        			AppManager.checkSelectedDriver[j] = false;
			        		}
			        	}
			        	// update view using UI thread					
				    	runOnUiThread(new Runnable() {
				            public void run() {
				            	showDropDown(view, AppManager.checkSelectedDriver);
				            }
				    	});
						break;
						
					case R.id.button_vehicle_condition:
						array = getResources().getStringArray(R.array.vehicle_conditions_improvs);
			        	for (String item : array) {
			        		items.add(item);
			        	}
			        	if(null == AppManager.checkSelectedVehicleCondition){
			        		AppManager.checkSelectedVehicleCondition = new Boolean[items.size()];
			        		for(int j=0; j<AppManager.checkSelectedVehicleCondition.length; j++){
			        			AppManager.checkSelectedVehicleCondition[j] = false;
			        		}
			        	}
			        	// update view using UI thread					
				    	runOnUiThread(new Runnable() {
				            public void run() {
				            	showDropDown(view, AppManager.checkSelectedVehicleCondition);
				            }
				    	});
						break;
				} 
		}catch(Exception ex){
			Log.e(TAG, "Failed to show opstion list, error [" + ex.getMessage() + "]");
		}
	}

	private void showDropDown(View view, Boolean checkedItemPositions[]) {

		// The adapter gets items and this category's selection array; driver and vehicle condition
		// use listViewDriverOptions, the other three use list.
		adapter = new DropDownListAdapter(this, (ArrayList<String>) items, checkedItemPositions);
		
		if (view.getId() == R.id.button_driver || view.getId() == R.id.button_vehicle_condition) {
			// Showing one list hides the other button row's layout, so only one drop-down is
			// visible at a time.
			linearLayoutImprovements.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			listViewDriverOptions.setAdapter(adapter);
			linearLayoutImprovements2.setVisibility(View.GONE);
			listViewDriverOptions.setVisibility(View.VISIBLE);
			// Sizing the list to its rows lets every option show at once without the list
			// scrolling on its own.
			setListViewHeightBasedOnChildren(listViewDriverOptions);
		} else {
			linearLayoutImprovements2.setVisibility(View.VISIBLE);
			listViewDriverOptions.setVisibility(View.GONE);
			list.setAdapter(adapter);
			linearLayoutImprovements.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			setListViewHeightBasedOnChildren(list);
		}
	}
	
	private void hideDropDown(final View view) {
		runOnUiThread(new Runnable() {
            public void run() {
            	// A background tap restores both layouts and hides both lists; a category button
            	// hides only the list its own drop-down uses and restores the layout that
            	// showDropDown hid for it.
            	if (view.getId() == R.id.rate_driver_parent_layout) {
            		linearLayoutImprovements2.setVisibility(View.VISIBLE);
        			linearLayoutImprovements.setVisibility(View.VISIBLE);
        			listViewDriverOptions.setVisibility(View.GONE);
        			list.setVisibility(View.GONE);
        		} else if (view.getId() == R.id.button_driver || view.getId() == R.id.button_vehicle_condition) {
        			linearLayoutImprovements2.setVisibility(View.VISIBLE);
        			listViewDriverOptions.setVisibility(View.GONE);
        		} else {
        			linearLayoutImprovements.setVisibility(View.VISIBLE);
        			list.setVisibility(View.GONE);
        		}
            }
	    });
	}
	
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter(); 
	    // A list with no adapter keeps its current height.
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }
	    
	    // Measures each row with an unspecified size and adds one divider between each pair of
	    // rows: three 40 px rows with a 1 px divider give 120 + 2 = 122 px.
	    int totalHeight = 0;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }
	
	    ViewGroup.LayoutParams lpar = listView.getLayoutParams();
	    lpar.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(lpar);
	    
	}
	
	/**
	 * Each category button toggles. When closed it opens its drop-down, takes the gray highlight,
	 * sets its flag to 1, and clears the other four flags while repainting their buttons with
	 * rectangle_view_blue and white text; when open it hides its drop-down, repaints itself and
	 * clears its flag.
	 */
	private void setImprovementOptions(int id){
		switch(id) {
        	case R.id.button_arrival_time:
        		if(improveArrivalTime == 0){
					showImprovementOptions(buttonArrivalTime);
					buttonArrivalTime.setBackgroundResource(R.drawable.rectangle_view_gray);
					buttonArrivalTime.setTextColor(Color.parseColor("#003399"));
					improveArrivalTime = 1;
					improveDriving = 0;
					improveDriver = 0;
					improvePricing = 0;
					improveVehicleCondition = 0;
					setBGDrawable(buttonDriver);
					buttonDriver.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonDriving);
					buttonDriving.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonVehicleCondition);
					buttonVehicleCondition.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonPricing);
					buttonPricing.setTextColor(getResources().getColor(R.color.white));
				}else{
					hideDropDown(buttonArrivalTime);
					setBGDrawable(buttonArrivalTime);
					buttonArrivalTime.setTextColor(getResources().getColor(R.color.white));
					improveArrivalTime = 0;
				}
	        	break;
            
        	case R.id.button_driving:
				// Opening driving while arrival time is open swaps the content of the shared list
				// instead of closing it first, since both categories use list.
				if(improveDriving == 0){
					showImprovementOptions(buttonDriving);
					buttonDriving.setBackgroundResource(R.drawable.rectangle_view_gray);
					buttonDriving.setTextColor(Color.parseColor("#003399"));
					improveDriving = 1;
					improveArrivalTime = 0;
					improveDriver = 0;
					improvePricing = 0;
					improveVehicleCondition = 0;
					setBGDrawable(buttonDriver);
					buttonDriver.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonArrivalTime);
					buttonArrivalTime.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonVehicleCondition);
					buttonVehicleCondition.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonPricing);
					buttonPricing.setTextColor(getResources().getColor(R.color.white));
				}else{
					hideDropDown(buttonDriving);
					setBGDrawable(buttonDriving);
					buttonDriving.setTextColor(getResources().getColor(R.color.white));
					improveDriving = 0;
				}
	        	break;
	        
        	case R.id.button_pricing:
				if(improvePricing == 0){
					showImprovementOptions(buttonPricing);
					buttonPricing.setBackgroundResource(R.drawable.rectangle_view_gray);
					buttonPricing.setTextColor(Color.parseColor("#003399"));
					improvePricing = 1;
					improveArrivalTime = 0;
					improveDriver = 0;
					improveDriving = 0;
					improveVehicleCondition = 0;
					setBGDrawable(buttonDriver);
					buttonDriver.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonArrivalTime);
					buttonArrivalTime.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonVehicleCondition);
					buttonVehicleCondition.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonDriving);
					buttonDriving.setTextColor(getResources().getColor(R.color.white));
				}else{
					hideDropDown(buttonPricing);
					setBGDrawable(buttonPricing);
					buttonPricing.setTextColor(getResources().getColor(R.color.white));
					improvePricing = 0;
				}
	        	break;
	        
        	case R.id.button_driver:
				if(improveDriver == 0){
					showImprovementOptions(buttonDriver);
					buttonDriver.setBackgroundResource(R.drawable.rectangle_view_gray);
					buttonDriver.setTextColor(Color.parseColor("#003399"));
					improveDriver = 1;
					improveArrivalTime = 0;
					improvePricing = 0;
					improveDriving = 0;
					improveVehicleCondition = 0;
					setBGDrawable(buttonPricing);
					buttonPricing.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonArrivalTime);
					buttonArrivalTime.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonVehicleCondition);
					buttonVehicleCondition.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonDriving);
					buttonDriving.setTextColor(getResources().getColor(R.color.white));
				}else{
					hideDropDown(buttonDriver);
					setBGDrawable(buttonDriver);
					buttonDriver.setTextColor(getResources().getColor(R.color.white));
					improveDriver = 0;
				}
	        	break;
	        
        	case R.id.button_vehicle_condition:
				if(improveVehicleCondition == 0){
					showImprovementOptions(buttonVehicleCondition);
					buttonVehicleCondition.setBackgroundResource(R.drawable.rectangle_view_gray);
					buttonVehicleCondition.setTextColor(Color.parseColor("#003399"));
					improveVehicleCondition = 1;
					improveArrivalTime = 0;
					improveDriving = 0;
					improvePricing = 0;
					improveDriver = 0;
					setBGDrawable(buttonDriver);
					buttonDriver.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonArrivalTime);
					buttonArrivalTime.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonPricing);
					buttonPricing.setTextColor(getResources().getColor(R.color.white));
					setBGDrawable(buttonDriving);
					buttonDriving.setTextColor(getResources().getColor(R.color.white));
				}else{
					hideDropDown(buttonVehicleCondition);
					setBGDrawable(buttonVehicleCondition);
					buttonVehicleCondition.setTextColor(getResources().getColor(R.color.white));
					improveVehicleCondition = 0;
				}
	        	break;
        }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action starts a login; returning false leaves the event unconsumed so the
		// default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			handleLogin();
		}
		return false;
	}
}
