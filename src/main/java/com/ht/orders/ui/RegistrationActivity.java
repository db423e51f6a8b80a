/*
 * Registration screen that collects name, email, password, phone, street and town, and offers
 * type-ahead lists for towns and streets. Town names are fetched through MessageManager.getTowns,
 * cached in AppManager.townsCA and filtered as the city field changes. Typing in the first street
 * field resolves the town to an id, splits off a leading house number and, after a one-second
 * debounce, asks MessageManager.findStreets for hints that fill AppManager.streetList and the
 * street list view. Register validates the form, stores a Customer in AppManager.customerInfo and
 * posts its URL-encoded fields through MessageManager.signupHT. onResume clears every field and
 * error each time, so all views must already be looked up in onCreate.
 */
package com.ht.orders.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.Customer;
import com.ht.orders.databeans.Town;
import com.ht.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration screen.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener{	
	
	private static final String REGEX_EMAIL = "^[a-zA-Z0-9_]+([\\.\\w\\-])*[\\w]+@([\\w\\-]+\\.)+[a-zA-Z]{2,}$";
	private static final String TAG = "RegistrationActivity";
	/**
	 * Stays null until fillTownsList runs, and the city watcher does nothing while it is null.
	 */
	ArrayAdapter<String> cityArrayAdapter = null;
	
	
	ListView listViewTowns = null; 
	ListView listViewStreet = null;
	LinearLayout parent = null;
	LinearLayout linearLayoutSearchTown = null;
	LinearLayout linearLayoutSearchStreet = null;		
	EditText editTextFirstName = null; 
	EditText editTextCity = null;	
	EditText editTextStreet1 = null;	
	EditText editTextStreet2 = null;

	/**
	 * Pending debounced street lookup; each keystroke in the first street field cancels it before
	 * starting a new one.
	 */
	private CountDownTimer searchTimer = null;		
	ArrayAdapter<String> adapterStreet = null;
	List<String> streetList = null;
	/**
	 * Town id used by searchStreet; while it is empty no street request is sent.
	 */
	String selectedTownId = "";
	boolean streetSelected = false;
	/**
	 * Length of the last picked street hint, reset to zero on every keystroke in the first street
	 * field.
	 */
	int streetSelectedLength = 0;
	/**
	 * Town names in the same order as AppManager.townsCA, backing cityArrayAdapter.
	 */
	ArrayList<String> townList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_rgistration);
		
        // Dismiss the keyguard when shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Set to persist screen ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Button buttonCancel = (Button) findViewById(R.id.button_cancel);	
		buttonCancel.setOnClickListener(this);
		Button buttonRegister = (Button) findViewById(R.id.button_register_new);
		buttonRegister.setOnClickListener(this);
		
		parent= (LinearLayout)findViewById(R.id.parent_linear_layout);
		linearLayoutSearchTown = (LinearLayout)findViewById(R.id.linear_layout_city_search);
		linearLayoutSearchStreet = (LinearLayout)findViewById(R.id.linear_layout_street_search);		
		// These four fields are declared lower in the class but must be found here, because
		// onResume, resetRegistration and validation all dereference them.
		editTextPhone = (EditText) findViewById(R.id.edit_text_phone);
		editTextLastName = (EditText) findViewById(R.id.edit_text_last_name);
		editTextEmail = (EditText) findViewById(R.id.edit_text_email);
		editTextPassword = (EditText) findViewById(R.id.edit_text_password);
		editTextFirstName = (EditText) findViewById(R.id.edit_text_first_name);
		editTextCity = (EditText) findViewById(R.id.edit_text_city);	
		editTextStreet1 = (EditText) findViewById(R.id.edit_text_street1);	
		editTextStreet2 = (EditText) findViewById(R.id.edit_text_street2);
		
		// On both gaining and losing focus, street hints are cleared and the town list collapses;
		// failures are swallowed.
		editTextStreet2.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				try {
					resetStreetListView();	
					hideTownList();
				} catch (Exception e) {
				}
			}
		});
		
		
		editTextCity.addTextChangedListener(new TextWatcher() {
		   public void afterTextChanged(Editable s) {

		   }
		   public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		   }

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				// The focus check keeps text set from code, such as a picked town or a reset, from
				// reopening the list.
				if(editTextCity.isFocused())
				{
				   if(cityArrayAdapter != null)
				   {
					   // Any non-empty text shows the list and filters it with ArrayAdapter's
					   // built-in prefix filter; an emptied field only hides it.
					   if(s.length()>=1) {
						   showTownList();
						   cityArrayAdapter.getFilter().filter(s);
					   }
					   else if(s.length()==0) {
						   hideTownList();
					   }
				   }
				} 
			} catch (Exception e) {
			}				  
		   }
		});


		listViewTowns = (ListView)findViewById(R.id.list_view_cities);
		listViewTowns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
		            long id) {
		    	// Focus moves away from the city field before its text is set, so the city
		    	// watcher's focus check skips refiltering and the list stays closed.
		    	editTextStreet1.requestFocus();
		    	 String citySelected = ((TextView)itemView).getText().toString();
		    	 // The picked name is mapped back to an id; the field's error is cleared only when
		    	 // that id is non-null.
		    	 selectedTownId = AppManager.getTownId(citySelected);
	    		 if(selectedTownId != null) {
	    			 setErrorMessage(editTextCity, null, false);
	    		 }
		    	 editTextCity.setText(citySelected);
		    	
		        hideTownList();	
		    }
		});
		
		
		editTextStreet1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				  // Cancelling first means only the last keystroke in any one-second burst
				  // triggers a lookup.
				  if(searchTimer!=null){
	            	 searchTimer.cancel();          
					}  
				  
				  if(editTextStreet1.isFocused()) {
					  String ss = s.toString();
					  hideTownList();
					 streetSelectedLength=0;					 
					 String town = editTextCity.getText().toString();	
	    		    	// An empty town with street text flags the town field and moves focus to
	    		    	// it, and no lookup is scheduled.
	    		    	if("".equals(town) && !"".equals(ss)){  
	    		    		setErrorMessage(editTextCity, "Invalid Town", true);
	    		    	}
	    		    	else { 
	    		    	   String townId = AppManager.getTownId(town);	    		    	  
							    // The street lookup only goes ahead when the typed town name
							    // resolves to an id, or when the field was emptied. searchStreet
							    // uses selectedTownId, set by picking from the town list or here
							    // from the typed town.
							    if(townId!=null || "".equals(ss)) 
							    {    	
							       // An unresolved town with an emptied street field keeps the
							       // previous selectedTownId.
							       if(townId!=null) selectedTownId = townId;
						    	   // The digit run the text starts with is the number, so "12 Main
						    	   // 3" yields "12". That number is removed from the text and
						    	   // later put in front of each street hint.
						    	   String streetNum = getStreetNumber(ss);
						    	   // The number holds only digits, so as a regex it matches
						    	   // itself; an empty number leaves the text unchanged.
						    	   String street = ss.replaceFirst(streetNum, "");
						    	   String leadingSpace = "";
						    	   // One leading space after the number is dropped, e.g. "12 Main"
						    	   // gives number "12" and street "Main", with the space flag set.
						    	   if(street.length()>=1)
						    	   {
						    		   leadingSpace = street.substring(0,1);
						    	       if(leadingSpace.equals(" ")) { 
						    	    	   street = street.substring(1);
						    	       }
						    	   }
						    	   
						    	  final String streetToSearch = street;
						    	  final boolean isleadingSpace = leadingSpace.equals(" ");
							        // Debounce the street lookup by one second
							        searchTimer = new CountDownTimer(1000, 1000) {
							        	public void onTick(long millisUntilFinished) {
							        	}
							        		      public void onFinish() {
							        				try {			  
							        					// "12 " searches with an empty street and number
							        					// "12"; "12" alone or empty text has no street and
							        					// no space, so hints are cleared instead.
							        					if((streetNum.length() > 0  && isleadingSpace) || streetToSearch.length() > 0 )
							        					{
							        							
							        						searchStreet(streetToSearch, streetNum);		        					 	
							        					}
							        					else if(streetToSearch.length() == 0)
							        					{
							        						resetStreetListView();
							        					}
							        				} catch (Exception e) {
							        					 Log.e(TAG,"Failed to search Street Hint: "+e.getMessage());
							        				}	
							        		      }
							        	}.start();  					 
							    
							    }
	    		    	}
				}
			}
		});
		
		
		listViewStreet = (ListView)findViewById(R.id.list_view_streets);		
		listViewStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int position,
		            long id) {
		    	 try {
		    		   editTextStreet2.requestFocus();			    	
					   // The row layout's text view holds the full hint, including any number
					   // prefix, which becomes the street text.
					   String street = ((TextView) view.findViewById(R.id.contacts_view_Target)).getText().toString();
					   // Focus moved to the second street field first, so setting this text fails
					   // the street watcher's focus check and starts no lookup.
					   streetSelected = true;
					   streetSelectedLength = street.length();
					   editTextStreet1.setText(street);
					   resetStreetListView();					
		    	 } catch (Exception e) {
				 }	        	 	        
		    }
		});
		
		// Tapping the background moves focus to the first name field, and any open list is closed
		// and the keyboard hidden.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					try { 
					editTextFirstName.requestFocus();
					if(listViewTowns.getVisibility() == View.VISIBLE) {
						hideTownList();
						hideKeyboard();
					}
					if(listViewStreet.getVisibility() == View.VISIBLE) {
						resetStreetListView();
						hideKeyboard();
					}
					} catch (Exception e) {
					}
				}
				});
			}
		});
						
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rgistration, menu);
		return true;
	}
	
	@Override
	public void onResume(){ 
		// Each return to this screen clears errors and all typed values; towns are fetched only
		// when the cache is null or empty, otherwise the cached list is rebound.
		super.onResume();		
		resetErrors();
		resetRegistration();
		if( AppManager.townsCA==null ||  AppManager.townsCA.size() == 0) {
			loadTowns();
		}else 
			fillTownsList();
 	}
 	
	/**
	 * A new adapter is built on every call; binding is posted to the UI thread because this also
	 * runs from the getTowns callback.
	 */
	private void fillTownsList() {
		ArrayList<String> towns = new ArrayList<String>(); 
		for(Town town : AppManager.townsCA) {
			towns.add(town.getTownName());
		}
		townList = towns;
		cityArrayAdapter = new ArrayAdapter<String>(this,R.layout.view_contacts_layout, townList);
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {				
				listViewTowns.removeAllViewsInLayout();
				listViewTowns.setAdapter(cityArrayAdapter);
			}
		});
	}
	
	private void loadTowns(){
		loadTowns("CA");
	}
	
	/**
	 * The reply is "|"-separated "id:name" entries with ids and names trimmed; entries without a
	 * name part or with name "*" are skipped, so "1:Alpha|2:*|3" keeps only Alpha. Error or blank
	 * replies leave the cache untouched.
	 */
	private void loadTowns(String state){	        
		MessageManager.getTowns(state, AppManager.FLEET_ID, new Callback() {						
			@Override
			public void onMessage(String message) {							
				if(!message.startsWith("ERROR-") && !"".equals(message.trim())) {	
					String[] towns = message.split("\\|");
					if(towns.length > 0) {	
					    List<Town> townsList = new ArrayList<Town>();
						for(int i = 0; i < towns.length; i++)
						{
							String[] townDetail = towns[i].split(":");
							if(townDetail != null && townDetail.length > 1){
								if(!"*".equals(townDetail[1])){
									Town town = new Town();
									town.setTownId(townDetail[0].trim());
									town.setTownName(townDetail[1].trim());
									townsList.add(town);
								}
							}
						}
						// A reply whose entries are all skipped stores an empty list, so the next
						// onResume fetches again.
						AppManager.townsCA = townsList;
						fillTownsList();
					}
				} 
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			showLoginScreen();
			break;
		case R.id.button_register_new:
			// An encoding failure while building the request is logged and shown in an alert
			// rather than thrown.
			try {
				registerCustomer();
			} catch (UnsupportedEncodingException ex) {				
				Log.e(TAG, "Failed to complete Registration request(ERROR: "+ex.getMessage());
				UIHelper.showAlert(RegistrationActivity.this, "Error", "Registration Failed: "+ex.getMessage(), "OK");          
			}
			break;
		default:
			break;
		}
	}

		
	/**
	 * The street text is URL-encoded before sending. Replies are split on the literal "-n",
	 * trimmed, blanks dropped and each name prefixed with the number and a space, so number "12"
	 * and "Main St-nOak Ave" give "12 Main St" and "12 Oak Ave".
	 */
	private void searchStreet(String street,final String streetNum ) throws UnsupportedEncodingException{		 	
		street = URLEncoder.encode(street, "UTF-8");					
		if(!"".equals(selectedTownId)) {
			MessageManager.findStreets(street, selectedTownId, AppManager.FLEET_ID, new Callback() {						
				@Override
				public void onMessage(String message) {
					try{
					// The shared list is emptied before parsing. On an error reply it stays empty,
					// and the view is refreshed to match.
					AppManager.streetList.clear(); 						
						if(message!= null && !message.startsWith("ERROR-") && !message.equals("CONNECTION ERROR")){
						String[]streets = message.split("-n");	
							for(int i=0;i<streets.length;i++){
								String street = streets[i].trim();
								if(!"".equals(street)){	
									if("".equals(streetNum)){
										AppManager.streetList.add(street);
									}else{
										AppManager.streetList.add(streetNum+" "+street);
									}
								}
							}
						if(AppManager.streetList != null) {
							displayStreeetsList();
						} 
					} else {
						displayStreeetsList();
					}
					}catch(Exception e){

					}
				}
			});
		} 
	}
		
	/**
	 * Hints appear only if the first street field still has focus when the reply arrives;
	 * otherwise the list is cleared, so a late reply does not pop up over another field.
	 */
	private void displayStreeetsList(){
		runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(editTextStreet1.isFocused())	{

									updateStreetListView();			
						}
						else {
							resetStreetListView();
						}
					}
				});  
	}

	/**
	 * The pattern is anchored to the start of the input, so at most one match is found: "12 Main
	 * 3" gives "12" and "Main 12" gives "".
	 */
	private String getStreetNumber(String street){
		StringBuilder streetNum = new StringBuilder();
		Pattern p = Pattern.compile("^\\d+");
		Matcher m = p.matcher( street );
		while (m.find()) {
			streetNum.append(m.group());
		}
		return streetNum.toString();
	}
			
	/**
	 * streetList is the same list object as AppManager.streetList, so an adapter built over it
	 * sees later clears and additions once notifyDataSetChanged runs. A new adapter is bound
	 * whenever the previous one was dropped by resetStreetListView.
	 */
	private void updateStreetListView() {	
		streetList = AppManager.streetList ;
			if(streetList.size()==0){
				resetStreetListView();
			}else{
				if(adapterStreet == null) {
					adapterStreet = new ArrayAdapter<String>(this,R.layout.view_contacts_layout, streetList);			
					listViewStreet.setAdapter(adapterStreet);		
				}
				else {
					adapterStreet.notifyDataSetChanged();
				}
					linearLayoutSearchStreet.setVisibility(View.GONE);
					listViewStreet.setVisibility(View.VISIBLE);
			}
		}
	
	
	

		/**
		 * Hides the street list, shows the search layout and drops the adapter, so the next
		 * non-empty result binds a fresh adapter to listViewStreet.
		 */
		private void resetStreetListView() {				
			streetList = new ArrayList<String>();
				if(adapterStreet == null)
				{
					adapterStreet = new ArrayAdapter<String>(this,R.layout.view_contacts_layout, streetList);	
				}
				else
				{
					adapterStreet.notifyDataSetChanged();
				}
				linearLayoutSearchStreet.setVisibility(View.VISIBLE);
				listViewStreet.setVisibility(View.GONE);
				adapterStreet = null;
		}
	

	/**
	 * Display Login Screen
	 */
	private void showLoginScreen()
	{
		UIHelper.startActivityBringToFront(this, LoginActivity.class);
	}
	
		/**
		 * Parameters come from AppManager.customerInfo, which validation has just replaced, so the
		 * request always reflects the current form; each value is URL-encoded, e.g. first name
		 * "Ann Lee" becomes "&fn=Ann+Lee".
		 */
		private void registerCustomer() throws UnsupportedEncodingException {		  
	       
		if(validateRegistrationForm()) { 	 
	        StringBuffer parms = new StringBuffer();
	        parms.append("&fn="+encode(AppManager.customerInfo.getFirstName()));
	        parms.append("&ln="+encode(AppManager.customerInfo.getLastName()));
	        parms.append("&ph="+encode(AppManager.customerInfo.getPhone())); 
	        parms.append("&e="+encode(AppManager.customerInfo.getUserName()));
	        parms.append("&p="+encode(AppManager.customerInfo.getPassword()));
	       
	        parms.append("&street1="+encode(AppManager.customerInfo.getStreet1()));
	        parms.append("&street2="+encode(AppManager.customerInfo.getStreet2()));
			parms.append("&city="+encode(AppManager.customerInfo.getCity()));
			parms.append("&state="+encode(AppManager.customerInfo.getState()));				
			final ProgressDialog pDialog = ProgressDialog.show(this, null, "Registering user ...");			
			MessageManager.signupHT(parms.toString(), AppManager.FLEET_ID, new Callback() {
					@Override
					public void onMessage(String message) {
						// The progress dialog is dismissed before any outcome is handled,
						// including failures.
						if(pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						// Only this exact success token leads to the login screen; "TAKEN" marks
						// the email field and any other reply is shown as a failure message.
						if("SUCESS".equals(message)) {				
							displayMessage("Registered Successfully! Please login!");
							UIHelper.startActivityBringToFront(RegistrationActivity.this, LoginActivity.class);					
						}else if("TAKEN".equals(message)){
							setErrorMessage(editTextEmail, "User already exists!", true);
						}
						else {							
							displayMessage("Failed to register, "+message);		
						}
					}
				});
	 		}
		}
		
		
	/**
	 * Validates the Registration Form
	 * @return boolean - true/false
	 */
	private boolean validateRegistrationForm() {
			// Every check runs, so each bad field gets its own error in one pass. Street, second
			// street and city are not checked, and state is fixed to "CA".
			boolean isValid = false;
	    	String firstName  = editTextFirstName.getText().toString();
	        String lastName   = editTextLastName.getText().toString();
	        String userName   = editTextEmail.getText().toString();
	        String password   = editTextPassword.getText().toString();
	        String phone      = editTextPhone.getText().toString();
	        
	        String street1 = editTextStreet1.getText().toString(); 
	        String street2 = editTextStreet2.getText().toString();       
	        String city = editTextCity.getText().toString();
	        String state = "CA";
	       
			
			boolean hasError = false;    		
			if(firstName == null || "".equals(firstName)) {
				setErrorMessage(editTextFirstName, "Please enter your First Name.", false);
				hasError = true;
			}
			if(lastName == null || "".equals(lastName)) {
				setErrorMessage(editTextLastName, "Please enter your Last Name.", false);
				hasError = true;
			}  
    		// The address is trimmed before checking and trimmed again where it is stored.
    		if(!validateEmail(userName.trim())) {
    			setErrorMessage(editTextEmail, "Invalid Email Address.", false);
    			hasError = true;
    		} else {
    			setErrorMessage(editTextEmail, null, false);
    		}  
    		if(password == null || "".equals(password)) {
    			setErrorMessage(editTextPassword, "Please enter your Password.", false);
    			hasError = true;
    		}
    		if(phone == null || "".equals(phone)) {
    			setErrorMessage(editTextPhone, "Please enter your Phone.", false);
    			hasError = true;
    		}
    		if(!hasError) {
    			Customer customerDetail = new Customer();    
    			customerDetail.setFirstName(firstName);
    			customerDetail.setLastName(lastName);
    			customerDetail.setUserName(userName.trim());
    			customerDetail.setPassword(password);
    			customerDetail.setPhone(phone);
    			
    			customerDetail.setStreet1(street1);
    			customerDetail.setStreet2(street2);  	
    			// The city is stored as its town id when the name resolves, otherwise as the typed
    			// text.
    			String cityId = AppManager.getTownId(city);
    			if(cityId != null)  			city = cityId; 
    			customerDetail.setCity(city);
    			customerDetail.setState(state);  
    			AppManager.customerInfo = customerDetail;
    		
    			isValid =  true;
    		}	
    		
    		
			return isValid;

		}	

	/**
	 * Empties every input; since onResume calls it, leaving the screen and coming back discards
	 * what was typed.
	 */
	private void resetRegistration(){
		editTextFirstName.setText("");
		EditText editTextLastName = (EditText)findViewById(R.id.edit_text_last_name);
		editTextLastName.setText("");
		EditText editTextEmail = (EditText)findViewById(R.id.edit_text_email);
		editTextEmail.setText("");
		EditText editTextPassword = (EditText)findViewById(R.id.edit_text_password);
		editTextPassword.setText("");		
		editTextPhone.setText("");
		editTextStreet1.setText("");
		editTextStreet2.setText("");
		editTextCity.setText("");
	}	
	
	/*
	 * Email validation using regular expression
	 * @param email
	 * @return
	 */
	private boolean validateEmail(String email){
		boolean isValid = false;
		if(email !=null &&!"".equals(email)) {
		  // String.matches needs the whole trimmed address to fit the pattern, not just part of
		  // it.
		  isValid = email.matches(REGEX_EMAIL);
		}
		return isValid;
	}

	EditText editTextPhone = null;
	EditText editTextLastName = null;
	EditText editTextEmail = null;
	EditText editTextPassword = null;
   
	/**
	 * Clears the error on each listed input through setErrorMessage, so it is also posted to the
	 * UI thread.
	 */
	private void resetErrors(){
		setErrorMessage(editTextEmail, null, false);
		setErrorMessage(editTextFirstName, null, false);
		setErrorMessage(editTextLastName, null, false);
		setErrorMessage(editTextEmail, null, false);
		setErrorMessage(editTextPassword, null, false);
		setErrorMessage(editTextPhone, null, false);
		setErrorMessage(editTextStreet1, null, false);
		setErrorMessage(editTextCity, null, false); 
	}  
	
	/**
	 * Null or empty values become an empty string; others are form-encoded as UTF-8, with spaces
	 * becoming "+".
	 */
	private String encode(String value) throws UnsupportedEncodingException {
		String result = "";  
		if(value !=null && !"".equals(value)) { 
			try {
				result = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new UnsupportedEncodingException("Failed to Encode: "+value);
			}
		}
		return result;
	}
	
	/**
	 * The town list and the town search layout swap visibility, so exactly one of them shows.
	 */
	private void showTownList(){
		linearLayoutSearchTown.setVisibility(View.GONE);
		listViewTowns.setVisibility(View.VISIBLE);
	}

	private void hideTownList(){
		linearLayoutSearchTown.setVisibility(View.VISIBLE);
		listViewTowns.setVisibility(View.GONE);
	}
	
	private void hideKeyboard()
	{
	    // Uses the window token of the current focus, which the background tap handler sets to the
	    // first name field first.
	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Display error message to User 
	 * 
	 * @param message
	 */
	private void displayMessage(final String message) {		
		try {		  
			// Inflating and showing the toast is posted to the UI thread so the signup callback
			// can call this.
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					View layout = getLayoutInflater().inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout_root));
					UIHelper.displayToast(message, RegistrationActivity.this, layout);
				}
			});
			
		} catch (Exception e) {			
		}
	}	
	
	/**
	 * Method to show error message to user.
	 *  
	 * @param editText
	 * @param eMsg
	 * @param requestFocus
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) { 
		try {
			// Posted to the UI thread so network callbacks can set or clear field errors; any
			// failure to post is swallowed.
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					 UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				}
			});
			
		} catch (Exception e) {
		}
	}
	
}
