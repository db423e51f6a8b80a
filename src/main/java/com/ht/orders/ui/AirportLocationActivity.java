/*
 * Lists pickup airports and records the tapped one on the shared AppManager.order as its pickup.
 * Each row's position indexes airports_keys, whose '|'-separated entries hold a public place id, a
 * place sequence id, a city and a state. The chosen row index is kept in
 * AppManager.airportPickupIndex for the next resume. In edit mode the pickup is then copied into
 * AppManager.editOrder and the flow returns to EditOrderActivity. Otherwise an immediate order
 * goes to AirportReadyToGoMessageActivity and a later one to
 * AirportReadyToGoMessageTaxiLaterActivity.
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

public class AirportLocationActivity extends SherlockActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airport_location);
		
		Button buttonBack = (Button) findViewById(R.id.button_back_airport);
		buttonBack.setOnClickListener(this);
		
		ListView airportsList = (ListView) findViewById(R.id.list_view_airpots);
		airportsList.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.airport_locations, R.layout.spinner_layout);
		adapter.setDropDownViewResource(R.layout.list_view_airports_layout);
		ListView airportsList = (ListView) findViewById(R.id.list_view_airpots);
		// Uses the row index stored by the last onItemClick.
		airportsList.setItemChecked(AppManager.airportPickupIndex,true);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept globally so that a later resume of this screen can mark the same row.
		AppManager.airportPickupIndex = (int) id;
		String airportsName = ((TextView) view).getText().toString();
		
		String[] keys = getResources().getStringArray(R.array.airports_keys);
		// Row id equals position for an ArrayAdapter, so airports_keys must list entries in the
		// same order as airport_locations; parts 0 to 3 are place id, sequence id, city and state.
		String[] selectKeys = keys[(int)id].split("\\|");
		
		AppManager.order.setPickupPublicPlaceId(selectKeys[0].trim());
		AppManager.order.setPickupPlaceSequenceId(selectKeys[1].trim());
		AppManager.order.setPickupLocation(airportsName);
		// The airport's display name is stored as both location and address.
		AppManager.order.setPickupAddress(airportsName);
		AppManager.order.setPickupCity(selectKeys[2].trim());
		AppManager.order.setPickupState(selectKeys[3].trim());
		
		showDropOffScreen();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back_airport:
			moveToPreviousScreen();
			break;

		default:
			break;
		}
	}
	
	private void moveToPreviousScreen() {
		super.onBackPressed();
	}
	
	private void showDropOffScreen() {
		// Both the place id and the sequence id must be non-empty; an empty part in the keys entry
		// stops the flow with an alert.
		if("".equals(AppManager.order.getPickupPublicPlaceId()) || "".equals(AppManager.order.getPickupPlaceSequenceId())) {
			UIHelper.showAlert(this, "Error", "Please select pickup before to proceeed.");
		} else {
			if(AppManager.isEditPickup) {
				AppManager.editOrder.setPickupPublicPlaceId(AppManager.order.getPickupPublicPlaceId());
				AppManager.editOrder.setPickupPlaceSequenceId(AppManager.order.getPickupPlaceSequenceId());
				AppManager.editOrder.setPickupLocation(AppManager.order.getPickupLocation());
				AppManager.editOrder.setPickupAddress(AppManager.order.getPickupAddress());
				AppManager.editOrder.setPickupStreet1(AppManager.order.getPickupAddress());
				AppManager.editOrder.setPickupCity(AppManager.order.getPickupCity());
				AppManager.editOrder.setPickupState(AppManager.order.getPickupState());
				AppManager.editOrder.setAirportPickup(true);
				UIHelper.startActivityBringToFront(this, EditOrderActivity.class);		
			} else {
				AppManager.order.setAirportPickup(true);
				// Immediate and later orders get separate message screens, and both of them lead
				// on to SelectDropoffActivity.
				if(AppManager.order.isImmediate()) {
					UIHelper.startActivityBringToFront(this, AirportReadyToGoMessageActivity.class);
				} else {
					UIHelper.startActivityBringToFront(this, AirportReadyToGoMessageTaxiLaterActivity.class);
				}
			}
			
		}
	}
}
