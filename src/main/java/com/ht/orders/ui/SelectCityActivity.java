/*
 * Shows a sorted list of town names from AppManager.townsCA, narrowed by ArrayAdapter's built-in
 * filter as the user types in the city field. Each resume rebuilds the list, then pre-fills the
 * field with the town already stored on the order. That text change filters the new list to the
 * pre-filled name. Tapping a row copies its text into the field and runs the same lookup as a
 * typed name: AppManager.getTownId must resolve it, otherwise an error is shown and the screen
 * stays.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.Town;
import com.ht.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses a town from AppManager.townsCA and writes its id and state to the new or edited
 * order, depending on the flow flags, before opening ResidenceAddressActivity.
 */
public class SelectCityActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The only state value this screen writes; every selection records "CA" as the pickup or
	 * destination state.
	 */
	private static String stateSelected = "CA";
	EditText editTextCity = null;
	ListView townsListView = null;

	/**
	 * fillTownsList replaces this on every resume, and the text watcher filters whichever adapter
	 * is current.
	 */
	ArrayAdapter<String> adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		
		findViewById(R.id.button_back).setOnClickListener(this);
		
		townsListView = (ListView)findViewById(R.id.list_view_cities);
		townsListView.setOnItemClickListener(this);
		townsListView.setFastScrollEnabled(true);
		
		editTextCity = (EditText)findViewById(R.id.edit_text_city);
		editTextCity.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// No adapter exists before the first resume, so text changes made
							// earlier are skipped.
							if(s != null && adapter != null) {
							adapter.getFilter().filter(s);
							}
						} catch (Exception ex) {
							//ignore
						}
					}
				});
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		fillTownsList();
		resetError();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean retValue = true;
	  
		switch (item.getItemId()) {
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(SelectCityActivity.this, 
					MainActivity.class);
			break;
			
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		
	  return retValue;
	}
	
	public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
		// The tapped row's text goes into the field, and showAddressScreen resolves it exactly as
		// it would a typed name.
		final String citySelected = ((TextView)view).getText().toString();
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editTextCity.setText(citySelected);
				((TextView) view.findViewById(R.id.contacts_view_Target))
						.setTextColor(getResources().getColor(R.color.black));
				showAddressScreen();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			moveToPreviousScreen();
			break;
		case R.id.button_next:
			showAddressScreen();
			break;
		}
	}

	private void fillTownsList() {
		List<String> towns = new ArrayList<String>();
		List<Town> townList = AppManager.townsCA;
		
		for (Town town : townList) {
			towns.add(town.getTownName());
		}
		// Sorted in natural String order, which is case-sensitive.
		Collections.sort(towns);
		adapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, towns);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				townsListView.removeAllViewsInLayout();
				townsListView.setAdapter(adapter);
			}
		});
	}
	
	class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	private void moveToPreviousScreen() {
		// Going back sets the shared flag to the pickup flow before this screen closes.
		AppManager.isResidencePickup = true;
		super.onBackPressed();
	}

	private void showAddressScreen() {
		// An empty field and a name with no town id both end in the same error, and neither opens
		// the next screen.
		if ((editTextCity != null) && !"".equals(editTextCity.getText().toString())) {
			String city = editTextCity.getText().toString();
			String cityId = AppManager.getTownId(city);
			
			if (cityId == null) {
				String eMsg = getString(R.string.err_invalid_city_name);
				setErrorMessage(editTextCity, eMsg, false);
			} else {
				if(AppManager.isEditPickup){
					// Edit flows keep the town in AppManager.citySelected, which
					// ResidenceAddressActivity reads for its street search and address updates.
					AppManager.citySelected = cityId;
					AppManager.editOrder.setPickupState(stateSelected);
				}else if(AppManager.isEditDropoff){
					AppManager.citySelected = cityId;
					AppManager.editOrder.setDestinationState(stateSelected);
				}else if(AppManager.isResidencePickup){
					// A new residence pickup chosen by town is marked as not an airport pickup.
					AppManager.order.setAirportPickup(false);
					AppManager.order.setPickupCity(cityId);
					AppManager.order.setPickupState(stateSelected);
				}else{
					AppManager.order.setDestinationCity(cityId);
					AppManager.order.setDestinationState(stateSelected);
				}
				
				UIHelper.startActivityBringToFront(SelectCityActivity.this, 
						ResidenceAddressActivity.class);
			}
		} else {
			String eMsg = getString(R.string.err_invalid_city_name);
			setErrorMessage(editTextCity, eMsg, false);
		}
	}

	/**
	 * Called from onResume after fillTownsList, so the pre-filled name filters the freshly built
	 * adapter.
	 */
	private void resetError() {
		setErrorMessage(editTextCity, null, false);
		setTownName();
	}

	/** Set error message for a edit-text
	 * 
	 * @param editText
	 * @param eMsg
	 * @param requestFocus
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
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
	
	private void setTownName() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String cityName = null;
				// Reads AppManager.order in every flow, edit flows included; an id that
				// getTownName does not resolve leaves the field empty.
				if(AppManager.isResidencePickup){
					cityName = AppManager.getTownName(AppManager.order.getPickupCity());
				}else{
					cityName = AppManager.getTownName(AppManager.order.getDestinationCity());
				}
				
				if (cityName != null) {
					editTextCity.setText(cityName);
				} else {
					editTextCity.setText("");
				}
			}
		});
	}
	
}
