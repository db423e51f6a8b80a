/*
 * Collects a corporate account number and, for the eTicket option, a voucher number. It saves both
 * into the shared AppManager.order and asks MessageManager to validate the account with the chosen
 * voucher type and AppManager.FLEET_ID. On a positive reply it stores the returned account id and
 * brings OrderSummaryActivity to the front. Radio buttons switch the voucher type and show or hide
 * the voucher field. Keyboard Done or Next actions can start validation instead of the Next
 * button.
 */
package com.ht.orders.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.ui.helper.UIHelper;

public class ValidateCorporateAccountActivity extends SherlockFragmentActivity implements OnClickListener, OnEditorActionListener {

	EditText editTextAccountNumber = null;
	EditText editTextETickerVoucher = null;
	/**
	 * Sent with the validation request; the radio buttons set it to "eTicket" or "dVoucher".
	 */
	String voucherType = "eTicket";
	final ForegroundColorSpan whiteTextSpan = new ForegroundColorSpan(Color.WHITE);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_corporate_account);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		editTextAccountNumber = (EditText) findViewById(R.id.edit_text_account_num);
		editTextETickerVoucher = (EditText) findViewById(R.id.edit_text_eticket_voucher);
		editTextAccountNumber.setOnEditorActionListener(this);
		editTextETickerVoucher.setOnEditorActionListener(this);

		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		Button buttonNext = (Button) findViewById(R.id.button_next);
		buttonNext.setOnClickListener(this);

		RadioButton radioButtonEticket = (RadioButton) findViewById(R.id.radio_eticket);
		radioButtonEticket.setOnClickListener(this);
		RadioButton radioButtonDriverVoucher = (RadioButton) findViewById(R.id.radio_driver_voucher);
		radioButtonDriverVoucher.setOnClickListener(this);		

	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Refills both fields from the shared order, so values saved by validateAccount reappear
		// when this activity returns to the front.
		editTextAccountNumber.setText(AppManager.order.getCorporateAccountNumber());
		editTextETickerVoucher.setText(AppManager.order.getVoucherNumber());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.validate_corporate_account, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.

			NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	private void back() {
		super.onBackPressed();
	}

	private void validateAccount() {
		final String accountNumber = editTextAccountNumber.getText().toString();
		final String voucherNumber = editTextETickerVoucher.getText().toString();

		// Checks stop at the first empty field, account number first. The voucher is required only
		// while its field is visible, so a driver voucher can go through with an empty voucher
		// number.
		if ("".equals(accountNumber)) {
			String eMsg = getString(R.string.err_empty_account_number);
			setErrorMessage(editTextAccountNumber, eMsg, false);
			return;
		}

		if ( "".equals(voucherNumber) && editTextETickerVoucher.getVisibility() == View.VISIBLE ) {
			String eMsg = getString(R.string.err_empty_voucher_number);
			setErrorMessage(editTextETickerVoucher, eMsg, false);
			return;
		}

		// Both values are stored before the reply arrives, so they are kept even if validation
		// fails.
		AppManager.order.setCorporateAccountNumber(accountNumber);
		AppManager.order.setVoucherNumber(voucherNumber);

		// The dialog is dismissed in the callback once any reply arrives.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "Processing...");
		
		MessageManager.validateCorporateAccount(accountNumber, voucherType, AppManager.FLEET_ID,
				new Callback() {

			@Override
			public void onMessage(String message) {
				try {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}

					// A null or blank reply gets a generic retry message. "0" means an invalid
					// account, and a reply starting with "ERROR" is shown as it is.
					if (message != null && !"".equals(message.trim())) {
						if ("0".equals(message)) {
							UIHelper.showAlert(ValidateCorporateAccountActivity.this,
									"Error", Html.fromHtml(
											"<font color=\"red\">Invalid Account Number</font><br>" +
													"Please check with your company to get correct Corporate ID Number.").toString()
													);

						} else if (message.startsWith("ERROR")) {
							UIHelper.showAlert(ValidateCorporateAccountActivity.this,
									"Error", message);
						} else {
							// Any other reply is split on "|" and its first part is taken as the
							// account id. For example, "123|abc" gives id "123", while "123" with
							// no "|" has length 1 and leaves the id as "".
							String[] corpAccountDetail = message.split("\\|");
							String corpAccountId = "";
							if (corpAccountDetail.length > 1) {
								corpAccountId = corpAccountDetail[0];
							}

							// set corporate account id
							AppManager.order.setCorporateAccountId(corpAccountId);

							UIHelper.startActivityBringToFront(ValidateCorporateAccountActivity.this, OrderSummaryActivity.class);
						}
					} else {
						UIHelper.showAlert(ValidateCorporateAccountActivity.this,
								"Error", "Could not validate Account number, please try later.");
					}
				} catch (Exception e) {}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The Back button, the Next button and the two radio buttons all go through this one
		// listener, told apart by view id.
		case R.id.button_back:
			back();
			break;
		case R.id.button_next:
			try{
				validateAccount();
			} catch(Exception ex) {}
			break;
		case R.id.radio_eticket:
			voucherType = "eTicket";
			hideShowVoucherInput();
			break;
		case R.id.radio_driver_voucher:
			voucherType = "dVoucher";
			hideShowVoucherInput();
			break;
		}
	}

	/**
	 * For a driver voucher the voucher field is hidden and the account field's keyboard action
	 * becomes Done, which submits. For an eTicket the field is shown again, its old error is
	 * cleared, and the account field's action goes back to Next.
	 */
	private void hideShowVoucherInput() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if ("dVoucher".equals(voucherType)) {
						editTextETickerVoucher.requestFocus();
						editTextAccountNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
						editTextETickerVoucher.setVisibility(View.GONE);
					} else {
						editTextETickerVoucher.setVisibility(View.VISIBLE);
						editTextETickerVoucher.requestFocus();
						setErrorMessage(editTextETickerVoucher, null, false);
						editTextAccountNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					}
				} catch (Exception ex){}
			}
		});
	}

	/**
	 * Posts to the UI thread, so callers on any thread can set or clear a field error.
	 */
	private void setErrorMessage(final EditText editText,final String eMsg, final boolean requestFocus) {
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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		System.out.println(R.id.edit_text_account_num ==  v.getId());

		System.out.println(R.id.edit_text_eticket_voucher ==  v.getId());

		// Done always validates. Next validates only when the voucher field is hidden, because the
		// account field is then the last input. Returning false lets the framework still run its
		// default handling.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			validateAccount();
		}

		if (EditorInfo.IME_ACTION_NEXT == actionId &&
				editTextETickerVoucher.getVisibility() == View.GONE) {
			validateAccount();
		}

		return false;
	}
}
