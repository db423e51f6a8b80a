/*
 * Lists the customer's common places from AppManager.customerCommonPlaces and, when one is tapped,
 * stores it as the dropoff of the shared AppManager.order. A place whose id matches the order's
 * pickup common place id is refused. onResume rebuilds the list each time the screen returns.
 * After a valid pick, showOrderDetailScreen copies the dropoff fields into AppManager.editOrder
 * and opens EditOrderActivity when AppManager.isEditDropoff is set; otherwise it opens
 * CallBackNumberActivity. The back button clears the dropoff fields on both orders before leaving.
 */
package com.ht.orders.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.CustomerCommonPlaceDataBean;
import com.ht.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCommonDropoffLocationActivity extends SherlockActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	ListView commonLocationsList = null;
	/**
	 * Backing rows for the SimpleAdapter. Each map holds a "placeName" and an "address" key, and
	 * the list is cleared and refilled on every resume.
	 */
	ArrayList<HashMap<String, String>> commonPickupsListItems = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_common_dropoff);
		
		Button buttonBack = (Button)findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		
		commonLocationsList=(ListView) findViewById(R.id.list_view_common_dropoff);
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
			showDropoffLocations();
		}
		break;
		}
		
	}
	
	/**
	 * The row is found by its displayed name in text1, not by position. If two common places share
	 * a name, the first one in AppManager.customerCommonPlaces wins.
	 */
	@Override
    public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
            // Get selected view's text.
			TextView clickedView = (TextView) view.findViewById(R.id.text1);
			String selectedItemText = clickedView.getText().toString();
			
			// If no place matches the name, the order is left unchanged and showOrderDetailScreen
			// still runs. It then warns only if no dropoff id was set earlier.
			for (CustomerCommonPlaceDataBean commonPlace: AppManager.customerCommonPlaces){
				if(commonPlace.getPlaceName().equals(selectedItemText)){
					// Check if both pickup & dropoff are same. Show error if true.
					if (commonPlace.getCommonPlaceId().equals(AppManager.order.getPickupCommonPlaceId())){
						UIHelper.showAlert(SelectCommonDropoffLocationActivity.this, "Error:", "Pickup and Drop off cannot be same.");
						return;
					}
					// If not same, set order with new dropoff place.
					AppManager.order.setDestCommonPlaceId(commonPlace.getCommonPlaceId());
					AppManager.order.setDropoffLocation(commonPlace.getPlaceName());
					AppManager.order.setDropoffAddress(commonPlace.getStreet1());
					AppManager.order.setDestinationCity(commonPlace.getCity());
					AppManager.order.setDestinationState(commonPlace.getState());
					break;
				}
			}
			
			// Reached after a match or after no match. Only the same-as-pickup return above skips
			// navigation.
			showOrderDetailScreen();
	}
	
	
	
	/**
	 * Each place becomes one row. For example, street1 "12 Main St" and city "Springfield" show as
	 * "12 Main St, Springfield" in text2. text1 holds the name that onItemClick matches on.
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
			final SimpleAdapter listAdapter = new SimpleAdapter(SelectCommonDropoffLocationActivity.this, commonPickupsListItems, 
															  R.layout.common_places_view, 
															  fromSource, toTarget);
              	
			runOnUiThread(new Runnable(){
				public void run(){
					// Views laid out for the old adapter are dropped before the freshly built
					// adapter is attached.
					commonLocationsList.removeAllViewsInLayout();
					commonLocationsList.setAdapter(listAdapter);
				}
    		});

    	} catch(Exception e){
    	}
	}
	
	/**
	 * resetCommonPlace runs before onBackPressed, so the screen being returned to sees no dropoff
	 * left from this list.
	 */
	private void showDropoffLocations() {
		resetCommonPlace();
	    
		super.onBackPressed();
	}
	

	private void showOrderDetailScreen() {
		// An empty destination id counts as no selection. In that case the user stays here and
		// sees a warning.
		if ("".equals(AppManager.order.getDestCommonPlaceId())){
			UIHelper.showAlert(SelectCommonDropoffLocationActivity.this, "Warning", "Select Dropoff Location.");
		}else{
			// In edit mode only the five dropoff fields move into editOrder, and its other fields
			// keep their values.
			if (AppManager.isEditDropoff){
				AppManager.editOrder.setDestCommonPlaceId(AppManager.order.getDestCommonPlaceId());
				AppManager.editOrder.setDropoffLocation(AppManager.order.getDropoffLocation());
				AppManager.editOrder.setDropoffAddress(AppManager.order.getDropoffAddress());
				AppManager.editOrder.setDestinationCity(AppManager.order.getDestinationCity());
				AppManager.editOrder.setDestinationState(AppManager.order.getDestinationState());
				
				UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
			}
			else{
				UIHelper.startActivityBringToFront(this, CallBackNumberActivity.class);
			}
		}
	}
	
	/**
	 * When editing a dropoff, editOrder is cleared as well as order, so both lose the dropoff
	 * together.
	 */
	private void resetCommonPlace(){
		if (AppManager.isEditDropoff){
			AppManager.editOrder.setDestCommonPlaceId("");
			AppManager.editOrder.setDropoffLocation("");
			AppManager.editOrder.setDropoffAddress("");
			AppManager.editOrder.setDestinationCity("");
			AppManager.editOrder.setDestinationState("");
		}
		AppManager.order.setDestCommonPlaceId("");
		AppManager.order.setDropoffLocation("");
		AppManager.order.setDropoffAddress("");
		AppManager.order.setDestinationCity("");
		AppManager.order.setDestinationState("");
	}
	
	/**
	 * Inflates toast_layout on the UI thread and passes it to UIHelper.displayToast for a short
	 * toast. Any exception thrown while posting is ignored.
	 */
	private void displayMessage(final String message) {
		try{
			runOnUiThread(new Runnable(){
				public void run(){
					LayoutInflater inflater = getLayoutInflater();  
					View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));   
					UIHelper.displayToast(message, SelectCommonDropoffLocationActivity.this, layout, Toast.LENGTH_SHORT);
				}
			});
    	} catch(Exception e){
    	}
	}
}
