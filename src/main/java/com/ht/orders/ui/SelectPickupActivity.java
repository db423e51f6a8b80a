/*
 * Offers the ways to choose a pickup: airport, common place, residence, business, and a "find me"
 * GPS lookup. onResume resets a non-immediate order while keeping its date and time. It also
 * replaces editOrder with a new Order unless a pickup is being edited. The airport choice is
 * blocked only in edit mode, based on editOrder's dropoff. findMe reads the position from
 * GPSTracker and passes it to PlacesMapActivity. If no position is available, it offers to open
 * the system settings instead.
 */
package com.ht.orders.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.app.GPSTracker;
import com.ht.orders.databeans.Order;
import com.ht.orders.ui.helper.UIHelper;

public class SelectPickupActivity extends SherlockActivity implements View.OnClickListener {
	
	GPSTracker gps;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pickup);
		
		// Set Pickup Location
		Button buttonAirportLocation = (Button)findViewById(R.id.button_airport_location);
		buttonAirportLocation.setOnClickListener(this);
		Button buttonMyCommonLocation = (Button)findViewById(R.id.button_my_common_location);
		buttonMyCommonLocation.setOnClickListener(this);
		Button buttonResidence = (Button)findViewById(R.id.button_residence);
		buttonResidence.setOnClickListener(this);
		Button buttonBusiness = (Button)findViewById(R.id.button_business);
		buttonBusiness.setOnClickListener(this);		
		Button buttonBack = (Button)findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);	
		Button buttonFindMe = (Button)findViewById(R.id.button_find_me);
		buttonFindMe.setOnClickListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// For a scheduled order, the date and time are saved and then restored, and every other
		// field is reset. Immediate orders are not reset here at all.
		if (!AppManager.order.isImmediate()){
			String date=AppManager.order.getDate();
			String time=AppManager.order.getTime();
			
			AppManager.resetOrder();
			
			AppManager.order.setDate(date);
			AppManager.order.setTime(time);
		}
		// Outside pickup editing, any earlier edit state is dropped by replacing editOrder with a
		// new Order.
		if(!AppManager.isEditPickup){
			AppManager.editOrder = new Order();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.home_option_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result=true;
	    switch (item.getItemId()) {
	    	// android.R.id.home is the action bar's up button, which returns to this activity's
	    	// parent screen.
	    	case android.R.id.home:{
	    		// Navigate back
	    		NavUtils.navigateUpFromSameTask(this);
	    	}
	    	break;
	        case R.id.item_nav_home:
	            // moving back to main activity
	        	UIHelper.startActivityBringToFront(this, MainActivity.class);
	    	
	            break;
	        default:
	            result=super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		case R.id.button_back:{
			moveToBackScreen();
		}
		break;
		case R.id.button_find_me:
			findMe();
			break;
		case R.id.button_airport_location:{
			showAirportLocation();
		}
		break;
		case R.id.button_my_common_location:{
			showCommonLocations();
		}
		break;
		case R.id.button_residence:{
			showResidence();
		}
		break;
		case R.id.button_business:{
			showBusinessSearch();
		}
		break;
		}
	}

	/**
	 * The checks run only in edit mode, against the dropoff that editOrder already has. Either
	 * failure shows an alert and stops AirportLocationActivity from opening.
	 */
	private void showAirportLocation() {
		boolean validationPassed=true;
		if (AppManager.isEditPickup){
			if (AppManager.editOrder.isAirportDropoff()){
				validationPassed=false;
				UIHelper.showAlert(this, "Warning", "Airport to Airport rides not Allowed.");
			}
			else if ("1155".equals(AppManager.editOrder.getDestinationCity())){
				validationPassed=false;
				UIHelper.showAlert(this, "Warning", "Chicago to Airport rides not Allowed.");
			}
		}
		if (validationPassed)
			UIHelper.startActivityBringToFront(this, AirportLocationActivity.class);
	}


	private void showCommonLocations() {
		UIHelper.startActivityBringToFront(this, SelectCommonPickupActivity.class);
	}	
	
	private void showResidence() {
		// True marks the shared city screen as choosing a pickup, and the dropoff screen sets it
		// to false.
		AppManager.isResidencePickup=true;
		UIHelper.startActivityBringToFront(this, SelectCityActivity.class);
	}
	
	private void showBusinessSearch() { 
		// True tells the business screen it is choosing a pickup.
		AppManager.isbusinessPickup=true;
		UIHelper.startActivityBringToFront(this, BusinessCityActivity.class);
	}
	
	private void moveToBackScreen() {		
		super.onBackPressed();
	}
	
	private void findMe( ){
		
		// A new tracker is made on every tap and kept in the gps field.
		gps = new GPSTracker(SelectPickupActivity.this);
		 
		// check if GPS enabled     
		if(gps.canGetLocation()){
			
			Log.d("Your Location", "latitude:" + gps.getLatitude() + ", longitude: " + gps.getLongitude());
			Intent i = new Intent(SelectPickupActivity.this, PlacesMapActivity.class);
			// The extras "user_latitude" and "user_longitude" carry the tracker's position to
			// PlacesMapActivity under these exact keys.
			i.putExtra("user_latitude", gps.getLatitude());
			i.putExtra("user_longitude", gps.getLongitude());	
			startActivity(i);
			
		}
		else
		{
			// can't get location
			// Ask user to enable location access in settings
			AlertDialog alertDialog = new AlertDialog.Builder(SelectPickupActivity.this).create();
    		alertDialog.setTitle("GPS Status");
    		 
    		// Setting Dialog Message
    		alertDialog.setMessage("Could not get location information. Please enable Location Access.");
 
    		// On pressing OK button open settings
    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog,int which) {
    			Intent intent = new Intent(Settings.ACTION_SETTINGS);
    			// Opens the system settings screen with request code 0.
    			startActivityForResult(intent, 0);
    			}
    		});
    		alertDialog.show();
		}   
		
	}
}
