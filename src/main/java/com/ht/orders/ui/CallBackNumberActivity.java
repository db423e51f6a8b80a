/*
 * Collects the callback phone number for the current order. The field offers the customer's
 * contact numbers as suggestions and is prefilled each time the screen resumes. On Next, from the
 * button or the keyboard's Done action, the number is checked, stored on the shared
 * AppManager.order, remembered in private preferences, and OrderDetailActivity is brought up.
 * onCreate wires the listeners once, while onResume rebuilds the suggestion list and initial text,
 * so suggestions follow AppManager.customerContacts as it stands when the screen returns. Errors
 * on the field are cleared on resume and on every edit.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.R;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.CustomerContact;
import com.ht.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CallBackNumberActivity extends SherlockActivity implements
		View.OnClickListener {

	/**
	 * Assigned in onCreate; the listeners, onResume and next all read it, so it must be set before
	 * the screen resumes.
	 */
	InstantAutoComplete autoCompleteCallbackNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_back_number);

		Button btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);

		final Button btnNext = (Button) findViewById(R.id.button_next);
		btnNext.setOnClickListener(this);

		autoCompleteCallbackNumber = (InstantAutoComplete) findViewById(R.id.auto_complete_text_view_number);
		autoCompleteCallbackNumber.setThreshold(0);

		autoCompleteCallbackNumber
				.setOnEditorActionListener(new TextView.OnEditorActionListener(){

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Done on the soft keyboard hides the keyboard and runs the same
						// validation as the Next button; returning false leaves the default editor
						// action handling in place.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					                InputMethodManager.HIDE_NOT_ALWAYS);
					        next();
						}
						return false;
					}
					
				});
		// A touch posts showDropDown 100 ms later instead of calling it at once, and returns false
		// so the field still handles the touch normally.
		autoCompleteCallbackNumber.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
				if (autoCompleteCallbackNumber != null) {

					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							// Show the suggestions after a short delay
							autoCompleteCallbackNumber.showDropDown();
						}
					}, 100);
				}

				return false;
			}
		});

		autoCompleteCallbackNumber
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Gaining focus opens the suggestion list with the same delay as a touch;
						// losing focus does nothing.
						if (hasFocus && autoCompleteCallbackNumber != null) {
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									// Show the suggestions after a short delay
									autoCompleteCallbackNumber.showDropDown();
								}
							}, 100);
						}
					}
				});

		autoCompleteCallbackNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit removes a previously shown error, so it goes away as soon as the user
				// starts correcting the number.
				setErrorMessage(autoCompleteCallbackNumber, null, false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The home item brings MainActivity to the front; any other item goes to the default
		// handling.
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any error left from an earlier attempt before the field is refilled.
		setErrorMessage(autoCompleteCallbackNumber, null, false);
		ArrayList<String> contacts = new ArrayList<String>();
		for (CustomerContact contact : AppManager.customerContacts) {
			String contactTypeId = contact.getContactTypeId();

			// Only contacts whose type id is exactly 1, 3 or 5 are suggested. A number listed
			// under several contacts appears once, in first-seen order; for example, A(1), B(2),
			// A(3) gives [A].
			if ("1".equals(contactTypeId) || "3".equals(contactTypeId)
					|| "5".equals(contactTypeId)) {
				if (!contacts.contains(contact.getData())) {
					contacts.add(contact.getData());
				}

			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.view_contacts_layout, contacts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		autoCompleteCallbackNumber.setAdapter(adapter);

		// The initial text is chosen in this order: the last number saved by next, then the
		// order's own callback number if it is non-empty, then the first type 3 contact. For
		// example, with nothing saved, an empty order number and contacts [B(1), C(3)], the field
		// is filled with C.
		String callback = retrieveCustomerRecentCallback();
		if (!"".equals(callback)) {
			autoCompleteCallbackNumber.setText(callback);
		} else {
			if ("".equals(AppManager.order.getCallbackNumber())) {
				autoCompleteCallbackNumber.setText(getCustomerDefaultCallback());
			} else {
				autoCompleteCallbackNumber.setText(AppManager.order
						.getCallbackNumber());
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			moveBack();
			break;
		case R.id.button_next:
			next();
			break;

		default:
			break;
		}
	}

	private void moveBack() {
		// Same effect as the system back key: the superclass back handling runs.
		super.onBackPressed();
	}

	private void next() {
		String callbackNumber = autoCompleteCallbackNumber.getText().toString();
		// An empty field shows an error and takes focus. A non-empty but invalid number shows an
		// error without moving focus. Only a valid number is stored and moves on. Whitespace is
		// not trimmed before these checks.
		if ("".equals(callbackNumber)) {
			final String eMsg = getString(R.string.err_empty_callback_number);
			setErrorMessage(autoCompleteCallbackNumber, eMsg, true);

		} else if (!AppManager.validatePhoneNumber(callbackNumber)) {
			final String eMsg = getString(R.string.err_invalid_phone_number);
			setErrorMessage(autoCompleteCallbackNumber, eMsg, false);
		} else {
			// The order gets the text as typed, while the preference keeps it trimmed; the saved
			// value becomes the first choice on the next onResume.
			AppManager.order.setCallbackNumber(callbackNumber);
			writeCustomerRecentCallback(callbackNumber);
			UIHelper.startActivityBringToFront(this, OrderDetailActivity.class);
		}
	}

	private String getCustomerDefaultCallback() {
		List<CustomerContact> contacts = AppManager.customerContacts;
		String defaultCallback = "";
		// Returns the data of the first contact whose type id, trimmed and compared ignoring case,
		// is 3, or "" when none matches or the list is empty.
		for (int i = 0; i < contacts.size(); i++) {
			CustomerContact contact = contacts.get(i);
			if ("3".equalsIgnoreCase(contact.getContactTypeId().trim())) {
				defaultCallback = contact.getData();
				break;
			}
		}
		return defaultCallback;
	}

	/**
	 * "" means nothing has been saved yet, and onResume treats it that way.
	 */
	private String retrieveCustomerRecentCallback() {
		// Reading and writing use the same preference file name and key, so these two methods must
		// change together.
		SharedPreferences settings = getSharedPreferences(
				"recentcustomercallback", MODE_PRIVATE);
		return settings.getString("callback", "");
	}

	private void writeCustomerRecentCallback(String recentCallback) {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences(
				"recentcustomercallback", MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("callback", recentCallback.trim());
		// Commit the edits!
		editor.commit();
	}
	
	/**
	 * Posts the update through runOnUiThread, which runs it at once when already on the UI thread.
	 * onResume and the text watcher pass a null message with no focus request. Any exception
	 * raised here is caught and dropped.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg,
			final boolean requestFocus) {
		try {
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
