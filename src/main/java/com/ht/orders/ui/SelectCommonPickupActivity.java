/*
 * Lists the customer's common places and, when one is tapped, stores it as the pickup of the
 * shared AppManager.order before moving on. A static index remembers the last tapped row across
 * instances, and the list scrolls back to that row on each resume. showOrderDetailScreen either
 * copies the pickup fields into AppManager.editOrder and opens EditOrderActivity when
 * AppManager.isEditPickup is set, or clears the airport pickup flag and opens
 * CallBackNumberActivity. The back button clears the pickup fields on both orders first.
 */
package com.ht.orders.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.CustomerCommonPlaceDataBean;
import com.ht.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCommonPickupActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	ListView commonLocationsList = null;
	ArrayList<HashMap<String, String>> commonPickupsListItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Static, so the value outlives this activity; -1 means no row has been tapped. It is stored
	 * before the name lookup, so it keeps the position even when no place matched.
	 */
	private static int locationSelectedIndex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_common_pickup);
		
		Button buttonBack = (Button)findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		commonLocationsList=(ListView) findViewById(R.id.list_view_common_pickups);
		commonLocationsList.setOnItemClickListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// Show Customer Common Places.
		showCustomerCommonPlaces();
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
			showSelectPickupLocations();
		}
		break;
		}
		
	}
	
	/**
	 * Rows come from the shared place list: text1 shows the name that onItemClick matches on, and
	 * text2 shows "street1, city".
	 */
	private void showCustomerCommonPlaces() {
		
    	try{
    		commonPickupsListItems.clear();
			// Build list items from Customer Common Places
  		  	for(CustomerCommonPlaceDataBean commonPlace: AppManager.customerCommonPlaces){
  		  		HashMap<String, String> item=new HashMap<String, String>();
				item.put( "placeName", commonPlace.getPlaceName());
				item.put( "address", commonPlace.getStreet1()+", "+commonPlace.getCity());
				commonPickupsListItems.add( item );
  		  	}
  		
			final String[] fromSource = {"placeName","address"};
			final int[] toTarget = {R.id.text1,R.id.text2};
			final SimpleAdapter listAdapter = new SimpleAdapter(SelectCommonPickupActivity.this, commonPickupsListItems, 
															  R.layout.common_places_view, 
															  fromSource, toTarget);
              	
			runOnUiThread(new Runnable(){
				public void run(){
					commonLocationsList.removeAllViewsInLayout();
					commonLocationsList.setAdapter(listAdapter);
					
					// setSelection only scrolls the list to the remembered row. It does not mark
					// the row or change the order.
					if(locationSelectedIndex != -1)
						commonLocationsList.setSelection(locationSelectedIndex);
				}
    		});
    	} catch(Exception e){
    		
    	}		
	}
	
	/**
	 * resetCommonPlaceAddress runs before onBackPressed, so the previous screen sees no common
	 * pickup.
	 */
	private void showSelectPickupLocations() {
		resetCommonPlaceAddress();
	    
		super.onBackPressed();
	}
	
	private void showOrderDetailScreen() {
		// An empty pickup id counts as no selection, so the user stays on this screen with a
		// warning.
		if ("".equals(AppManager.order.getPickupCommonPlaceId())){
			UIHelper.showAlert(SelectCommonPickupActivity.this, "Warning", "Select Common Pickup Location.");
		}else{
			// In edit mode only the five pickup fields move into editOrder. The airport pickup
			// flag is cleared only on the new-order path.
			if (AppManager.isEditPickup){
				AppManager.editOrder.setPickupCommonPlaceId(AppManager.order.getPickupCommonPlaceId());
				AppManager.editOrder.setPickupLocation(AppManager.order.getPickupLocation());
				AppManager.editOrder.setPickupAddress(AppManager.order.getPickupAddress());
				AppManager.editOrder.setPickupCity(AppManager.order.getPickupCity());
				AppManager.editOrder.setPickupState(AppManager.order.getPickupState());
				
				UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
			}
			else{
				// Clear Airport Pickup Flag.
				AppManager.order.setAirportPickup(false);
				UIHelper.startActivityBringToFront(this, CallBackNumberActivity.class);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Get selected view's text.
		TextView clickedView = (TextView) view.findViewById(R.id.text1);
		String selectedItemText = clickedView.getText().toString();
		
		// Recorded before matching, so a later resume scrolls back to this row.
		locationSelectedIndex = position;
		
		// Matching is by displayed name, and the first place with that name is used. Unlike the
		// dropoff list, there is no comparison with the order's dropoff id.
		for (CustomerCommonPlaceDataBean commonPlace: AppManager.customerCommonPlaces){
			if(commonPlace.getPlaceName().equals(selectedItemText)){
				// Set Pickup Location.
				AppManager.order.setPickupCommonPlaceId(commonPlace.getCommonPlaceId());
				AppManager.order.setPickupLocation(commonPlace.getPlaceName());
				AppManager.order.setPickupAddress(commonPlace.getStreet1());
				AppManager.order.setPickupState(commonPlace.getState());
				AppManager.order.setPickupCity(commonPlace.getCity());
				
				break;
			}
		}
		
		showOrderDetailScreen();
	}
	
	/**
	 * Clears the same five pickup fields that onItemClick sets, and clears editOrder too when
	 * editing a pickup.
	 */
	private void resetCommonPlaceAddress(){
		if (AppManager.isEditPickup){
			AppManager.editOrder.setPickupCommonPlaceId("");
			AppManager.editOrder.setPickupLocation("");
			AppManager.editOrder.setPickupAddress("");
			AppManager.editOrder.setPickupCity("");
			AppManager.editOrder.setPickupState("");
		}
		AppManager.order.setPickupCommonPlaceId("");
		AppManager.order.setPickupLocation("");
		AppManager.order.setPickupAddress("");
		AppManager.order.setPickupState("");
		AppManager.order.setPickupCity("");
	}
}
