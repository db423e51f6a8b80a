/*
 * Shows the cab, rate text and extras of AppManager.invoice, fills the driver and card spinners in
 * list order, and prefills the fare and tip. pay parses and checks the amounts, then maps the
 * chosen spinner positions back to driver and card ids. It builds a URL-encoded query, sends it
 * with processCreditcardPayment and shows the reply in an alert.
 */
package com.ht.orders.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.AppOrderInvoice;
import com.ht.orders.databeans.CustomerCreditCard;
import com.ht.orders.ui.helper.UIHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pays for a ride with a card on file. MakePaymentActivity fills AppManager.invoice,
 * orderPaymentBean, cabDrivers (driver id | driver name), creditCardList and rateText first.
 */
public class OrderPaymentDetailActivity extends SherlockActivity {

	AppOrderInvoice invoice = null;
	Spinner spinnerDriver = null;
	Spinner spinnerCreditCard = null;
	EditText editTextFare = null;
	EditText editTextTip = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_payment_detail);
		invoice = AppManager.invoice;
		String text = "Cab# " + invoice.getCabNumber();
		if (!"".equals(AppManager.rateText)) {
			text += "\n" + AppManager.rateText;
		}
		if (!"".equals(invoice.getExtras())) {
			text += "\nExtras: $" + invoice.getExtras();
		}
		((TextView) findViewById(R.id.text_view_payment_detail)).setText(text);
		List<String> drivers = new ArrayList<String>();
		for (String driver : AppManager.cabDrivers) {
			// Only the last "|"-separated part is shown: "17|name" gives "name", and an entry with
			// no "|" is shown whole.
			String[] d = driver.split("\\|");
			drivers.add(d[d.length - 1].trim());
		}
		spinnerDriver = (Spinner) findViewById(R.id.spinner_driver);
		spinnerDriver.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, drivers));
		List<String> cards = new ArrayList<String>();
		for (CustomerCreditCard card : AppManager.creditCardList) {
			// Spinner row i is card i of creditCardList; pay relies on this to map the selection
			// back to a card id.
			cards.add(card.getCardName() + " " + card.getCardNumber());
		}
		spinnerCreditCard = (Spinner) findViewById(R.id.spinner_credit_card);
		spinnerCreditCard.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cards));
		editTextFare = (EditText) findViewById(R.id.edit_text_fare);
		editTextFare.setText(invoice.getFare());
		editTextTip = (EditText) findViewById(R.id.edit_text_tip);
		editTextTip.setText(invoice.getTip());
	}

	public void pay(View view) {
		double fare, tip;
		try {
			fare = Double.parseDouble(editTextFare.getText().toString().trim());
		} catch (NumberFormatException e) {
			UIHelper.setErrorMessage(editTextFare, "Please enter the fare", true);
			return;
		}
		try {
			String tipText = editTextTip.getText().toString().trim();
			// An empty tip counts as 0. The fare has no such default, so an empty fare fails to
			// parse and is flagged.
			tip = "".equals(tipText) ? 0 : Double.parseDouble(tipText);
		} catch (NumberFormatException e) {
			UIHelper.setErrorMessage(editTextTip, "Please enter a valid tip", true);
			return;
		}
		// A zero or negative fare, or no drivers or cards to pick from, stops here before any
		// spinner position is used as an index.
		if (fare <= 0 || AppManager.cabDrivers.isEmpty() || AppManager.creditCardList.isEmpty()) {
			UIHelper.showAlert(this, "Error", "Please enter the fare and choose a driver and a card.");
			return;
		}
		// The selected position indexes the same list the spinner was built from, and the id is
		// the part before the first "|".
		String driverId = AppManager.cabDrivers.get(spinnerDriver.getSelectedItemPosition()).split("\\|")[0].trim();
		String cardId = AppManager.creditCardList.get(spinnerCreditCard.getSelectedItemPosition()).getCardId();
		String query;
		try {
			// Ids are URL-encoded, and amounts are formatted with Locale.US to two decimals. For
			// example, fare 12.5 and tip 2 give "&fare=12.50&tip=2.00", so a comma-decimal locale
			// cannot change the separator.
			query = "&orderId=" + URLEncoder.encode(invoice.getOrderId(), "UTF-8")
					+ "&confNumber=" + URLEncoder.encode(invoice.getConfNumber(), "UTF-8")
					+ "&cabNumber=" + URLEncoder.encode(invoice.getCabNumber(), "UTF-8")
					+ "&driverId=" + URLEncoder.encode(driverId, "UTF-8")
					+ "&creditCardId=" + URLEncoder.encode(cardId, "UTF-8")
					+ "&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId(), "UTF-8")
					+ String.format(Locale.US, "&fare=%.2f&tip=%.2f", fare, tip)
					+ "&u=" + AppManager.APP_USER;
		} catch (Exception e) {
			return;
		}
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "Processing Payment...");
		MessageManager.processCreditcardPayment(query, AppManager.FLEET_ID, new Callback() {
			public void onMessage(String message) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// The same failure test as isError in ManageOrderActivity. For an "ERROR-" reply
				// the prefix is dropped, so only the server's text follows "Payment failed.".
				if (message == null || message.startsWith("ERROR") || MessageManager.CON_ERROR.equals(message)) {
					UIHelper.showAlert(OrderPaymentDetailActivity.this, "Error", "Payment failed. " + (message == null ? "" : message.replaceFirst("ERROR-", "")));
				} else {
					// approval code | date | amount | cab number
					String[] p = message.split("\\|");
					// With at least three parts, the amount and approval code are picked out; a
					// shorter success reply is shown as received.
					UIHelper.showAlert(OrderPaymentDetailActivity.this, "Payment", p.length > 2
							? "Paid $" + p[2] + ", approval code " + p[0] : message);
				}
			}
		});
	}
}
