/*
 * Lists destination airports and records the tapped one as the order's drop off. Each row's
 * position indexes a parallel string resource whose entries hold a public place id, a city and a
 * state separated by '|'. A choice equal to the pickup place is refused with an alert. Otherwise
 * the shared AppManager.order is updated. In edit mode the drop off is then copied into
 * AppManager.editOrder and the flow goes to EditOrderActivity; if not, it moves on to
 * CallBackNumberActivity.
 */
package com.ht.orders.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.ui.helper.UIHelper;

public class AirportDropOffActivity extends SherlockActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airport_drop_off);
		
		Button buttonBack = (Button) findViewById(R.id.button_back_airport);
		buttonBack.setOnClickListener(this);
		
		ListView airportsList = (ListView) findViewById(R.id.list_view_airpots);
		airportsList.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume from airport_locations_destination, whose row
		// order must match airports_keys_destination, since onItemClick indexes that array by row.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.airport_locations_destination, R.layout.spinner_layout);
		adapter.setDropDownViewResource(R.layout.list_view_airports_layout);
		ListView airportsList = (ListView) findViewById(R.id.list_view_airpots);
		airportsList.setAdapter(adapter);
		airportsList.setOnItemClickListener(this);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		    boolean itemSelected = false;
		    switch (item.getItemId()) {
		    case R.id.item_nav_home:
		      UIHelper.startActivityBringToFront(this, MainActivity.class);
		      itemSelected = true;
		      break;
		    default:
		      itemSelected = super.onOptionsItemSelected(item);
		      break;
		    }
		    return itemSelected;
		  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back_airport:
			showDropoffSelectList();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long index) {
		// The row view is cast straight to TextView, so the row layout must be a TextView.
		String airportsName = ((TextView) view).getText().toString();
		
		String[] keys = getResources().getStringArray(R.array.airports_keys_destination);
		// For an ArrayAdapter the row id equals its position, so this picks the tapped airport's
		// entry; splitting on a literal '|' gives the place id, city and state in parts 0 to 2.
		String[] selectKeys = keys[(int)index].split("\\|");
		String publicPlaceId = selectKeys[0].trim();
		
		// Compares against the pickup place id already on the order, so choosing the pickup
		// airport again stores nothing.
		if (publicPlaceId.equals(AppManager.order.getPickupPublicPlaceId())) {
			UIHelper.showAlert(this,	"Error:", "Pickup and Drop off cannot be same.");
		} else {
			AppManager.order.setDestinationPublicPlaceId(publicPlaceId);		
			AppManager.order.setDropoffLocation(airportsName);
			// The airport's display name serves as both location and address.
			AppManager.order.setDropoffAddress(airportsName);
			AppManager.order.setDestinationCity(selectKeys[1].trim());
			AppManager.order.setDestinationState(selectKeys[2].trim());
			
			showOrderDetailScreen();
		}
	}
	
	/**
	 * Going back leaves every order field as set so far.
	 */
	private void showDropoffSelectList() {
		super.onBackPressed();
		
	}
	
	private void showOrderDetailScreen() {
		// An empty destination id blocks progress; after onItemClick this passes unless the keys
		// entry began with an empty part.
		if("".equals(AppManager.order.getDestinationPublicPlaceId())) {
			UIHelper.showAlert(this, "Error", "Please select dropoff before to proceeed.");
		} else {
			if(AppManager.isEditDropoff) {
				AppManager.editOrder.setDestinationPublicPlaceId(AppManager.order.getDestinationPublicPlaceId());
				AppManager.editOrder.setDropoffLocation(AppManager.order.getDropoffLocation());
				AppManager.editOrder.setDropoffAddress(AppManager.order.getDropoffAddress());
				AppManager.editOrder.setDestinationStreet1(AppManager.order.getDropoffAddress());
				AppManager.editOrder.setDestinationCity(AppManager.order.getDestinationCity());
				AppManager.editOrder.setDestinationState(AppManager.order.getDestinationState());
				AppManager.editOrder.setAirportDropoff(true);
				UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
			} else {
				AppManager.order.setAirportDropoff(true);
				UIHelper.startActivityBringToFront(this, CallBackNumberActivity.class);
			}
		}
	}

}
