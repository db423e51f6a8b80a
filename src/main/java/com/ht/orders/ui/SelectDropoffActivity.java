/*
 * Offers four ways to choose a dropoff: airport, common place, residence and business. Each opens
 * its own screen through UIHelper.startActivityBringToFront. The airport choice is gated by checks
 * on the pickup of AppManager.order and, in edit mode, of AppManager.editOrder. Residence and
 * business set AppManager.isResidencePickup or isbusinessPickup to false before opening the city
 * or business screens. The pickup screen sets those same flags to true, so this is how those
 * shared screens tell a dropoff from a pickup.
 */
package com.ht.orders.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.ui.helper.UIHelper;

public class SelectDropoffActivity extends SherlockActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_dropoff);
		
		// Set Drop off Location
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
			moveToPreviousScreen();
		}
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
			showSelectCityScreen();
		}
		break;
		case R.id.button_business:{
			showBusinessSearch();
		}
		break;
		}
		
	}
	
	/**
	 * Every failed check sets validationPassed to false and shows an alert, and any single failure
	 * blocks AirportDropOffActivity. For example, a non-airport pickup with pickup city "1155"
	 * fails the first block.
	 */
	private void showAirportLocation() {
		boolean validationPassed=true;
		if (AppManager.order.isAirportPickup()){
			validationPassed=false;
			UIHelper.showAlert(this, "Warning", "Airport to Airport rides not Allowed.");
		}
		else if ("1155".equals(AppManager.order.getPickupCity())){
			validationPassed=false;
			UIHelper.showAlert(this, "Warning", "Chicago to Airport rides not Allowed.");
		}
		
		// In edit mode editOrder is checked as well as order. The two blocks are independent, so
		// both can raise an alert.
		if (AppManager.isEditDropoff){
			if (AppManager.editOrder.isAirportPickup()){
				validationPassed=false;
				UIHelper.showAlert(this, "Warning", "Airport to Airport rides not Allowed.");
			}
			else if ("1155".equals(AppManager.editOrder.getPickupCity())){
				validationPassed=false;
				UIHelper.showAlert(this, "Warning", "Chicago to Airport rides not Allowed.");
			}
		}
		
		if (validationPassed)
			UIHelper.startActivityBringToFront(this, AirportDropOffActivity.class);
	}


	private void showCommonLocations() {
		UIHelper.startActivityBringToFront(this, SelectCommonDropoffLocationActivity.class);
	}
	private void showSelectCityScreen() {
		// False marks the shared city screen as choosing a dropoff. SelectPickupActivity sets it
		// to true.
		AppManager.isResidencePickup=false;
		UIHelper.startActivityBringToFront(this, SelectCityActivity.class);
	}
	private void showBusinessSearch() { 
		// False marks the business screen as choosing a dropoff, the opposite of the pickup
		// screen.
		AppManager.isbusinessPickup=false;
		UIHelper.startActivityBringToFront(this, BusinessCityActivity.class);
	}
	/**
	 * Goes back without clearing any order fields.
	 */
	private void moveToPreviousScreen() {		
		super.onBackPressed();
	}
}
