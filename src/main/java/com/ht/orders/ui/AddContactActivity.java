/*
 * Lets the user add a phone or email contact to the customer profile, or edit one when
 * AppManager.editCustomerContact holds a contact. onResume picks the mode: for an edit it clicks
 * the radio button matching the stored type so onClick sets type and the keyboard, then fills the
 * text and relabels the button. On submit, addContact validates the text against the chosen type
 * and sends an add or update through MessageManager. On success it reloads
 * AppManager.customerContacts, and a background thread then brings CustomerProfileActivity to the
 * front; view changes from callbacks are posted with runOnUiThread.
 */
package com.ht.orders.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.CustomerContact;
import com.ht.orders.ui.helper.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddContactActivity extends SherlockActivity implements View.OnClickListener {
	private final String TAG = AddContactActivity.class.getSimpleName();
	
	/**
	 * Set by the reload callback and polled by the waiting thread in refreshCustomerContacts;
	 * volatile so that thread sees the write. Cleared on each resume so a true left by an earlier
	 * save cannot end a new wait at once.
	 */
	volatile boolean customerContactsLoaded = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		editTextContact = (EditText) findViewById(R.id.edit_text_contact);
		findViewById(R.id.button_back).setOnClickListener(this);
		buttonAddContact = (Button)findViewById(R.id.button_add);
		buttonAddContact.setOnClickListener(this);
		radioButtonHome = (RadioButton)findViewById(R.id.radio_button_home);
		radioButtonHome.setOnClickListener(this);
		radioButtonCell = (RadioButton)findViewById(R.id.radio_button_cell);
		radioButtonCell.setOnClickListener(this);
		radioButtonBusiness = (RadioButton)findViewById(R.id.radio_button_business);
		radioButtonBusiness.setOnClickListener(this);
		radioButtonEmail = (RadioButton)findViewById(R.id.radio_button_email);
		radioButtonEmail.setOnClickListener(this);
		resetForm();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		customerContactsLoaded = false;
		if(AppManager.editCustomerContact != null){
			updateContactType();
		}else{
			editTextContact.setText("");
			buttonAddContact.setText(getString(R.string.button_add_contact));
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean selected = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			selected = true;
			break;

		default:
			selected = super.onOptionsItemSelected(item);
			break;
		}
		return selected;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.add_contact, menu);

		return true;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			showCustomerProfile();
			break;
		case R.id.radio_button_home:
			// Codes sent as the contact type: home 1, cell 3, business 5, email 8;
			// updateContactType maps them back to buttons.
			type = "1";
			updateInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case R.id.radio_button_cell:
			type = "3";
			updateInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case R.id.radio_button_business:
			type = "5";
			updateInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case R.id.radio_button_email:
			type = "8";
			updateInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case R.id.button_add:
			addContact();
			break;
		default:
			break;
		}
		
		// In edit mode every click, back and add included, copies the current type onto the
		// contact being edited; showCustomerProfile nulls that contact first, so the back click
		// skips this.
		if (AppManager.editCustomerContact != null) {
			AppManager.editCustomerContact.setContactTypeId(type);
		}
	}
	
	private void updateContactType() {
		try{
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						String contactType = AppManager.editCustomerContact.getContactTypeId();
						// A null or non-numeric type throws here and the catch leaves the form
						// untouched; an unknown number selects no button but still fills the text.
						int cType = Integer.parseInt(contactType);
						switch (cType) {
						case 1:
							// performClick runs onClick, which sets type and the keyboard and
							// writes the same type back to the edited contact.
							radioButtonHome.performClick();
							break;
						case 3:
							radioButtonCell.performClick();
							break;
						case 5:
							radioButtonBusiness.performClick();
							break;
						case 8:
							radioButtonEmail.performClick();
							break;

						default:
							break;
						}
						editTextContact.setText(AppManager.editCustomerContact.getData());
						buttonAddContact.setText(getString(R.string.button_update));
					}catch(Exception ex){
						// --- do nothing
					}
				}
			});
		}catch(Exception ex){
			// --- do nothing
		}
	}

	private void showCustomerProfile(){
		// Dropping the edited contact before leaving makes the next visit open in add mode.
		AppManager.editCustomerContact = null;
		resetForm();
		super.onBackPressed();
	}

	/**
	 * View references bound in onCreate. type holds the code of the last radio button clicked and
	 * stays "" until one is, in which case addContact checks the text as a phone number.
	 */
	EditText editTextContact = null;
	Button buttonAddContact = null;
	RadioButton radioButtonHome = null;
	RadioButton radioButtonCell = null;
	RadioButton radioButtonBusiness = null;
	RadioButton radioButtonEmail = null;
	String type = "";
	/**
	 * Type 8 must pass isEmailValid and any other type must pass AppManager.validatePhoneNumber;
	 * empty text or a failed check shows an error on the field and sends nothing.
	 */
	private void addContact(){
		String contactData = editTextContact.getText().toString().trim();
		if(editTextContact != null && !"".equals(contactData)){
			boolean isValid = true;
			if("8".equals(type)){
				isValid = isEmailValid(contactData);
				if(!isValid){
					String eMsg = this.getString(R.string.err_invalid_email);
					setErrorMessage(editTextContact, eMsg, false);
					return;
				}
			}else{
				isValid = AppManager.validatePhoneNumber(contactData); 
				if(!isValid){
					String eMsg = this.getString(R.string.err_invalid_phone_number);
					setErrorMessage(editTextContact, eMsg, false);
					return;
				}
			}
		}else{
			String eMsg = this.getString(R.string.err_invalid_contact);
			setErrorMessage(editTextContact, eMsg, false);
			return;
		}
		
		// Both branches show a progress dialog; error replies dismiss it, while success hands it
		// to refreshCustomerContacts to dismiss after the reload.
		if(AppManager.editCustomerContact != null){ // update contact case
			final ProgressDialog pDialog = ProgressDialog.show(AddContactActivity.this, null, "Updating contact to profile...");
			MessageManager.updateContact(AppManager.customerInfo.getCustomerId(), 
					contactData, type, AppManager.editCustomerContact.getContactId(), AppManager.FLEET_ID, new Callback() {
						@Override
						public void onMessage(final String message) {
							// Replies are matched by prefix, specific errors first, since "ERROR -
							// Update Failed" also starts with "ERROR -" and would otherwise get
							// only the generic toast; any other reply counts as success.
							if (message.startsWith("ERROR - Update Failed")) {
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								showAlert("Error",message);
							} else if (message.startsWith("ERROR: Invalid Command")){
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								showAlert("Error","Update Contact service is down, please try later.");
							} else if (message.startsWith("ERROR-") || message.startsWith("ERROR -")) {
								displayMessage("Failed to update contact.");
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							} else {
								displayMessage("Contact: "+ contactData +" has been Updated Successfully.");
								// Cleared before the reload so neither the profile nor a later
								// visit here treats this contact as still being edited.
								AppManager.editCustomerContact = null;
								refreshCustomerContacts(pDialog);
							}
						}
					});
		}else{ // add contact case
			final ProgressDialog pDialog = ProgressDialog.show(AddContactActivity.this, null, "Adding contact to profile...");
			MessageManager.addContact(AppManager.customerInfo.getCustomerId(), contactData, type, AppManager.FLEET_ID, new Callback() {
				@Override
				public void onMessage(final String message) {
					// Checked before the generic prefixes because it also starts with "ERROR -";
					// this case gets an alert with the server's text instead of a toast.
					if (message.startsWith("ERROR - Contact Exists")) {
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						showAlert("Error",message);
					}else if (message.startsWith("ERROR-") || message.startsWith("ERROR -")) {
						displayMessage("Failed to add contact.");
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
					} else {
						displayMessage("Contact: "+ contactData +" added to your profile.");
						refreshCustomerContacts(pDialog);
					}
				}
			});
		}
		
	}
	
	/**
	 * checks is given input is VALID or not.
	 * 
	 * @param email
	 *            input to validate
	 * @return true if valid input else false
	 */
	public boolean isEmailValid(String email) {
		boolean isValid = false;

		if (email != null && !"".equals(email)) {

			String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
			CharSequence inputStr = email;

			Pattern pattern = Pattern.compile(expression,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				isValid = true;
			}
		}
		return isValid;
	}
	
	/**
	 * Reloads AppManager.customerContacts, then returns to CustomerProfileActivity. The progress
	 * dialog is dismissed once the reload answers, whether or not it succeeds.
	 */
	private void refreshCustomerContacts(final ProgressDialog pDialog) {
		String customerId = AppManager.customerInfo.getCustomerId();
		MessageManager.getCustomerContacts(customerId, AppManager.FLEET_ID, new Callback() {
			public void onMessage(String message) {
				if (!message.startsWith("ERROR-") && !message.equals("CONNECTION ERROR")) {
					if (!"".equals(message.trim())) {
						String[] customerContacts = message.split("\\|");
						if (customerContacts.length > 0) {
							// The list is cleared only after a non-empty reply, so an error or
							// empty reply keeps the old contacts.
							AppManager.customerContacts.clear();
							for (int i = 0; i < customerContacts.length; i++) {
								String[] contactDetails = customerContacts[i].split("-");
								if (contactDetails.length > 2) {
									CustomerContact contact = new CustomerContact();
									contact.setContactId(contactDetails[0].trim());
									contact.setContactTypeId(contactDetails[1].trim());
									contact.setData(contactDetails[2].trim());
									if (contactDetails.length > 3) {
										contact.setShortName(contactDetails[3].trim());
									}

									AppManager.customerContacts.add(contact);
								}
							}
						}else{
							// ---- do nothing
						}
					}
				}else{
					Log.w(TAG, "failed to refresh customer contacts, error: " + message);
				}
				// Set after any reply, even an error or an empty one, so the waiting thread below
				// always returns to the profile, which reloads the contacts itself.
				customerContactsLoaded = true;
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
		
		// waits until the contacts are reloaded, then returns to the profile
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls once a second, so the return can trail the reply by up to a second.
				while(!customerContactsLoaded){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				UIHelper.startActivityBringToFront(AddContactActivity.this, CustomerProfileActivity.class);
			}
		});
		t.start();
	}
	
	private void showAlert(String title, String message){
		UIHelper.showAlert(AddContactActivity.this, title, message);
	}
	
	
	private void resetForm() {
		setErrorMessage(editTextContact, null, false);
	}
	
	private void updateInputType(final int inputType){
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						editTextContact.setInputType(inputType);
					}catch (Exception ex) {
						// --- do nothing
					}
				}
			});
		} catch (Exception ex) {
			// --- do nothing
		}
	}
	
	/**
	 * Posted with runOnUiThread because it is called from MessageManager callbacks as well as from
	 * UI code.
	 */
	private void displayMessage(final String message){
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					View layout = getLayoutInflater().inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout_root));
					UIHelper.displayToast(message, AddContactActivity.this, layout);
				}
			});
		} catch (Exception ex) {
			// --- do nothing
		}
	}
	
	/**
	 * Runs UIHelper.setErrorMessage on the UI thread; resetForm calls it with a null message.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				}
			});
		}catch (Exception e) {
			// -- do nothing
		}
	}
}
