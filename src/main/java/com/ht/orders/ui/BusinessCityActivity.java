/*
 * Typing narrows the town list through the adapter's filter. Tapping a row or confirming resolves
 * the town name to an id with AppManager.getTownId. The id is stored on AppManager.order, or in
 * AppManager.citySelected in edit modes, together with the fixed state "CA", and then
 * SearchBusinessActivity is brought to front. On each resume the list is rebuilt from
 * AppManager.townsCA and the field is reset to the town already set for the pickup or the drop
 * off.
 */
package com.ht.orders.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/*
 * City entry screen for a business pickup or dropoff.
 * The user types or picks a town from the list; the typed text filters the list.
 * An unknown town shows an error on the city field.
 */
public class BusinessCityActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Every city saved by this screen is paired with this state, and nothing here changes it.
	 */
	private static String stateSelected = "CA";
	EditText editTextCity = null;

	ListView townsListView = null;

	ArrayAdapter<String> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_city);

		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);

		townsListView = (ListView) findViewById(R.id.list_view_cities);
		townsListView.setOnItemClickListener(this);

		editTextCity = (EditText) findViewById(R.id.edit_text_city);

		editTextCity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Filters whatever adapter is current; text changes before fillTownsList has built
				// one are skipped by the null check.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (null != s && null != adapter) {
								adapter.getFilter().filter(s);
							}
						} catch (Exception e) {

						}
					}
				});
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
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
		case R.id.button_back:
			moveToPreviousScreen();
			break;

		case R.id.button_next:
			showAddressScreen();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		// Copies the tapped name into the field so that showAddressScreen checks it exactly as it
		// would check typed text.
		final String citySelected = ((TextView) view).getText()
				.toString();
		runOnUiThread(new Runnable() {
			public void run() {
				editTextCity.setText(citySelected);
				((TextView)view.findViewById(R.id.contacts_view_Target)).setTextColor(getResources().getColor(R.color.black));
				showAddressScreen();
			}
		});

	}

	// Fill the towns list with the names of the known towns, sorted
	private void fillTownsList() {
		List<String> towns = new ArrayList<String>();
		// Only towns from AppManager.townsCA are listed, which matches the fixed CA state.
		for(Town town : AppManager.townsCA) {
			towns.add(town.getTownName());
		}		
		Collections.sort(towns);
		// A new adapter is built on every resume, so the text watcher always filters the current
		// list.
		adapter = new ArrayAdapter<String>(this,
				R.layout.view_contacts_layout, towns);
		
		runOnUiThread(new Runnable() {
			public void run() {
				townsListView.removeAllViewsInLayout();
				townsListView.setAdapter(adapter);
			}
		});
	}

	private void moveToPreviousScreen() {
		// AppManager.isbusinessPickup is left true after going back, whatever its earlier value.
		AppManager.isbusinessPickup = true;
		super.onBackPressed();
	}

	private void showAddressScreen() {
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
		String eMsg = null;

		// EditTexts can not be empty
		if (editTextCity != null && !"".equals(editTextCity.getText().toString())) {
			
			// A name that AppManager.getTownId does not resolve gives null, puts an error on the
			// field and keeps the screen open.
			String cityId = AppManager.getTownId(editTextCity.getText()
					.toString());
			if (null == cityId) {
				eMsg = getString(R.string.err_invalid_city_name);
				setErrorMessage(editTextCity, eMsg, false);
			} else {
				// The flags are checked in this order: edit pickup, edit drop off, new business
				// pickup, else new drop off. Edit modes keep the city id in
				// AppManager.citySelected and set only the state on editOrder, while new orders
				// get city and state directly. The new pickup branch also clears the airport
				// pickup flag.
				if(AppManager.isEditPickup) {
					AppManager.citySelected = cityId;
					AppManager.editOrder.setPickupState(stateSelected);
				} else if(AppManager.isEditDropoff) {
					AppManager.citySelected = cityId;
					AppManager.editOrder.setDestinationState(stateSelected);
				} else if(AppManager.isbusinessPickup) {
					AppManager.order.setAirportPickup(false);
					AppManager.order.setPickupCity(cityId);
					AppManager.order.setPickupState(stateSelected);
					
				} else {
					AppManager.order.setDestinationCity(cityId);
					AppManager.order.setDestinationState(stateSelected);
				}
				UIHelper.startActivityBringToFront(
						BusinessCityActivity.this,
						SearchBusinessActivity.class);
			}
		} else {
			// An empty field gets the same invalid city message as an unknown name.
			eMsg = getString(R.string.err_invalid_city_name);
			setErrorMessage(editTextCity, eMsg, false);
		}
	}

	/**
	 * Runs after fillTownsList in onResume, so the adapter exists when setTownName's text change
	 * fires the filter and narrows the list to the restored town.
	 */
	private void resetError() {
		setErrorMessage(editTextCity, null, false);
		setTownName();
	}

	/**
	 * Every call in this class passes false for requestFocus, so an error never moves focus to the
	 * field.
	 */
	private void setErrorMessage(final EditText editText, 
			final String eMsg, final boolean requestFocus) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				}
			});
		} catch (Exception e) {
			
		}
	}

	private void setTownName() {
		runOnUiThread(new Runnable() {
		public void run() {
			String townName = null;
			// Which of the order's cities is shown depends only on isbusinessPickup, not on the
			// edit flags; a null from getTownName empties the field.
			if (AppManager.isbusinessPickup) {
					townName = AppManager.getTownName(AppManager.order
							.getPickupCity());
			} else {
					townName = AppManager.getTownName(AppManager.order
							.getDestinationCity());
			}
			if (null != townName) {
					editTextCity.setText(townName);
			} else {
					editTextCity.setText("");
			}
		}
		});
	}
}
