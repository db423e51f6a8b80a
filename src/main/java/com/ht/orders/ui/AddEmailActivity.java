/*
 * Collects one or more comma-separated email addresses for the order and passes them on to the
 * order summary. On resume, the field is filled from the value saved in private preferences if
 * there is one. Failing that, it uses the first customer contact whose type id is "8", but only
 * when Order.ccofEmail is empty; otherwise it uses Order.ccofEmail. Continuing, by the screen's
 * handler or the keyboard's Done action, validates every address, stores the trimmed text in
 * Order.ccofEmail and in the preferences, then brings OrderSummaryActivity to front.
 */
package com.ht.orders.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.CustomerContact;
import com.ht.orders.databeans.Order;
import com.ht.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddEmailActivity extends SherlockActivity implements TextView.OnEditorActionListener{

	EditText editTextemail;
	/**
	 * Holds the last prefill value chosen in onResume; nextView reads the field's text, not this
	 * value.
	 */
	String email = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_email);
		editTextemail = (EditText)findViewById(R.id.editTextemail);
		editTextemail.setOnEditorActionListener(this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// A saved non-empty value wins, so Order.ccofEmail is shown only when nothing non-empty
		// has been saved.
		email = retrieveCCOFEmail();
		if(null != email && !"".equals(email)) {
			editTextemail.setText(email.trim());
		} else if(null == Order.ccofEmail || "".equals(Order.ccofEmail)) {
			List<CustomerContact> customerContacts = AppManager.customerContacts;
			List<String> customerEmails = new ArrayList<String>();
			for(CustomerContact customerContact : customerContacts) {
				// Only contacts whose type id equals the string "8" are collected, and only the
				// first one found is used.
				if("8".equals(customerContact.getContactTypeId())) {
					customerEmails.add(customerContact.getData());
				}
			}
			if(customerEmails.size() > 0) {
				email = customerEmails.get(0);
				editTextemail.setText(email.trim());
			}
		} else {
			editTextemail.setText(Order.ccofEmail);
		}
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
	
	public void backView(View view) {
		super.onBackPressed();
	}
	
	public void nextView(View view) {
		if(!checkEmailValidation()) {
			displayMessage("Please enter valid email add");
		} else {
			// Must be set before writeCCOFEmail, which saves Order.ccofEmail rather than the field
			// text.
			Order.ccofEmail = editTextemail.getText().toString().trim();
			writeCCOFEmail();
			UIHelper.startActivityBringToFront(AddEmailActivity.this, OrderSummaryActivity.class);
		}
	}
	
	/**
	 * Same steps as nextView(View); this form is the one onEditorAction calls.
	 */
	public void nextView() {
		if(!checkEmailValidation()) {
			displayMessage("Please enter valid email add");
		} else {
			Order.ccofEmail = editTextemail.getText().toString().trim();
			writeCCOFEmail();
			UIHelper.startActivityBringToFront(AddEmailActivity.this, OrderSummaryActivity.class);
		}
	}
	
	boolean checkEmailValidation() {
		boolean flag = false;
		String emails = editTextemail.getText().toString().trim();
		if(emails == null || emails.equals("")) {
			flag = true;
		} else {
			String[] email = emails.split("\\s*,\\s*");
			int count = email.length;
			// A text of only commas, such as ",", splits into zero parts and is rejected.
			if (count == 0) {
				return flag;
			} else {
				for (int i = 0; i < count; i++) {
					if (!isEmailValid(email[i])) {
						break;
					}
					if (isEmailValid(email[i]) && (i == (count -1))) {
						flag = true;
					}
				}
			}
		}
		
		return flag;
	}
	
	public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }
	
	/**
	 * Returns null when nothing has been saved under "email" in the "ccofemail" preferences file.
	 */
	private String retrieveCCOFEmail() {
		SharedPreferences settings = getSharedPreferences("ccofemail", MODE_PRIVATE);
		String email = settings.getString("email", null);
		if (settings.getString("email", null) != null) {
			email = settings.getString("email", null);
		}
		return email;
	}

	private void writeCCOFEmail() {
		SharedPreferences settings = getSharedPreferences("ccofemail", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("email", Order.ccofEmail);
		// commit writes synchronously, so the value is stored before nextView starts the next
		// screen.
		editor.commit();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs after nextView.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			nextView();
		}
		return false;
	}
	
	/**
	 * Posts the toast to the UI thread, inflating the custom toast layout with the activity's
	 * toast_layout_root view as parent.
	 */
	private void displayMessage(final String message) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
					UIHelper.displayToast(message, AddEmailActivity.this, layout);
				}
			});
		} catch (Exception e) {
			
		}
	}
	
	

}
