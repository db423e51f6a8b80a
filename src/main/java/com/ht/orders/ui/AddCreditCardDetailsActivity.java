/*
 * Collects a new payment card for the current customer, validates it on the device and sends it to
 * the server through MessageManager. A submit from the Submit button or the zip field's Done key
 * reads the fields and stops at the first invalid one. Valid input becomes a CustomerCreditCard,
 * which is sent as an encoded query string. A success reply clears and reloads the customer's card
 * list in the shared AppManager state, then either opens MakePaymentActivity or goes back,
 * depending on AppManager.showNote. The expiry must come from the month/year picker, because that
 * picker fills the expiryDate field that submit sends.
 */
package com.ht.orders.ui;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.app.CardType;
import com.ht.orders.databeans.CustomerCreditCard;
import com.ht.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * {@link AddCreditCardDetailsActivity} is used to add the new Credit Card Details for Customer 
 * 
 *
 */
public class AddCreditCardDetailsActivity extends SherlockActivity implements OnClickListener, OnDateSetListener, OnEditorActionListener {
	/**
	 * Form fields filled in onCreate; submit reads them, and setErrorMessage marks them on the UI
	 * thread.
	 */
	EditText editTextCardName = null;
	EditText editTextCardNumber = null;
	EditText editTextCardCvv = null;
	EditText editTextExpiryDate = null;
	EditText editTextZip = null;
	TextView textViewAddCCOFNote = null;
	
	RadioGroup radioGroupCreditCards = null;
	/**
	 * Code sent to the server as ccType; onRadioButtonClicked always changes it together with
	 * creditCardType, so the two stay in step with the checked button (Visa by default, matching
	 * onCreate).
	 */
	String cardType = "3";
	DatePickerDialog datePicker = null;
	private LinearLayout parent = null;
	private CustomerCreditCard creditCard = null;
	/**
	 * Expiry in MMYY form with no slash, written only by onDateSet and sent by submit; it stays
	 * empty until the picker has been used once.
	 */
	String expiryDate ="";
	/**
	 * Must match a CardType constant name, because submit compares it with
	 * CardType.detect(number).name().
	 */
	String creditCardType = "VISA";
	/**
	 * Limits the invalid-expiry alert in onDateSet to one per picker opening; the expiry field's
	 * focus listener sets it back to true.
	 */
	boolean showError = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.activity_add_credit_card_details);
        
        // Set Back Button Listener
        Button buttonBack =(Button) (findViewById(R.id.button_back));
		buttonBack.setOnClickListener(this);
		// Set Submit Button Listener
		Button buttonSubmit = (Button) (findViewById(R.id.button_submit));
		buttonSubmit.setOnClickListener(this);
		
		radioGroupCreditCards = (RadioGroup) (findViewById(R.id.radio_group_card_types));
		radioGroupCreditCards.check(R.id.credit_card_visa);
		
		// Parent Layout
		parent = (LinearLayout) findViewById(R.id.parent_linear_layout);
		// Puts the initial focus on the parent layout, because the expiry field opens the picker
		// whenever it gains focus.
		requestParentFocus();
		
		editTextCardName = (EditText) findViewById(R.id.edit_text_name);
		editTextCardNumber =  (EditText) findViewById(R.id.edit_text_number);
		editTextCardCvv = (EditText) findViewById(R.id.edit_text_cvv);
		editTextZip = (EditText) findViewById(R.id.edit_text_zip);
		editTextZip.setOnEditorActionListener(this);
		
		editTextExpiryDate = (EditText) findViewById(R.id.edit_text_expiry);
		// TYPE_NULL keeps the soft keyboard away; the expiry can only be set through the
		// picker.
		editTextExpiryDate.setInputType(InputType.TYPE_NULL);
		
		// The picker opens only when focus arrives, so tapping the field again while it is focused
		// does nothing; setDate moves focus to the CVV field, which lets a later tap reopen it.
		editTextExpiryDate.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
			    if(hasFocus) {
			    	try {
			    		showError = true;
						showDatePickerDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			}
		});
		textViewAddCCOFNote = (TextView) findViewById(R.id.add_credit_card_notes);
		
	}
	
	@Override
	public void onResume(){
		// The same flag later makes moveToPaymentOption open MakePaymentActivity instead of going
		// back.
		if(AppManager.showNote){
			textViewAddCCOFNote.setVisibility(View.VISIBLE);
		}else{
			textViewAddCCOFNote.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 getSupportMenuInflater().inflate(R.menu.add_credit_card_customer_details, menu);
		 return true;
	}
	
	 /**
     * Method is used to handle the credit card type radio button clicks.
     * 
     * @param view the clicked RadioButton
     * @return void
     */
	public void onRadioButtonClicked(View view) {
        // Is the view now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Each case unchecks the other three buttons by hand. The type fields change only when the
        // clicked button ends up checked.
        RadioButton radioButtonAmericanExpress = (RadioButton) findViewById(R.id.credit_card_american_express);
		RadioButton radioButtonVisa = (RadioButton) findViewById(R.id.credit_card_visa);
		RadioButton radioButtonMaster = (RadioButton) findViewById(R.id.credit_card_master);
		RadioButton radioButtonDiscover = (RadioButton) findViewById(R.id.credit_card_discover); 
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.credit_card_visa:
                if (checked){
                	radioButtonAmericanExpress.setChecked(false);
                	radioButtonDiscover.setChecked(false);
                	radioButtonMaster.setChecked(false);
                	cardType="3";
                	creditCardType = "VISA";
                }
                    break;
            case R.id.credit_card_master:
                if (checked){
                	radioButtonAmericanExpress.setChecked(false);
                	radioButtonVisa.setChecked(false);
                	radioButtonDiscover.setChecked(false);
                	cardType="2";
                	creditCardType = "MASTERCARD";
                }                	
                    break;
            case R.id.credit_card_discover:
                if (checked){
                	radioButtonAmericanExpress.setChecked(false);
                	radioButtonVisa.setChecked(false);
                	radioButtonMaster.setChecked(false);
                	cardType="1";
                	creditCardType = "DISCOVER";
                }                	
                    break;
            case R.id.credit_card_american_express:
                if (checked){
                	radioButtonDiscover.setChecked(false);
                	radioButtonVisa.setChecked(false);
                	radioButtonMaster.setChecked(false);
                	cardType="4";
                	creditCardType = "AMERICAN_EXPRESS";
                }
                    break;
        }
    }
	
	/**
     * Method is used to move to previous screen
     * 
     * @param no parameters
     * @return void
     */
	public void backView() 
    {
		// Clears the flag so that a later visit hides the note and does not open the payment
		// screen.
		AppManager.showNote=false;
		super.onBackPressed();
    }	
	
	/**
     * Method is used to submit the Credit Card Details
     * 
     * @param no parameters
     * @return void
     */
	public void submit()
	{	
		// Every field is checked even after an error, so all errors show at once. Only the first
		// failing field gets focus, because later calls pass !hasError; with an empty name and a
		// bad number, both fields show errors but the name field takes focus.
		boolean hasError = false;		
		if (editTextCardName != null && 
			editTextCardNumber != null && 
			editTextCardCvv != null && 
			editTextExpiryDate != null) 
		{
			String name = editTextCardName.getText().toString();
			String number = editTextCardNumber.getText().toString();
			String expiry = editTextExpiryDate.getText().toString();
			String cvv = editTextCardCvv.getText().toString();
			String zip = editTextZip.getText().toString().trim();
			
			if("".equals(name.trim())){
				setErrorMessage(editTextCardName, "Invalid Name!", true);
				hasError = true;
			}else{
				setErrorMessage(editTextCardName,null, false);
			}
		   
		    // Detection result is used only when the number passes the Luhn check in isValid; a
		    // valid number of another brand than the selected button is rejected.
		    CardType ccType = CardType.detect(number);
	        if("".equals(number.trim()) || (!isValid(number))){
	        	setErrorMessage(editTextCardNumber,"Invalid Credit Card Number",(!hasError));
		        hasError = true;
	        }else{
	        	if (!(ccType.name().equals(creditCardType))) {
	                setErrorMessage(editTextCardNumber,"Credit Card Type Selected is Not Valid", (!hasError));
	                hasError = true;
	            } else {
	            	setErrorMessage(editTextCardNumber,null, false);
	            }
	        }
	        
	        // Expiry is checked on the visible MM/YY text, and the alert appears only when no
	        // earlier field failed, so the user never gets both a field error and a dialog at
	        // once.
	        if((expiry == null || "".equals(expiry.trim()) || !isExpiryValid(expiry)) && !hasError){
	        	UIHelper.showAlert(this, "ERROR", "Invalid Expiry Date");
		        hasError = true;
	        }
	        
	        if("".equals(cvv.trim())){
	        	setErrorMessage(editTextCardCvv,"Invalid CVV",(!hasError));
		        hasError = true;
	        }else{
	        	setErrorMessage(editTextCardCvv,null, false);
	        }
	        
	        if("".equals(zip.trim())){
	        	setErrorMessage(editTextZip,"Invalid Zip",(!hasError?true:false));
	        	hasError = true;
	        }else {
	        	setErrorMessage(editTextZip,null, false);
	        }
	        
	        if(!hasError) {			     
				// The card is built from the raw field text, except for expiry, which is the MMYY
				// value from onDateSet.
				creditCard = new CustomerCreditCard();				
				creditCard.setCardName(name);
				creditCard.setCardNumber(number);
				creditCard.setCardExpiry(expiryDate);
				creditCard.setCardCVV(cvv);
				creditCard.setCardType(cardType);
				creditCard.setCardZip(zip);				
				addCustomerCreditCard();
				
			}			
		}
	}
	
	/**
     * Method is used to Add Customer Credit Card Details
     * 
     * @param no parameters
     * @return void
     */
	private void addCustomerCreditCard() {
		
		// Stays on screen until the server reply reaches the callback below, which dismisses it on
		// every path that does not throw.
		final ProgressDialog pDialog =ProgressDialog.show(this, null, "Processing Request ...");
		
		// Query string starts with "&" and holds each value trimmed and UTF-8 encoded, including
		// the customer id from AppManager.customerInfo and the app user.
		StringBuilder sb = new StringBuilder();		
		
		try {			
			sb.append("&ccType="+URLEncoder.encode(creditCard.getCardType().trim(),"UTF-8"));
			sb.append("&nameOnCC="+URLEncoder.encode(creditCard.getCardName().trim(),"UTF-8"));			
			sb.append("&customerId="+URLEncoder.encode(AppManager.customerInfo.getCustomerId().trim(),"UTF-8"));			
			sb.append("&ccNumber="+URLEncoder.encode(creditCard.getCardNumber().trim(),"UTF-8"));
	        sb.append("&ccExpiry="+URLEncoder.encode(creditCard.getCardExpiry().trim(),"UTF-8"));		
	        sb.append("&cvv="+URLEncoder.encode(creditCard.getCardCVV().trim(),"UTF-8"));
	        sb.append("&zip="+URLEncoder.encode(creditCard.getCardZip().trim(),"UTF-8"));            
	        sb.append("&u="+ URLEncoder.encode(AppManager.APP_USER, "UTF-8"));
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}	
		 
		MessageManager.insertCreditCardInfo(sb.toString(), AppManager.FLEET_ID, new Callback() {
			 
			@Override
			public void onMessage(String message){				
				
				try {					
			    	// "$" is escaped because split takes a regular expression, where a bare "$"
			    	// would match only the end of input.
			    	String[] separatedMessage = message.split("\\$");			    	
			    	if(separatedMessage.length > 1) {
				    		// Success is field 1 equal to "1", or field 0 not "0" and field 1 not
				    		// an error marker. For example, "0$ERROR: Invalid CVV Code" fails, and
				    		// the branch below attaches "Invalid CVV Code" to the CVV field.
				    		if ( separatedMessage[1].equals("1") || 
				    				(separatedMessage[1]!=null && 
			    				 (!separatedMessage[0].equals("0") && !separatedMessage[1].startsWith("ERROR:") && !separatedMessage[1].startsWith("ERROR-") && !separatedMessage[1].equals("CONNECTION ERROR")))) {
				    			displayMessage("Credit Card Added to your profile");
					    		creditCard = new CustomerCreditCard();
					    		
					    		AppManager.customerInfo.setHaveCCOFRegistered(true);
					    		// Reload runs asynchronously; its callback rebuilds the shared
					    		// lists and then calls moveToPaymentOption.
					    		loadCustomerCreditCardDetails();
					    		   
					    	}else if(separatedMessage[1]!=null && ( separatedMessage[0].equals("0") || separatedMessage[1].startsWith("ERROR:")||
							    separatedMessage[1].startsWith("ERROR-") || (separatedMessage[1].equals("CONNECTION ERROR")))) { 						    		
					    		
							    if(pDialog!=null && pDialog.isShowing()){
									pDialog.dismiss();								 
								}  
							    // The shown text is whatever follows the first colon in field 1, or
							    // all of it when it has no colon. A CVV rejection is attached to the
							    // CVV field, and anything else becomes an alert.
							    String errorMessage = separatedMessage[1].substring(separatedMessage[1].indexOf(':') + 1).trim();							    
							    if("Invalid CVV Code".equalsIgnoreCase(errorMessage)){								    
							    	setErrorMessage(editTextCardCvv,errorMessage, true);	
							    }else{							    	
							    	UIHelper.showAlert(AddCreditCardDetailsActivity.this, "Error",errorMessage);							    	
							    }							   							   
					    } 
			    		
			    	} else {
			    		// A reply without "$", such as "CONNECTION ERROR", is a failure too.
			    		UIHelper.showAlert(AddCreditCardDetailsActivity.this, "Error", message);
			    	}
			    	// Dismisses the dialog after success and no-"$" replies; on the error branch
			    	// it is already gone.
			    	if(pDialog!=null && pDialog.isShowing()) {
			    		pDialog.dismiss();							 
					 }						 
				}
				catch(Exception e) {
					
				}				
			}
		});		
	}
	
	/**
     * Method is used to move to next screen
     * 
     * @param no parameters
     * @return void
     */
	private void moveToPaymentOption(){		
		// The flag is cleared before leaving so that the note is not shown again.
		if(AppManager.showNote) {
			AppManager.showNote=false;
			UIHelper.startActivity(this, MakePaymentActivity.class);
		} else {
			backView();
		}		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
			case R.id.button_back :
				backView();			
			 break;

			case R.id.button_submit :			
				submit();
				break;		
		}		
	}
	
	/**
	 * A new dialog is built on every call, starting at today's date. The reflection below looks up
	 * the private fields named "mDatePicker" and "mDaySpinner". If either is missing or access
	 * fails, the exception is swallowed and the full picker with days is shown; onDateSet ignores
	 * the day either way.
	 */
	public void showDatePickerDialog() throws ParseException {

		// Use the current date as the default date in the picker
		final Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog
		datePicker = new DatePickerDialog(this, this, year, month, day);		
		
		// Hide the day spinner via reflection so only month and year can be chosen
		try {
			Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();
			for (Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicke = (DatePicker) datePickerDialogField.get(datePicker);
					Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields) {
						if ("mDaySpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = new Object();
							dayPicker = datePickerField.get(datePicke);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}

			}
		} catch (Exception ex) {
		}
		
		datePicker.show();
	}

	/**
     * Method is implement the Interface for DatePickerDialog.OnDateSetListener
     * when date set the formatting and sets the date
     * 
     * @param Param1 - DatePicker (View)
     * @param Param2 - Selected Year
     * @param Param3 - Selected Month
     * @param Param4 - Selected Day
     * @return void
     */
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Do something with the date chosen by the user
		int month =monthOfYear+1;
		String yearStr = ""+year;
		 
		// monthOfYear is zero-based, so 1 is added and months below 10 get a leading zero.
		// monthOfYear 2 with a year ending in 31 gives "03/31" for display and "0331" for
		// expiryDate.
		String date =  (month<10 ?  ("0"+ month) : month) +"/"+ yearStr.substring(yearStr.length() - 2);
		expiryDate = (month<10 ?  ("0"+ month) : month) + yearStr.substring(yearStr.length() - 2);
		setDate(date);
		
		// A past month still fills both fields; only the alert warns, and submit rejects the value
		// again later.
		if(!isExpiryValid(date)){
			if(showError){
				UIHelper.showAlert(this, "ERROR", "Invalid Expiry Date");
				showError = false;
			}
		}
	}
	
	/**
     * Method is sets given date into UI in Run Thread
     * 
     * 
     */
	private void setDate(final String dateTime) {		
		this.runOnUiThread(new Runnable() {			
		        public void run() {
		        	
		        	editTextExpiryDate.setText(dateTime);
		        	// Moving focus to CVV takes it off the expiry field, so that field can gain
		        	// focus and open the picker again.
		        	editTextCardCvv.requestFocus();
		        }
		});
	}

    private void requestParentFocus() {		
		this.runOnUiThread(new Runnable() {			
            public void run() {            	
            	parent.requestFocus();
            }
		});
	}
	
	
    /**
     * Method is used to get the Customer Credit Card Details 
     * 
     */
	private void loadCustomerCreditCardDetails(){
		// The shared list and default card are reset before the request, so a failed reply leaves
		// them empty instead of stale.
		final String customerId=AppManager.customerInfo.getCustomerId();
		AppManager.customerCreditsList.clear();
		
		creditCard =  new CustomerCreditCard();
		AppManager.defaultCreditCard = new CustomerCreditCard();
		MessageManager.getCustomerCreditCardDetails(customerId, AppManager.FLEET_ID, new Callback(){
			
			@Override
			public void onMessage(String message) {
				if(!(message==null || message.startsWith("ERROR-") || "".equals(message.trim()))) {
					
					// Cards are separated by "&&" and fields by "|". A card is kept only with more
					// than 15 fields (indices 0 to 15 are read), and field 17 is read only when
					// present. A card whose field 17 is "1" replaces the default card; every other
					// kept card is added to customerCreditsList.
					String[]  customerCreditCards = message.split("&&");
					
					for (String creditCard : customerCreditCards) {	
						String[] customerCreditCardDetail = creditCard.trim().split("\\|");
							if (customerCreditCardDetail.length > 0) {
								if(customerCreditCardDetail.length > 15){
									CustomerCreditCard customerCreditCard = new CustomerCreditCard();
									customerCreditCard.setCardId(customerCreditCardDetail[14].trim());
									customerCreditCard.setCardBillingId(customerCreditCardDetail[15].trim());
								    
									customerCreditCard.setCardType(customerCreditCardDetail[0].trim());
									customerCreditCard.setCardName(customerCreditCardDetail[1].trim());
									customerCreditCard.setCardNumber(customerCreditCardDetail[2].trim());
									customerCreditCard.setCardExpiry(customerCreditCardDetail[3].trim());
									
									customerCreditCard.setCardCVV(customerCreditCardDetail[4].trim());
									customerCreditCard.setCardFirstName(customerCreditCardDetail[5].trim());
									customerCreditCard.setCardLastName(customerCreditCardDetail[6].trim());
									customerCreditCard.setCardEmail(customerCreditCardDetail[7].trim());
									String isOut = customerCreditCardDetail[13].trim();
									
									// Field 13 decides the address: "F" copies fields 8 to 12, "T"
									// blanks them, and any other value leaves them unset.
									if (isOut.equals("F")) {
										customerCreditCard.setIsOutSideUS(true);
										customerCreditCard.setCardState(customerCreditCardDetail[8].trim());
										customerCreditCard.setCardCity(customerCreditCardDetail[9].trim());
										customerCreditCard.setCardAddress(customerCreditCardDetail[10].trim());
										customerCreditCard.setCardAddress2(customerCreditCardDetail[11].trim());
										customerCreditCard.setCardZip(customerCreditCardDetail[12].trim());
		
									} else if (isOut.equals("T")) {
										customerCreditCard.setIsOutSideUS(false);
										customerCreditCard.setCardState("");
										customerCreditCard.setCardCity("");
										customerCreditCard.setCardAddress("");
										customerCreditCard.setCardAddress2("");
										customerCreditCard.setCardZip("");
									}
								   
								    if(customerCreditCardDetail.length > 17){
									    customerCreditCard.setDefaultCard(customerCreditCardDetail[17]); 										
								    }								    
								   
									if ("1".equals(customerCreditCard.getDefaultCard())) {
										AppManager.defaultCreditCard = customerCreditCard;							
									} else {
										AppManager.customerCreditsList.add(customerCreditCard);
									}
									
									AppManager.customerInfo.setHaveCCOFRegistered(true);
								}
						  }	
					  }					  
						 
					}					
					// Runs whatever the reply held, including empty and "ERROR-" replies, so
					// navigation always follows a successful add.
					moveToPaymentOption();
			}			
		});		
	}
	
	/**
	 * Checks if is expiry valid.
	 *
	 * @param expiry the expiry
	 * @return true, if is expiry valid
	 */
	private boolean isExpiryValid(String expiry){

		// Expects "MM/YY"; anything else, including text that is not a number, returns false
		// through the length check or the catch. A month is valid when its year is later than the
		// current two-digit year, or when the years match and it is not before the current month.
		// In month 3 of a year ending in 25, "02/25" fails, while "03/25" and "01/26" pass.
		boolean valid = true;
		try{
		String [] expiryDate = expiry.split("/");

		if(expiryDate.length !=2) return false;

		int month =  Integer.parseInt(expiryDate[0]);
		int year =  Integer.parseInt(expiryDate[1]);
		
		int currYear = getCurr2DigitYear();
		int currMonth = getCurr2DigitMonth();
		 
		if(month< 0 || month > 12) valid = false;
		else if(currYear > year) valid = false;
		else if(currYear < year) valid = true;
		else if(currYear ==year){
			if(currMonth > month) valid = false;
		    else valid = true;
		}
		else valid = false;
		
		}catch (Exception e) {
			valid = false;
		}
		return valid;
		
	}
/**
 * Gets the curr2 digit year.
 *
 * @return the curr2 digit year
 */
private int getCurr2DigitYear(){

	Calendar cal = Calendar.getInstance();
	
	int year =cal.get(Calendar.YEAR);
	// Drops the first two characters of the year's decimal text, so a four-digit year ending in 31
	// gives 31.
	return Integer.parseInt((year+"").substring(2));
}
private int getCurr2DigitMonth(){

	Calendar cal = Calendar.getInstance();
	// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the same range onDateSet writes.
	return cal.get(Calendar.MONTH)+1;
}
  /**
   * Luhn checksum: walking from the rightmost digit, every second digit is doubled, and a doubled
   * value over 9 becomes n % 10 + 1 (7 gives 14, then 5). The number is valid when the sum is
   * divisible by 10. An empty string sums to 0 and passes, which is why submit checks for empty
   * first. A non-digit character makes Integer.parseInt throw NumberFormatException, which this
   * method does not catch.
   */
  public boolean isValid(String cardNumber) {
    boolean valid = true;
    int sum = 0;
    boolean alternate = false;
    for (int i = cardNumber.length() - 1; i >= 0; i--) {
      int n = Integer.parseInt(cardNumber.substring(i, i + 1));
      if (alternate) {
        n *= 2;
        if (n > 9) {
          n = (n % 10) + 1;
        }
      }
      sum += n;
      
       alternate = alternate ? false : true;
    }
    if (sum % 10 != 0) {
      valid = false;
    }
    return valid;
  }
  
  /**
   * Method is to displayMessage 
   * 
   * @param String message
   * @return void
   */
	private void displayMessage(final String message){
		// Posting through runOnUiThread lets the server callbacks call this whatever thread they
		// run on; any exception is swallowed, so a failed toast is silent.
		try {
			runOnUiThread(new Runnable() {
			   public void run() {
				   	LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
					UIHelper.displayToast(message,AddCreditCardDetailsActivity.this,layout);				
			   }
		   });
		} catch(Exception e) { }	 
 	}
	
	/**
	 * Method is to set ErrorMessage to editText
	 * 
     * @param editText EditText
     * @param eMsg error message
     * @param requestFocus requestfocus true or false
	 * @return void
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		// Every error update goes through the UI thread for the same reason; a null message with
		// requestFocus false clears an earlier error.
		try {
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {					
					UIHelper.setErrorMessage(editText, eMsg, requestFocus);					
				}
			});
		} catch(Exception ex) { }
	}

@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	boolean handled = false;
	// Only the Done action submits. The method returns false in every case, so the action is
	// reported as not handled and the default editor behaviour still runs.
	if(actionId == EditorInfo.IME_ACTION_DONE) {
		submit();
	}
	return handled;
}	

}
