/*
 * Presents the payment choices for the current order and sends the user on to the next screen.
 * Each button writes a payment option onto the shared AppManager.order. Pay in taxi goes straight
 * to the summary. Mobile pay and paying for someone else first go through card selection, a CVV
 * prompt and a server check of the card. The card list comes from AppManager.defaultCreditCard and
 * AppManager.customerCreditsList, and a passed check stores the card id before the next screen is
 * chosen from the payment option already on the order.
 */
package com.ht.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.CustomerCreditCard;
import com.ht.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HowToPayActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	Button buttonCashPayment = null;
	Button buttonMobilePayment = null;
	Button buttonPayingForSomeone = null;
	Button buttonVoucherPayment = null;
	Spinner spinnerCustomerCreditCards =null;
	ListView creditCardListView= null;
	ArrayAdapter<String> adapter= null;
	
	/**
	 * Id of the last row tapped in the card picker, set in onItemClick.
	 */
	String selectedCardId ="";
	/**
	 * Rebuilt on every nextView call, and index-aligned with the picker labels, so entry i is the
	 * id behind label i.
	 */
	List<String> cardIds = null;
	/**
	 * Shared by the card picker and the CVV prompt; each of them replaces it with a new builder
	 * before showing.
	 */
	AlertDialog.Builder alertDialog =null;
	ScrollView scrollView =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_pay);
		
		buttonCashPayment = (Button)findViewById(R.id.button_pay_in_taxi);
		buttonMobilePayment = (Button)findViewById(R.id.button_mobile_pay);
		buttonPayingForSomeone = (Button)findViewById(R.id.button_paying_for_someone);
		buttonVoucherPayment = (Button)findViewById(R.id.button_eticket_voucher);
		scrollView = (ScrollView)findViewById(R.id.scroll_view_payment_options);
		
		buttonCashPayment.setOnClickListener(this);
		buttonMobilePayment.setOnClickListener(this);
		buttonPayingForSomeone.setOnClickListener(this);
		buttonVoucherPayment.setOnClickListener(this);
		
		Button btnAddCreditCard = (Button) findViewById(R.id.button_add_credit_card);
		btnAddCreditCard.setOnClickListener(this);

		Button btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		
		// Html.fromHtml lets one button show a bold heading over a black second line; the voucher
		// button keeps the text from its layout.
		String cashPayment = "<b>PAY IN TAXI</b><br><font color=\"black\">(Cash and credit cards accepted)</font>";
		String mobilePayment = "<b>MOBILE PAY</b><br><font color=\"black\">(Pay with your METRO CAB app)</font>";
		String payingForSomeone = "<b>PAYING FOR SOMEONE ELSE</b><br><font color=\"black\">(PIN number sent to email of passenger)</font>";
		
		buttonCashPayment.setText(Html.fromHtml(cashPayment));
		buttonMobilePayment.setText(Html.fromHtml(mobilePayment));
		buttonPayingForSomeone.setText(Html.fromHtml(payingForSomeone));
		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Cleared on each return to this screen, so corporate account values set on the order
		// earlier do not stay on it when another option is picked.
		AppManager.order.setCorporateAccountId("");
		AppManager.order.setCorporateAccountNumber("");	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		/****** Handle Item Selection *****/
		switch (item.getItemId()) {

		case R.id.item_nav_home:
			// The home menu item brings the main screen to the front instead of stacking a new
			// copy.
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	public void EditCreditCardOnFile()
	{
		UIHelper.startActivityBringToFront(this, AddCreditCardDetailsActivity.class);
	}
	
	public void backView() {
		// Calls the superclass back handling directly.
		super.onBackPressed();
	}

	/**
	 * Builds two lists that must stay in step: display labels and card ids share an index, because
	 * onItemClick maps a tapped row back to a card id by position. With more than one usable card
	 * a picker is shown. With fewer, the CVV prompt opens for the default card when the list is
	 * empty, otherwise for the one usable card. With no card at all, the user is told to add
	 * one.
	 */
	private void nextView() {
		try {
		    // Final so the UI-thread runnable below can capture it.
		    final List<String> creditCards =new ArrayList<>();
					cardIds =new ArrayList<>();
					
					// Default Credit Card
					if (AppManager.defaultCreditCard!=null && !"".equals(AppManager.defaultCreditCard.getCardId()))
					{
						// The default card's label ends in "  Default". For example, name "Visa"
						// and number "xxxx1111" give "Visa-xxxx1111  Default".
						creditCards.add(AppManager.defaultCreditCard.getCardName()+"-"+AppManager.defaultCreditCard.getCardNumber()+"  Default");
						cardIds.add(AppManager.defaultCreditCard.getCardId());
					}
					
					// Customer Credit Card List
					for (CustomerCreditCard creditCard: AppManager.customerCreditsList)
					{
						// Null entries and entries with an empty id are skipped for both lists at
						// once, which keeps labels and ids aligned.
						if (creditCard!=null && !"".equals(creditCard.getCardId())) 
						{
							creditCards.add(creditCard.getCardName()+"-"+creditCard.getCardNumber());
							cardIds.add(creditCard.getCardId());
						}
					}
					if (creditCards.size() > 1) {
					 runOnUiThread(new Runnable(){

					    @Override
					    public void run() {
					    	showCreditCardSelection(creditCards);
					    }
					 });
					 } else 
					 {
						 if (AppManager.customerCreditsList.size()==0)
							{
								if (AppManager.defaultCreditCard!=null && !"".equals(AppManager.defaultCreditCard.getCardId()))
								{
									verfiyCVV(AppManager.defaultCreditCard.getCardId(), false);
								}
								else 
								{
									UIHelper.showAlert(this, "Add Credit Card", "Please add credit card as there is no card on file with this account.");
									// Scrolls the payment options to the bottom after the alert.
									moveScollViewToBottom();
								}
							}
							else 
							{
								// Reached with exactly one usable card, so its id sits at index 0.
								verfiyCVV(cardIds.get(0), false);
							}
					    }
		} catch (Exception ex) {
		}
	}

	/**
	 * Hosts a ListView inside the dialog. A tapped row is reported to this activity's onItemClick,
	 * which reads the id from cardIds by position. Close only dismisses.
	 */
	private void showCreditCardSelection(List<String> creditCards) {
		alertDialog = new AlertDialog.Builder(HowToPayActivity.this);
		View convertView =getLayoutInflater().inflate(R.layout.list_view_credit_cards_layout, null);
		alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		alertDialog.setView(convertView); 
		alertDialog.setTitle("Select Credit Card"); 
		creditCardListView = (ListView) convertView.findViewById(R.id.list_view_credit_cards);
		creditCardListView.setOnItemClickListener(this);
		adapter =new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,creditCards);
		creditCardListView.setAdapter(adapter);
		// Marks the first row as checked when the list opens.
		creditCardListView.setItemChecked(0, true);
		alertDialog.show();
	}
	
	/**
	 * Shows a blocking progress dialog and asks the server through MessageManager.CheckCreditCard,
	 * passing the card id, customer id and fleet id. A trimmed reply of "1" stores the card on the
	 * order and opens OrderSummaryActivity for mobile pay, or AddEmailActivity for any other
	 * option. Any other non-empty reply is shown as the error text. An empty reply shows nothing.
	 */
	public void isCCValid(final String cardId) 
	{
		final ProgressDialog pDialog = ProgressDialog.show(this, null,
				"Processing...");
		MessageManager.CheckCreditCard(
				cardId,AppManager.customerInfo.getCustomerId(),AppManager.FLEET_ID, new Callback() {

					@Override
					public void onMessage(final String message) {
						if (!"".equals(message.trim())) {
							if (message.trim().equals("1")) 
							{
								AppManager.order.setCreditCardId(cardId);
								if (AppManager.MOBILE_PAY_PAYMENT_OPTION
										.equals(AppManager.order
												.getPaymentOption())) 
									{		
										UIHelper.startActivityBringToFront(HowToPayActivity.this, OrderSummaryActivity.class);
									} else 	{
										UIHelper.startActivityBringToFront(HowToPayActivity.this, AddEmailActivity.class);
									}
							} 
							else 
							{
								UIHelper.showAlert(HowToPayActivity.this, "Error", message);
							}
						}
						// Runs on every reply, including the empty one, so the progress dialog
						// never stays up after the server answers.
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * The typed CVV is kept on the order, which OrderSummaryActivity sends as sec. Empty input
	 * reopens this prompt with the error flag set.
	 */
	private void verfiyCVV(final String cardId,boolean inValidCvv)
	{
		alertDialog = new AlertDialog.Builder(HowToPayActivity.this);
		final EditText input = new EditText(HowToPayActivity.this);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
				);
		input.setLayoutParams(lp);
		
		// Set only when the prompt is reopened after empty input.
		if (inValidCvv) setErrorMessage(input, "Invalid CVV/CVC", true);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	String cvv=input.getText().toString();
		    	// Any non-empty text is accepted here. It goes onto the order before isCCValid
		    	// runs the server check.
		    	if (cvv !=null && !"".equals(cvv)) 
		    	{
					AppManager.order.setCvv(cvv);
					isCCValid(cardId);
		    	}
		    	else 
		    	{
		    		// Opens a fresh prompt with the error flag set; the clicked dialog closes as
		    		// builder buttons do.
		    		verfiyCVV(cardId, true);											
				}
		    }
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {}
		});
		alertDialog.setTitle("Enter CVV/CVC");
		alertDialog.setView(input); 
		alertDialog.show();
	}
	
	/**
	 * Case-insensitive, and the final part must be 2 or more letters, so an address ending in ".com"
	 * or ".COM" passes, as does one ending in a six-letter suffix.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;
		// A null email is not accepted: Pattern.matcher throws NullPointerException on it.
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	private void moveScollViewToBottom()
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
				// The Handler is created inside the UI-thread runnable so it binds to the main
				// looper. Posting defers the scroll until after the pending layout pass, when
				// the content's height is current.
				new Handler().post(new Runnable(){ 
	                public void run() { 
	                	try 
	                	{
	                		// A y beyond the largest scroll offset is clamped by ScrollView, so
	                		// passing the full child height lands at the bottom.
	                		scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
						} 
	                	catch (Exception ex) {}
	                } 
	            }); 
			}
		});
	}
	
	/**
	 * Posts to the UI thread, so callers on other threads can set the field error safely.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		try 
		{
			runOnUiThread(new Runnable(){
				  @Override
				  public void run() {
					  UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				  }
			});
		} catch (Exception ex) {}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
				case R.id.button_back:
				backView();
				break;
				case R.id.button_pay_in_taxi:
				// Pay in taxi needs no card, so card selection is skipped.
				AppManager.order.setPaymentOption(AppManager.PAY_IN_TAXI_PAYMENT_OPTION);
				UIHelper.startActivityBringToFront(this, OrderSummaryActivity.class);
				break;
				case R.id.button_mobile_pay:
				AppManager.order.setPaymentOption(AppManager.MOBILE_PAY_PAYMENT_OPTION);
				// The option is set before nextView, because isCCValid later reads it to choose
				// between the summary and the email screen.
				nextView();
				break;
				case R.id.button_paying_for_someone:
				AppManager.order.setPaymentOption(AppManager.PAYING_FOR_SOMEONE_ELSE);
				nextView();
					break;
				case R.id.button_eticket_voucher:
				// The voucher path sets no payment option here and goes to corporate account
				// validation.
				UIHelper.startActivityBringToFront(this, ValidateCorporateAccountActivity.class);
				break;
				case R.id.button_add_credit_card:
					EditCreditCardOnFile();	
				break;	
				default:
					break;
			}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int selectedCardIndex,
			long id) {
		// The position indexes cardIds, which was built in the same nextView call as the adapter's
		// labels.
		selectedCardId =cardIds.get(selectedCardIndex);
		verfiyCVV(selectedCardId, false);
	}
	
}
