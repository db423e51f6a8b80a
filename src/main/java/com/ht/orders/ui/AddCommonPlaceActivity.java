/*
 * Runs a form where a customer adds a new common place or edits an existing one, made of a town, a
 * street, a company and a display name, and sends it to the server. The town field filters a town
 * list held on the device. The company and street fields each start a one-second timer, and when
 * it ends a server search fills a suggestion list; picking a suggestion fills the fields and the
 * ids sent later. Saving builds a URL-encoded parameter string, adds or updates depending on
 * AppManager.editCustomerComonPlace, reloads the cached places and returns to the profile screen.
 * The steps share selectedTownId, publicPlaceId, stateSelected and lists held in AppManager.
 */
package com.ht.orders.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.CustomerCommonPlaceDataBean;
import com.ht.orders.databeans.PublicPlace;
import com.ht.orders.databeans.Town;
import com.ht.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for clicks on its own back and add buttons; list picks and text changes go to anonymous
 * listeners set up in onCreate.
 */
public class AddCommonPlaceActivity extends SherlockActivity implements View.OnClickListener {
	
	/**
	 * Set to true, with the chosen text's length, when a street suggestion is picked.
	 */
	boolean streetSelected = false;
	int streetSelectedLength = 0;
	/**
	 * Written by the server callback and polled by a background thread in
	 * refreshCustomerCommonPlaces, hence volatile; each save resets it to false before sending.
	 */
	volatile boolean customerCommonPlacesLoaded = false;
	
	ArrayAdapter<String> cityArrayAdapter = null;
	
	ListView listViewTowns = null;
	ListView listViewBusiness = null;
	ListView listViewStreet = null;
	
	EditText editTextCompany = null;
	EditText editTextTown = null;
	EditText editTextStreet = null;
	EditText editTextDisplayName = null;
	
	LinearLayout linearLayoutSearchTown = null;
	LinearLayout linearLayoutSearchBusinesses = null;
	LinearLayout linearLayoutSearchStreet = null;
	
	View view = null;
	LinearLayout parent = null;
	ArrayAdapter<String> adapterStreet = null;
	
	List<String> streetList = null;
	ArrayList<Map<String,String>> businessesList = null;
	
	/**
	 * Shared by the company and street watchers: each keystroke in either field cancels the
	 * pending timer, so a search only runs after one second with no more typing.
	 */
	private CountDownTimer searchTimer = null;
	
	/**
	 * An empty value means no known town is chosen, and business and street searches are skipped
	 * while it stays empty.
	 */
	String selectedTownId = "";
	/**
	 * Sent as the publicPlaceId parameter; set when a business suggestion is picked or when an
	 * existing place is loaded for editing.
	 */
	String publicPlaceId = "";
	
	/**
	 * Static, so it is shared by every instance of this screen. fillUpdateForm overwrites it with
	 * the edited place's state and resetForm does not restore "CA", so a later add sends that same
	 * state.
	 */
	private static String stateSelected = "CA";
	Button buttonAddPlace = null;
	
	private final String TAG = "AddCommonPlaceActivity";

	/**
	 * Binds the views and installs the watchers and list listeners, then clears the form; onResume
	 * runs afterwards and may refill it for editing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_common_place);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		editTextCompany = (EditText) findViewById(R.id.edit_text_company);
		editTextTown = (EditText) findViewById(R.id.edit_text_town);
		editTextStreet = (EditText) findViewById(R.id.edit_text_display_street);
		editTextDisplayName = (EditText) findViewById(R.id.edit_text_display_name);
		editTextTown.setError(null);
		
		linearLayoutSearchTown = (LinearLayout) findViewById(R.id.linear_layout_search);
		linearLayoutSearchBusinesses = (LinearLayout) findViewById(R.id.linear_layout_search2);
		linearLayoutSearchStreet = (LinearLayout) findViewById(R.id.linear_layout_street_search);
		parent = (LinearLayout) findViewById(R.id.parent_linear_layout);
		
		Button backButton = (Button)findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		
		buttonAddPlace = (Button)findViewById(R.id.button_add_place);
		buttonAddPlace.setOnClickListener(this);
	
		
		editTextTown.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Only typing by the user counts; text set from code while another field has
					// focus does not reopen the list.
					if(editTextTown.isFocused()) {
						// A town typed by hand replaces one picked earlier; an unknown one clears it.
						String townId = AppManager.getTownId(s.toString());
						selectedTownId = townId == null ? "" : townId;
						if(cityArrayAdapter != null) {
							hideBusinessHint();
							hideStreetHint();
							// cityArrayAdapter stays null until onResume has built it, so no
							// filtering happens before then.
							if(s.length() >= 1) {
								showTownList();
								cityArrayAdapter.getFilter().filter(s);
							} else if(s.length() == 0) {
								hideTownList();
							}
						}
					}
				} catch(Exception e) {
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		listViewTowns = (ListView) findViewById(R.id.list_view_cities);
		listViewTowns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Focus moves to the company field first, so the setText below is ignored by the
				// town watcher and the list is not filtered again.
				editTextCompany.requestFocus();
				String citySelected = ((TextView)arg1).getText().toString();
				// Returns null for a name it does not know, and then the town error stays as it
				// was.
				selectedTownId = AppManager.getTownId(citySelected);
				
				if(selectedTownId != null) {
					setErrorMessage(editTextTown, null, false);
				}
				
				editTextTown.setText(citySelected);
				hideTownList();
			}
		});
		
		listViewBusiness = (ListView) findViewById(R.id.list_view_business);
		listViewBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				try {
					editTextDisplayName.requestFocus();
					String publicPlaceName = ((TextView)view.findViewById(android.R.id.text1)).getText().toString();
					// address is shown as "street(town)-publicPlaceId"
					String address = ((TextView)view.findViewById(android.R.id.text2)).getText().toString();
					// For a row such as "100 Main St(Oakland)-42", the town is "Oakland",
					// publicPlaceId becomes "42" and the street field gets "100 Main St".
					int startIndex = address.indexOf("(");
					int endIndex = address.indexOf(")");
					if(startIndex != -1 && endIndex != -1) {
						String townName = address.substring(startIndex + 1, endIndex).trim();
						if(townName != null && !"".equals(townName)) {
							String townId = AppManager.getTownId(townName.trim());
							// The town field is changed only when the name inside the brackets is
							// a known town; otherwise the town already chosen stays.
							if(townId != null) {
								selectedTownId = townId;
								editTextTown.setText(townName);
							}
						}
					}
					
					publicPlaceId = address.split("-")[1].trim();
					
					editTextCompany.setText(publicPlaceName);
					editTextStreet.setText(address.substring(0, address.indexOf("(")));
					// Hides the suggestions and the soft keyboard once the pick has filled the
					// fields.
					resetBusinessesListView();
				} catch(Exception e) {
					
				}
			}
		});
		
		// A business search needs a known town. If the company text is not empty while the town is
		// empty or unknown, the town field shows an error and no timer starts.
		editTextCompany.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(searchTimer != null) {
					searchTimer.cancel();
				}
				
				if(editTextCompany.isFocused()) {
					hideTownHint();
					hideStreetHint();
					String town = editTextTown.getText().toString();
					if("".equals(town) && !"".equals(s.toString())) {
						setErrorMessage(editTextTown, "Invalid City", true);
					} else {
						String townId = AppManager.getTownId(town);
						if(townId == null && !"".equals(s.toString())) {
							setErrorMessage(editTextTown, "Invalid City", true);
						} else {
							final String str = s.toString();
							
							// A single one-second countdown. When it ends, 3 or more characters
							// start a search and clear the town error, an empty field clears the
							// list, and 1 or 2 characters do nothing.
							searchTimer = new CountDownTimer(1000, 1000) {
								
								@Override
								public void onTick(long millisUntilFinished) {	}
								
								@Override
								public void onFinish() {
									try {
										if(str.length() >= 3) {
											setErrorMessage(editTextTown, null, false);
											searchBusiness(str);
										} else if(str.length() == 0) {
											resetBusinessesListView();
										}
									} catch(Exception ex) {
										Log.e(TAG, "Failed to search Street Hint: " + ex.getMessage());
									}
								}
							}.start();
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		// Splits the typed text into a house number and a street name, searches only for the name,
		// and puts the number back on every suggestion.
		editTextStreet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(searchTimer != null) {
					searchTimer.cancel();
				}
				
				if(editTextStreet.isFocused()) {
					
					// getStreetNumber takes the leading digit run. For "12 W 35th St", streetNum is
					// "12" and str becomes "W 35th St" once one leading space is dropped.
					String ss = s.toString();
					final String streetNum = getStreetNumber(ss);
					// With no leading digits streetNum is "", and replacing "" changes nothing, so
					// the whole text is searched.
					String str = ss.replaceFirst(streetNum, "");
					String leadingSpace = "";
					if(str.length() >= 1) {
						leadingSpace = str.substring(0,1);
						if(leadingSpace.equals(" ")) {
							str = str.substring(1);
						} 
					}
					
					final String sStr = str;
					final boolean isleadingSpace = leadingSpace.equals(" ");
					searchTimer = new CountDownTimer(1000, 1000) {
						
						@Override
						public void onTick(long millisUntilFinished) {}
						
						@Override
						public void onFinish() {
							try {
								// "12 " gives streetNum "12", sStr "" and a leading space, so it
								// searches all streets for number 12. "12" alone gives neither, so
								// the list is cleared.
								if((streetNum.length() > 0 && isleadingSpace) || sStr.length() > 0) {
									searchStreet(sStr, streetNum);
								} else if(sStr.length() == 0) {
									resetStreetListView();
								}
							} catch(Exception ex) {
								Log.e(TAG, "Failed to search Street Hint: " + ex.getMessage());
							}
						}
					}.start();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		listViewStreet = (ListView) findViewById(R.id.list_view_streets);
		listViewStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				try {
					editTextDisplayName.requestFocus();
					// Street rows show their text in contacts_view_Target, the same row layout the
					// adapters use.
					String street = ((TextView)view.findViewById(R.id.contacts_view_Target)).getText().toString();
					streetSelected = true;
					streetSelectedLength = street.length();
					editTextStreet.setText(street);
					resetStreetListView();
				} catch(Exception e) {
					
				}
			}
		});
		
		// Tapping the background moves focus to the display name field and closes any suggestion
		// list that is open.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							editTextDisplayName.requestFocus();
							if(listViewTowns.getVisibility() == View.VISIBLE) {
								hideTownList();
							} 
							if(listViewBusiness.getVisibility() == View.VISIBLE) {
								resetBusinessesListView();
							} 
							if(listViewStreet.getVisibility() == View.VISIBLE) {
								resetStreetListView();
							}
						} catch(Exception e) {
							
						}
					}
				});
			}
		});
		
		resetForm();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.add_common_place, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button goes up to the parent screen; other items go to the base class.
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			ret = true; NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}
	
	/**
	 * Rebuilds the town adapter on every resume. A place waiting in
	 * AppManager.editCustomerComonPlace switches the form to update mode; otherwise the button is
	 * labelled for adding.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		fillTownsList();
		
		if(AppManager.editCustomerComonPlace != null) {
			fillUpdateForm();
		} else {
			buttonAddPlace.setText(getString(R.string.button_add_place));
		}
		
	}
	
	/**
	 * Builds the town names from AppManager.townsCA into the adapter that the town watcher filters
	 * and the town list shows.
	 */
	private void fillTownsList() {
		try {
			ArrayList<String> towns = new ArrayList<String>();
			for(Town town : AppManager.townsCA) {
				towns.add(town.getTownName());
			}
			
			cityArrayAdapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, towns);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listViewTowns.removeAllViewsInLayout();
					listViewTowns.setAdapter(cityArrayAdapter);
				}
			});
			
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Loads the place being edited into the form. selectedTownId may become null when the stored
	 * city is not a known town.
	 */
	private void fillUpdateForm() {
		CustomerCommonPlaceDataBean commonPlace = AppManager.editCustomerComonPlace;
		editTextCompany.setText(commonPlace.getPlaceName());
		editTextStreet.setText(commonPlace.getStreet1());
		editTextTown.setText(commonPlace.getCity());
		
		selectedTownId = AppManager.getTownId(commonPlace.getCity());
		publicPlaceId = AppManager.editCustomerComonPlace.getPublicPlaceId();
		buttonAddPlace.setText(getString(R.string.button_update_place));
		stateSelected = commonPlace.getState();
		editTextDisplayName.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_back:
			showManageCustomerProfileScreen();
			break;
		case R.id.button_add_place:
			try {
				addCustomerCommonPlace();
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Failed to Add Common Place: " + e.getMessage());
			}
			break;
		}
	}
	
	/**
	 * Asks the server again for this customer's places, refills AppManager.customerCommonPlaces,
	 * and then a background thread returns to the profile screen.
	 */
	private void refreshCustomerCommonPlaces(final ProgressDialog pDialog) {
		String customerId = AppManager.customerInfo.getCustomerId();
		MessageManager.getCustomerCommonPlaces(customerId, AppManager.FLEET_ID, new Callback() {

			@Override
			public void onMessage(String message) {
				try {
					// On an empty or error reply the cached list is kept.
					if(!"".equals(message.trim()) && !message.startsWith("ERROR-") && !message.equals("CONNECTION ERROR")) {
						// places are separated by "|", fields by ":"
						String[] commonPlaces = message.split("\\|");
						if(commonPlaces.length > 0) {
							AppManager.customerCommonPlaces.clear();
							for(int i = 0;i < commonPlaces.length;i++) {
								// The limit of 5 keeps any further colons inside the fifth field;
								// entries with fewer than five fields are skipped.
								String[] placeDetail = commonPlaces[i].split(":",5);
								if(placeDetail.length >= 5) {
									CustomerCommonPlaceDataBean bean = new CustomerCommonPlaceDataBean();
									bean.setCommonPlaceId(placeDetail[0].trim());
									bean.setPlaceName(placeDetail[1].trim());
									bean.setCity(placeDetail[2].trim());
									bean.setStreet1(placeDetail[3].trim());
									bean.setPublicPlaceName(placeDetail[4].trim());
									AppManager.customerCommonPlaces.add(bean);
								}
							}
						}
					} else {
						Log.w(TAG, "failed to refresh customer contacts, error: " + message);
					}
				} catch(Exception e) {
					
				}
				// Set after any reply, even one that is empty or fails to parse, so the waiting
				// thread below always returns to the profile, which reloads the places itself.
				customerCommonPlacesLoaded = true;
				if (pDialog!=null&&pDialog.isShowing()){
					pDialog.dismiss();
				}
			}
			
		});
		
		// wait until the common places are loaded, then return to the profile screen
		new Thread(new Runnable() {
			// Checks the flag once a second. When the callback sets it, the profile screen is
			// brought to the front; an interrupt dismisses the dialog and returns without leaving
			// this screen.
			public void run() {
				while(true) {
					if(customerCommonPlacesLoaded) {
						break;
					}
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						if (pDialog!=null&&pDialog.isShowing()){
							pDialog.dismiss();
						}
						return;
					}
				}
				UIHelper.startActivityBringToFront(AddCommonPlaceActivity.this, CustomerProfileActivity.class);
			}
		}).start();
	}
	
	/**
	 * Clears the edit target so the screen next opens in add mode, then empties the form before
	 * going back.
	 */
	private void showManageCustomerProfileScreen() {
		AppManager.editCustomerComonPlace = null;
		resetForm();
		super.onBackPressed();
	}
	
	/**
	 * Checks the fields in order: a non-empty town, a non-empty street, then a town that is known.
	 * Each failure marks its field and sends nothing.
	 */
	private void addCustomerCommonPlace() throws UnsupportedEncodingException {
		customerCommonPlacesLoaded = false;
		if(editTextTown != null && !"".equals(editTextTown.getText().toString())) {
			if(editTextStreet != null && !"".equals(editTextStreet.getText().toString())) {
				String town = editTextTown.getText().toString();
				String townId = AppManager.getTownId(town);
				if(townId == null ) {
					setErrorMessage(editTextTown, "Invalid City", true);
				} else {
					String companyName = editTextCompany.getText().toString();
					String displayName = editTextDisplayName.getText().toString();
					// An empty display name falls back to the company name.
					if("".equals(displayName)) {
						displayName = companyName;
					}
					String street = editTextStreet.getText().toString();
	
					// The dialog stays up until an error reply arrives or the refresh that follows
					// a success has ended.
					final ProgressDialog pDialog = ProgressDialog.show(this,null,"Processing Request ...");
					StringBuilder sb = new StringBuilder();
					
					// Every parameter starts with "&", so the finished string does too;
					// commonplaceId is sent only in update mode. URL encoding turns "Joe's & Co"
					// into "Joe%27s+%26+Co", so spaces and ampersands in names do not split
					// parameters.
					if(AppManager.editCustomerComonPlace != null) {
						sb.append("&commonplaceId=" + URLEncoder.encode(AppManager.editCustomerComonPlace.getCommonPlaceId(),"UTF-8"));
					}
					
					// set customer id
					sb.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId(),"UTF-8"));
					
					// set comonn place name
					sb.append("&name=" + URLEncoder.encode(displayName,"UTF-8"));
					
					// set street
					sb.append("&street=" + URLEncoder.encode(street,"UTF-8"));
					
					// set townId
					sb.append("&townId=" + URLEncoder.encode(townId,"UTF-8"));
					
					// set state
					sb.append("&state=" + URLEncoder.encode(stateSelected,"UTF-8"));
					
					// set company name
					sb.append("&companyName=" + URLEncoder.encode(companyName,"UTF-8"));
					
					// set public place id
					sb.append("&publicPlaceId=" + URLEncoder.encode(publicPlaceId,"UTF-8"));
					
					// set user name/login name
					sb.append("&u=" + URLEncoder.encode(AppManager.APP_USER,"UTF-8"));
					// Add or update is decided by whether a place is being edited when the request
					// is sent.
					if(AppManager.editCustomerComonPlace == null) {
						MessageManager.addCommonPlace(sb.toString(), AppManager.FLEET_ID, new Callback() {

							@Override
							public void onMessage(String message) {
								try {
									// A reply counts as success when it is not null, does not
									// start with "ERROR-" and is not "CONNECTION ERROR"; the
									// update callback uses the same test.
									if(message != null && !message.startsWith("ERROR-") && !message.equals("CONNECTION ERROR")) {
										displayMessage("Business Added as your common place");
										resetForm();
										refreshCustomerCommonPlaces(pDialog);
									} else {
										if (pDialog!=null&&pDialog.isShowing()){
											pDialog.dismiss();
										}
										UIHelper.showAlert(AddCommonPlaceActivity.this, "Error", "Failed to Add Common Place " + message);
									}
								} catch(Exception e) {
									
								}
							}
						});
					} else {
						MessageManager.updateCommonPlace(sb.toString(), AppManager.FLEET_ID, new Callback() {

							@Override
							public void onMessage(String message) {
								try {
									if(message != null && !message.startsWith("ERROR-") && !message.equals("CONNECTION ERROR")) {
										displayMessage("your Common Place has been updated successfully.");
										// The edit target is cleared before the form is reset, so
										// the screen goes back to add mode.
										AppManager.editCustomerComonPlace = null;
										resetForm();
										refreshCustomerCommonPlaces(pDialog);
									} else {
										if (pDialog!=null&&pDialog.isShowing()){
											pDialog.dismiss();
										}
										UIHelper.showAlert(AddCommonPlaceActivity.this, "Error", "Failed to update Common Place " + message);
									}
								} catch(Exception e) {
									
								}
								
							
							}
						});
					}
				}
			} else {
				String eMsg = getString(R.string.err_invalid_street_address);
				setErrorMessage(editTextStreet, eMsg, true);
			}
		} else {
			String eMsg = getString(R.string.err_invalid_city_name);
			setErrorMessage(editTextTown, eMsg, true);
		}
	}
	
	/**
	 * Clears the errors first, then empties all four fields.
	 */
	private void resetForm() {
		setErrorMessage(editTextCompany, null, false);
		setErrorMessage(editTextTown, null, false);
		setErrorMessage(editTextStreet, null, false);
		
		editTextCompany.setText("");
		editTextStreet.setText("");
		editTextDisplayName.setText("");
		editTextTown.setText(""); 
		// The business picked for the last place is cleared with its name and street.
		publicPlaceId = "";
	}
	
	/**
	 * The reply holds records split by "-n", each as "name:street(town)-id", for example "Acme:100
	 * Main St(Oakland)-42". A record that does not split into exactly two parts on ":" and then on
	 * "-" is skipped.
	 */
	private void searchBusiness(String pp) throws UnsupportedEncodingException {
		String encodedPP = URLEncoder.encode(pp,"UTF-8");
		if(!"".equals(selectedTownId)) {
			MessageManager.findPublicPlaces(selectedTownId, encodedPP, AppManager.FLEET_ID, new Callback() {
	
				@Override
				public void onMessage(String message) {
					try {
						if(message != null && !message.startsWith("ERROR-") && !message.equals("CONNECTION ERROR")) {
							String[] businesses = message.split("-n");
							AppManager.businessesList.clear();
	
							for(int i = 0;i < businesses.length;i++) {
								PublicPlace publicPlaceBean = new PublicPlace();
								
								String[] businessDetail = businesses[i].split(":");
								if(businessDetail.length == 2) {
									publicPlaceBean.setPublicPlaceName(businessDetail[0].trim());
								
									String[] addressAndId = businessDetail[1].split("-");
									if(addressAndId.length == 2) {
										publicPlaceBean.setPublicPlaceId(addressAndId[1]);
										
										String street = addressAndId[0].substring(0, addressAndId[0].indexOf("(")).trim();
										String town = addressAndId[0].substring(addressAndId[0].indexOf("(") + 1, addressAndId[0].indexOf(")")).trim();
										publicPlaceBean.setStreet(street);
										publicPlaceBean.setTown(town);
										
										AppManager.businessesList.add(publicPlaceBean);
									}
								}
							}
							
							// When no record is parsed, the suggestions already on screen are left
							// unchanged.
							if(AppManager.businessesList != null && AppManager.businessesList.size() > 0) {
								displayBusinessesList();
							}
						}
					} catch(Exception e) {
						
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
	
	/**
	 * The reply lists street names split by "-n", and blank names are dropped. With streetNum
	 * "12", the reply "W 35th St-nMain St" gives "12 W 35th St" and "12 Main St". Nothing is sent
	 * while no town is chosen.
	 */
	private void searchStreet(String street, final String streetNum) throws UnsupportedEncodingException {
		String encodedStreet = URLEncoder.encode(street,"UTF-8");
		if(!"".equals(selectedTownId)) {
			MessageManager.findStreets(encodedStreet, selectedTownId, AppManager.FLEET_ID, new Callback() {
	
				@Override
				public void onMessage(String message) {
					try {
						// The list is emptied before the reply is checked, so an error reply
						// leaves it empty, and the view is redrawn to match.
						AppManager.streetList.clear();
						if(message != null && !message.startsWith("ERROR-") && !message.equals("CONNECTION ERROR")) {
							String[] streets = message.split("-n");
							for(int i = 0;i < streets.length;i++) {
								String street = streets[i].trim();
								if(!"".equals(street)) {
									if("".equals(streetNum)) {
										AppManager.streetList.add(street);
									} else {
										AppManager.streetList.add(streetNum + " " + street);
									}
								}
							}
							if(AppManager.streetList != null) {
								displayStreeetsList();
							}
						} else {
							displayStreeetsList();
						}
					} catch(Exception e) {
						
					}
				}
			});
		}
	}
	
	/**
	 * Builds the Address text in the "street(town)-id" form that the business click handler reads
	 * back. The callback may not run on the UI thread, so the view change is posted there, and the
	 * list opens only if the company field still has focus.
	 */
	private void displayBusinessesList() {
		businessesList = new ArrayList<Map<String,String>>();
		for(PublicPlace publicPlace : AppManager.businessesList) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("Name", publicPlace.getPublicPlaceName());
			item.put("Address", publicPlace.getStreet() + "(" + publicPlace.getTown() + ")" + "-" + publicPlace.getPublicPlaceId());
			businessesList.add(item);
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(editTextCompany.isFocused()) {
					updateBusinessesListView();
				} else {
					resetBusinessesListView();
				}
			}
		});
	}
	
	private void updateBusinessesListView() {
		final String[] from = new String[] {"Name","Address"};
		// Name goes to text1 and Address to text2 of the two-line row, and the hint layout hides
		// so the list can take its place.
		final SimpleAdapter simpleAdapter = new SimpleAdapter(this, businessesList, android.R.layout.simple_list_item_2, from, new int[] {android.R.id.text1,android.R.id.text2});
		listViewBusiness.setAdapter(simpleAdapter);
		linearLayoutSearchBusinesses.setVisibility(View.GONE);
		listViewBusiness.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows an empty list with the hint layout in its place, then hides the soft keyboard using
	 * the window of the view that has focus.
	 */
	private void resetBusinessesListView() {
		businessesList = new ArrayList<Map<String,String>>();
		final String[] from = new String[] {"Name","Address"};
		final SimpleAdapter simpleAdapter = new SimpleAdapter(this, businessesList, android.R.layout.simple_list_item_2, from, new int[] {android.R.id.text1,android.R.id.text2});
		listViewBusiness.removeAllViewsInLayout();
		listViewBusiness.setAdapter(simpleAdapter);
		linearLayoutSearchBusinesses.setVisibility(View.VISIBLE);
		listViewBusiness.setVisibility(View.GONE);
		
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(AddCommonPlaceActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Shows the street suggestions only if the street field still has focus and is not empty;
	 * otherwise they are cleared.
	 */
	private void displayStreeetsList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String street = "";
				try {
					street = editTextStreet.getText().toString();
				} catch(Exception e) {
					
				}
				
				if(editTextStreet.isFocused() && !"".equals(street)) {
					updateStreetListView();
				} else {
					resetStreetListView();
				}
			}
			
		});
	}
	
	/**
	 * The adapter is built once over AppManager.streetList and later only notified of changes; an
	 * empty result closes the list instead.
	 */
	private void updateStreetListView() {
		streetList = AppManager.streetList;
		if(streetList.size() == 0) {
			resetStreetListView();
		} else {
			if(adapterStreet == null) {
				adapterStreet = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, streetList);
				listViewStreet.setAdapter(adapterStreet);
			} else {
				adapterStreet.notifyDataSetChanged();
			}
			linearLayoutSearchStreet.setVisibility(View.GONE);
			listViewStreet.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Setting adapterStreet to null at the end makes the next update build a new adapter and
	 * attach it to the list view.
	 */
	private void resetStreetListView() {
		streetList = new ArrayList<String>();
		if(adapterStreet == null) {
			adapterStreet = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, streetList);
		} else {
			adapterStreet.notifyDataSetChanged();
		}
		linearLayoutSearchStreet.setVisibility(View.VISIBLE);
		listViewStreet.setVisibility(View.GONE);
		adapterStreet = null;
	}
	
	/**
	 * Takes the digit run the text starts with, the house number, so "12B Main 3" gives "12".
	 * Text that does not start with a digit gives "".
	 */
	private String getStreetNumber(String street) {
		StringBuilder streetNum = new StringBuilder();
		// The "^" anchor lets find match at most once; without it "12B Main 3" would also add "3"
		// and give "123".
		Pattern p = Pattern.compile("^\\d+");
		Matcher m = p.matcher(street);
		while (m.find()) {
			streetNum.append(m.group());
		}

		return streetNum.toString();
	}
	
	/**
	 * Each hide helper below puts the search hint layout in place of its list; showTownList does
	 * the opposite.
	 */
	private void hideTownHint(){
		linearLayoutSearchTown.setVisibility(View.VISIBLE);
		listViewTowns.setVisibility(View.GONE);
	}
	
	private void hideStreetHint() {
		linearLayoutSearchStreet.setVisibility(View.VISIBLE);
		listViewStreet.setVisibility(View.GONE);
	}
	
	private void hideBusinessHint() {
		linearLayoutSearchBusinesses.setVisibility(View.VISIBLE);
		listViewBusiness.setVisibility(View.GONE);
	}
	
	private void showTownList() {
		linearLayoutSearchTown.setVisibility(View.GONE);
		listViewTowns.setVisibility(View.VISIBLE);
	}
	
	private void hideTownList() {
		linearLayoutSearchTown.setVisibility(View.VISIBLE);
		listViewTowns.setVisibility(View.GONE);
	}
	/**
	 * Posted to the UI thread because it is called from server callbacks; the toast uses the app's
	 * own toast layout.
	 */
	private void displayMessage(final String message) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final View layout = AddCommonPlaceActivity.this.getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
					UIHelper.displayToast(message, AddCommonPlaceActivity.this, layout);
				}
			});
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Posted to the UI thread because timers and server callbacks call it. A null message clears
	 * the field's error, and requestFocus moves focus to the field.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				}
			});
		} catch(Exception e) {
			
		}
	}
}
