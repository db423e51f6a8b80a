/*
 * Collects a street address for the current pickup or drop-off, suggesting streets as the user
 * types, then stores the result on the shared order objects in AppManager. Typing in the first
 * street field restarts a one-second timer. When the timer ends, the text is split into a leading
 * house number and a street name. The name is sent to MessageManager.findStreets, and the reply
 * fills AppManager.streetList, which the suggestion ListView's adapter wraps. Tapping a suggestion
 * copies it back into the field. The flags isEditPickup, isEditDropoff and isResidencePickup,
 * checked in that order, decide which order object is written and which screen opens next.
 */
package com.ht.orders.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResidenceAddressActivity extends SherlockActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	EditText editTextStreet = null;
	EditText editTextStreet2 = null;
	EditText editTextSpecialInstruction = null;
	ListView listViewStreet = null;
	/**
	 * Pending debounce timer for the street search; each new keystroke cancels it before
	 * scheduling another.
	 */
	private CountDownTimer addressSearchTimer = null;
	
	/**
	 * Shown while no suggestions are on screen and hidden while the street list is visible;
	 * updateStreetListView and resetStreetListView swap the two.
	 */
	LinearLayout linearLayoutStreetSearch = null;
	LinearLayout parent = null;
	final ForegroundColorSpan whiteTextSpan = new ForegroundColorSpan(Color.WHITE); 
	/**
	 * Wraps AppManager.streetList once suggestions arrive; resetStreetListView sets it back to
	 * null so the next update builds a new one.
	 */
	ArrayAdapter<String> adapter = null;
	/**
	 * Points at AppManager.streetList while suggestions are shown, or at an empty list after a
	 * reset.
	 */
	List<String> streetList = null;
	private final String TAG = ResidenceAddressActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_residence_address);
		
		// Back and Next both go through onClick, which picks the action by view id.
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_next).setOnClickListener(this);
		
		parent = ((LinearLayout) findViewById(R.id.parent_linear_layout));
		
		linearLayoutStreetSearch = (LinearLayout)findViewById(R.id.linear_layout_to_hide);
		editTextStreet = (EditText) findViewById(R.id.edit_text_street1_address);
		
		editTextStreet2 = (EditText) findViewById(R.id.edit_text_street2_address);
		editTextSpecialInstruction = (EditText) findViewById(R.id.edit_text_special_instructions_address);
		
		// Only the second street field and the special instructions field get editor-action
		// handling; see onEditorAction.
		editTextStreet2.setOnEditorActionListener(this);
		editTextSpecialInstruction.setOnEditorActionListener(this);
		
		editTextStreet.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Cancelling first means only the last edit in a burst reaches the search: typing
				// "12 Main" quickly sends a single request one second after the final key.
				if (addressSearchTimer != null) {
					addressSearchTimer.cancel();
				}
				// Programmatic setText calls, as in resetErrors or a suggestion click, also arrive
				// here, but they schedule nothing unless this field has focus.
				if (editTextStreet
						.isFocused()) {
					String ss = s.toString();
					//Get Street number from "s" sequence
					final String streetNum = getStreetNumber(ss);
					//Get Street name from "s" sequence
					String street = ss.replaceFirst(streetNum, "");
					String leadingSpace = "";
					// Example: "12 W 35th St" gives streetNum "12" and street " W 35th St"; the
					// single leading space is dropped here, leaving "W 35th St".
					if (street.length() >= 1) {
						leadingSpace = street.substring(0, 1);
						if (leadingSpace.equals(" ")) {
							street = street.substring(1);
						}
					}
					// Store 'str' is final for Timer object
					final String str = street;
					// Records whether a space followed the number, so "12 " can search with an
					// empty name while "12" alone cannot.
					final boolean isleadingSpace = leadingSpace.equals(" ");
					// The interval equals the total, so this is a one-shot delay of one second,
					// and onTick does nothing.
					addressSearchTimer = new CountDownTimer(1000, 1000) {
						public void onTick(long millisUntilFinished) {
							// do nothing
						}

						public void onFinish() {
							try {
								// && binds tighter than ||, so the search runs when a name was
								// typed or when a number was followed by a space. Trace: "12"
								// gives streetNum "12", str "" and no space, so the list is reset;
								// "12 " gives str "" with a space, so searchStreet runs with an
								// empty name.
								if((streetNum.length() > 0) && isleadingSpace || 
										str.length() > 0){
									searchStreet(str, streetNum);
								} else if (str.length() == 0) {
									// 'str' is empty, reset the TextView adapter
									resetStreetListView();
								}
							} catch (Exception ex) {
								// A failed search, including an encoding error from searchStreet,
								// is only logged.
								Log.e(TAG, "Failed to search Street Hint: "+ex.getMessage());
							}
						}
					}.start();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		listViewStreet = (ListView) findViewById(R.id.list_view_streets);
		listViewStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, final View view,
					int position, long id) {
				try {
					// Reads the row's text view by id, so the value is the text as shown,
					// house-number prefix included.
					String street = ((TextView) view.findViewById(R.id.contacts_view_Target))
							.getText().toString(); 
					// In the drop-off flows, with pickup and destination in the same city, a
					// suggestion equal to the pickup street (ignoring case) is refused. Any exception
					// here, such as a null pickup city, is swallowed and the click does nothing.
					if((AppManager.isEditDropoff || !AppManager.isResidencePickup) && AppManager.order.getPickupCity().equals(AppManager.order.getDestinationCity()) && street.equalsIgnoreCase(AppManager.order.getPickupStreet1())){
						UIHelper.showAlert(ResidenceAddressActivity.this, "Error:", "Pickup and Drop off cannot be same.");
					}else{
						// setText fires the TextWatcher while this field still has focus, so a
						// search is scheduled. Moving focus to the second field before that search
						// replies makes displayStreeetsList hide the list instead of reopening it
						// with matches for the chosen street.
						editTextStreet.setText(street);
						// establish focus to editTextStreet2
						editTextStreet2.requestFocus();
						resetStreetListView();
					}
				} catch (Exception ex) {
					// Ignore
				}
			}
		});
		
		// Tapping anywhere on the background layout closes an open suggestion list.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (listViewStreet.getVisibility() == View.VISIBLE) {
								resetStreetListView();
							}
						} catch (Exception ex) {
							// Ignore
						}
					}
				});
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Special instructions apply only to the new residence pickup. Drop-off flows, new or
		// edited, hide the field, which also changes what IME_ACTION_NEXT does in onEditorAction.
		if(AppManager.isEditDropoff || !AppManager.isResidencePickup){
			editTextSpecialInstruction.setVisibility(View.GONE);
		} else {
			editTextSpecialInstruction.setVisibility(View.VISIBLE);
		}
		// Runs on every resume, so the fields are cleared and refilled from AppManager.order each
		// time the screen comes back to the front.
		resetErrors();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Home brings MainActivity to the front; any other item goes to the superclass.
	  boolean retValue = true;
	  
		switch (item.getItemId()) {
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, 
					MainActivity.class);
			break;
			
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		
	  return retValue;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			moveToPreviousScreen();
			break;
		case R.id.button_next:
			showNextScreen();
			break;
		}
	}

	private void moveToPreviousScreen() {
		super.onBackPressed();
	}

	/**
	 * Flag order matters: an edit flag takes priority over isResidencePickup. Edit flows return to
	 * EditOrderActivity and new orders go on to CallBackNumberActivity, each only if the matching
	 * writer returns true.
	 */
	private void showNextScreen() {
		if(AppManager.isEditPickup){
			if(updatePickupAddress()){
				UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, 
						EditOrderActivity.class);
			}	
		}else if(AppManager.isEditDropoff){
			if(updateDropoffAddress()){
				UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, 
						EditOrderActivity.class);
			}	
		}else if(AppManager.isResidencePickup){
			if(setPickupAddress()){
				UIHelper.startActivityBringToFront(ResidenceAddressActivity.this,
						CallBackNumberActivity.class);
			}
		}else{
			if(setDropoffAddress()){
				UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, 
						CallBackNumberActivity.class);
			}
		}
	}

	/**
	 * Writes the new order's pickup fields, or returns false with an error on the first street
	 * field when it is empty. Address and location get the joined text, so "12 W 35th St" and "Apt
	 * 4" become "12 W 35th St, Apt 4"; with an empty second line only the first is used. Both
	 * place ids are set to empty strings.
	 */
	private boolean setPickupAddress() {
		boolean result = false;
		
		String street1 = editTextStreet.getText().toString();
		if ((street1 != null) && !"".equals(street1)) {
			String street2 = editTextStreet2.getText().toString();
			String specialInstructions = editTextSpecialInstruction.getText().toString();
		
			// means only street1 is filled
			if ("".equals(street2)) {
				AppManager.order.setPickupAddress(street1);
				AppManager.order.setPickupLocation(street1);
			} else {
				AppManager.order.setPickupAddress(street1 + ", " + street2);
				AppManager.order.setPickupLocation(street1 + ", " + street2);
			}
			
			AppManager.order.setPickupStreet1(street1);
			AppManager.order.setPickupStreet2(street2);
			AppManager.order.setPickupPublicPlaceId("");
			AppManager.order.setPickupCommonPlaceId("");
			
			AppManager.order.setSpecialInstructions(specialInstructions);
			
			result = true;
		} else {
			String eMsg = getString(R.string.err_invalid_street_address);
			setErrorMessage(editTextStreet, eMsg, false);
		}
		
		return result;
	}
	
	/**
	 * Same steps as setPickupAddress but on AppManager.editOrder. It also sets the pickup city
	 * from AppManager.citySelected, which SelectCityActivity fills in the edit flows.
	 */
	private boolean updatePickupAddress() {
		boolean result = false;
		
		String street1 = editTextStreet.getText().toString();
		if ((street1 != null) && !"".equals(street1)) {
			String street2 = editTextStreet2.getText().toString();
			String specialInstructions = editTextSpecialInstruction.getText().toString();
			// means only street1 is filled
			if ("".equals(street2)) {
				AppManager.editOrder.setPickupAddress(street1);
				AppManager.editOrder.setPickupLocation(street1);
			} else {
				AppManager.editOrder.setPickupAddress(street1 + ", " + street2);
				AppManager.editOrder.setPickupLocation(street1 + ", " + street2);
			}
			
			AppManager.editOrder.setPickupStreet1(street1);
			AppManager.editOrder.setPickupStreet2(street2);
			AppManager.editOrder.setPickupCity(AppManager.citySelected);
			AppManager.editOrder.setPickupPublicPlaceId("");
			AppManager.editOrder.setPickupCommonPlaceId("");
			
			AppManager.editOrder.setSpecialInstructions(specialInstructions);
			
			result = true;
		} else {
			String eMsg = getString(R.string.err_invalid_street_address);
			setErrorMessage(editTextStreet, eMsg, false);
		}
		
		return result;
	}

	/**
	 * Writes the new order's drop-off fields and returns true in every case, with no check for an
	 * empty street.
	 */
	private boolean setDropoffAddress() {
		boolean result = false;

		String street1 = editTextStreet.getText().toString();
		String street2 = editTextStreet2.getText().toString();
		String specialInstructions = editTextSpecialInstruction.getText().toString();
		
		// for O'Hare and Midway
		if (AppManager.isChicagoCitySelected) {
			if (street1.toLowerCase().contains("o'hare") ||
					street1.toLowerCase().contains("ohare")) {
				AppManager.order.setDestinationCity(AppManager.OHARE);
			} else if(street1.toLowerCase().contains("midway")){
				AppManager.order.setDestinationCity(AppManager.MIDWAY);
			}
		} 
		
		// means only street1 is filled
		if ("".equals(street2)) {
			AppManager.order.setDropoffAddress(street1);
			AppManager.order.setDropoffLocation(street1);
		} else {
			AppManager.order.setDropoffAddress(street1 + ", " + street2);
			AppManager.order.setDropoffLocation(street1 + ", " + street2);
		}
		
		AppManager.order.setDestinationStreet1(street1);
		AppManager.order.setDestinationStreet2(street2);
		AppManager.order.setDestCommonPlaceId("");
		AppManager.order.setDestinationPublicPlaceId("");
		result = true;
		
		return result;
	}
	
	/**
	 * Edit-flow counterpart of setDropoffAddress on AppManager.editOrder. Unlike it, this always
	 * sets the destination city: an airport id when a Chicago street names O'Hare or Midway,
	 * otherwise AppManager.citySelected.
	 */
	private boolean updateDropoffAddress() {
		boolean result = false;
		String street1 = editTextStreet.getText().toString();
		String street2 = editTextStreet2.getText().toString();
		String specialInstructions = editTextSpecialInstruction.getText().toString();
		
		// for O'Hare and Midway
		if (AppManager.isChicagoCitySelected) {
			if (street1.toLowerCase().contains("o'hare") ||
					street1.toLowerCase().contains("ohare")) {
				AppManager.editOrder.setDestinationCity(AppManager.OHARE);
			} else if(street1.toLowerCase().contains("midway")){
				AppManager.editOrder.setDestinationCity(AppManager.MIDWAY);
			}else{
				AppManager.editOrder.setDestinationCity(AppManager.citySelected);
			}
		} else {
			AppManager.editOrder.setDestinationCity(AppManager.citySelected);
		}
		
		// means only street1 is filled
		if ("".equals(street2)) {
			AppManager.editOrder.setDropoffAddress(street1);
			AppManager.editOrder.setDropoffLocation(street1);
		} else {
			AppManager.editOrder.setDropoffAddress(street1 + ", " + street2);
			AppManager.editOrder.setDropoffLocation(street1 + ", " + street2);
		}
		
		AppManager.editOrder.setDestinationStreet1(street1);
		AppManager.editOrder.setDestinationStreet2(street2);
		AppManager.editOrder.setDestinationPublicPlaceId("");
		AppManager.editOrder.setDestCommonPlaceId("");
		result = true;
		
		return result;
	}


	/**
	 * Reloads all three fields. They are emptied, then refilled from the new order's pickup fields
	 * in the pickup flow or its destination fields otherwise; stored values equal to the empty
	 * string are skipped. In both flows the special instructions come from the same order field.
	 */
	private void resetErrors() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setErrorMessage(editTextStreet, null, false);
				editTextSpecialInstruction.setText("");
				editTextStreet2.setText("");
				editTextStreet.setText("");

				if(AppManager.isResidencePickup){
					if(!"".equals(AppManager.order.getPickupStreet1())){
						editTextStreet.setText(AppManager.order.getPickupStreet1());	
					}
					if(!"".equals(AppManager.order.getPickupStreet2())){
						editTextStreet2.setText(AppManager.order.getPickupStreet2());
					}
					if(!"".equals(AppManager.order.getSpecialInstructions())){
						editTextSpecialInstruction.setText(
								AppManager.order.getSpecialInstructions());
					}
				}else{
					if(!"".equals(AppManager.order.getDestinationStreet1())){
						editTextStreet.setText(AppManager.order.getDestinationStreet1());	
					}
					if(!"".equals(AppManager.order.getDestinationStreet2())){
						editTextStreet2.setText(AppManager.order.getDestinationStreet2());
					}
					if(!"".equals(AppManager.order.getSpecialInstructions())){
						editTextSpecialInstruction.setText(
								AppManager.order.getSpecialInstructions());
					}
				}
			}
		});
	}
	
	/** Search Street with given Street Name -- Auto Complete
	 * 
	 * @param streetName Street name, or partial name
	 * @param streetNum Street number to prefix the results with
	 * @throws UnsupportedEncodingException
	 */
	private void searchStreet(String streetName, final String streetNum) throws UnsupportedEncodingException {
		// Form-encoded as UTF-8, so "W 35th St" is sent as "W+35th+St".
		streetName = URLEncoder.encode(streetName, "UTF-8");
		String townId = "";
		
		// Edit flows search in AppManager.citySelected, while new orders use the city already
		// stored on the order for the current side. With an empty town id no request is made and
		// the list stays as it was.
		if(AppManager.isEditPickup) {
			townId = AppManager.citySelected;
		} else if(AppManager.isEditDropoff){
			townId = AppManager.citySelected;
		} else if(AppManager.isResidencePickup) {
			townId = AppManager.order.getPickupCity();
		} else {
			townId = AppManager.order.getDestinationCity();
		}
		
		// invoke service to find street
		if (!"".equals(townId)) {
			MessageManager.findStreets(streetName, townId,
					AppManager.FLEET_ID, new Callback() {

				// Fills the shared AppManager.streetList, which the on-screen adapter wraps.
				// Records are separated by "-n"; an error or null response leaves the list empty,
				// and the view is refreshed to match.
				public void onMessage(String response) {
					try {
						// clear street list
						AppManager.streetList.clear();
						if ((response != null)
								&& !response.startsWith("ERROR-")
								&& !response.equals("CONNECTION ERROR")) {

							String[] streets = response.split("-n");
							for (int idx = 0; idx < streets.length; idx++) {
								String street = streets[idx].trim();
								if (!"".equals(street)) {
									// Each suggestion carries the typed house number back: number
									// "12" and result "W 35th St" give "12 W 35th St", so picking
									// it keeps the number.
									if("".equals(streetNum)){
										AppManager.streetList.add(street);
									} else {
										AppManager.streetList.add(streetNum+" "+street);
									}
								}
							}
							
							if (AppManager.streetList != null) {
								displayStreeetsList();
							}								
						} else {
							displayStreeetsList();
						}
					}catch (Exception ignored) {
						// Ignore
					}
				}
			});
		}			
	}
	
	/** Display streets list */
	private void displayStreeetsList(){
		// Posted with runOnUiThread so the view changes run on the UI thread, whichever thread
		// delivers the reply.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String street = "";
				try {
					street = editTextStreet.getText().toString();
				} catch (Exception ignored) {
					// ignore
				}
				// Suggestions appear only while the field still has focus and text; a reply that
				// arrives after the user cleared or left the field just hides the list.
				if ((editTextStreet
						.isFocused()) &&
						!"".equals(street)) {
					updateStreetListView();
				} else {
					resetStreetListView();
				}
			}
		});		
	}
	
	private void updateStreetListView(){
		// Shares the list the search callback fills, so calling notifyDataSetChanged on an
		// existing adapter is enough to show a new reply.
		streetList = AppManager.streetList;
		if (streetList.size() == 0) {
			resetStreetListView();
		} else {			
			if (adapter == null) {
				adapter = new ArrayAdapter<String>(this,
						R.layout.view_contacts_layout, streetList);
				listViewStreet.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// hide search layout
			linearLayoutStreetSearch.setVisibility(View.GONE);
			// show street list
			listViewStreet.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the list, shows the search layout and drops the adapter, so the next
	 * updateStreetListView builds a fresh adapter over AppManager.streetList.
	 */
	private void resetStreetListView(){
		// Reset with blank list
		streetList = new ArrayList<String>();
		if (adapter == null) {
			adapter = new ArrayAdapter<String>(this,
					R.layout.view_contacts_layout, streetList);
		} else {
			adapter.notifyDataSetChanged();
		}
		linearLayoutStreetSearch.setVisibility(View.VISIBLE);
		listViewStreet.setVisibility(View.GONE);
		adapter = null;
	}
	
	/** Retrieve Street Number from street sequence
	 * 
	 * @param street
	 * @return StreetNumber 
	 */
	private String getStreetNumber(String street){
		StringBuilder strbuildStreet = new StringBuilder();        
        // the digit run the text starts with: "12 W 35th St" gives "12"
        Pattern pattern = Pattern.compile("^\\d+");
        Matcher matcher = pattern.matcher(street);

        // ^ matches only at the start of the input, so this loop runs at most once; the result is
        // the leading digit run, or an empty string when the text does not start with a digit.
        while (matcher.find())
        {
            strbuildStreet.append(matcher.group());
        }		
        
        return strbuildStreet.toString();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// DONE on either registered field submits the screen. NEXT submits only when special
		// instructions are hidden, as in drop-off flows, where the second street field is the last
		// visible one.
		if(actionId == EditorInfo.IME_ACTION_DONE)
		{
			showNextScreen();
		}
		else if(actionId == EditorInfo.IME_ACTION_NEXT)
		{
			// check if editTextSpecialInstruction has been hidden
			if(editTextSpecialInstruction.getVisibility() == View.GONE)
				showNextScreen();
		}
		// Returning false keeps the keyboard's default handling, such as moving focus, in place.
		return false;
	}
	
	/** Set error message for a edit-text
	 * 
	 * @param editText
	 * @param eMsg
	 * @param requestFocus
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
    	// Wraps UIHelper.setErrorMessage in runOnUiThread so that callers on any thread can use
    	// it.
    	try {
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				}
			});
    	} catch (Exception ex) {
    		//ignore
    	}
    }
}
