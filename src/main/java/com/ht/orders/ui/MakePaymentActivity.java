/*
 * Lets a customer pick a recent order to pay for, or pay without one, by confirming a cab number.
 * onResume hides the list, resets the shared invoice in AppManager and asks MessageManager for
 * recent orders. The callback fills AppManager.paymentOrders and either lists them with a pay
 * button each or, when there are none, opens the cab-number popup directly. Confirming a cab
 * number runs next(), which turns the order's rate text into invoice amounts and then chains two
 * requests, cab drivers first and credit cards second, which share one progress dialog. Only when
 * both succeed is the invoice published to AppManager and OrderPaymentDetailActivity started.
 */
package com.ht.orders.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.AppOrderInvoice;
import com.ht.orders.databeans.CustomerCreditCard;
import com.ht.orders.databeans.OrderPaymentBean;
import com.ht.orders.ui.helper.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * Make Payments Activity for all Orders.
 * 
 * */

public class MakePaymentActivity extends SherlockActivity implements View.OnClickListener {
	private static final String TAG="MakePaymentActivity";

	
	/**
	 * Container that receives one inflated row per payment order; it is emptied before each
	 * redraw.
	 */
	LinearLayout          main = null;
	/**
	 * Wraps the order list; it is hidden on every resume and shown only when at least one order is
	 * listed.
	 */
	ScrollView            scrollView = null;
	EditText              editTextCabNumber = null;
	/**
	 * Built by next() from the chosen order; it is copied into AppManager only after the
	 * credit-card reply arrives.
	 */
	AppOrderInvoice       invoice = null;
	/**
	 * Null when no popup is pending; cancel, a confirmed cab number and back reset it so that
	 * later checks can test it.
	 */
	PopupWindow           cabConfirmationPopup = null;
	LinearLayout          confirmCabLayout = null;
	final ForegroundColorSpan whiteTextSpan = new ForegroundColorSpan(Color.WHITE);
	
	/**
	 * onCreate
	 *
	 * initialize views, set title
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_make_payment);
		
		main = (LinearLayout) findViewById(R.id.payment_orders_layout);
		scrollView = (ScrollView) findViewById(R.id.scroll_payment_orders_layout);
		
	}

	/**
	 * onOptionsItemSelected
	 *
	 * action for clicked menu item
	 *
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean succ = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation returns to the parent activity declared for this one.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			succ = super.onOptionsItemSelected(item);
			break;
		}
		return succ;
	}

	/**
	 * onCreateOptionsMenu
	 *
	 * create and display menu items
	 *
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.make_payment, menu);
		return true;
	}
	@Override
	public void onResume(){
		// Runs on every return to the screen, so the list and the shared invoice are rebuilt
		// rather than kept from an earlier visit.
		super.onResume();
		clearScreen();
		// The shared invoice is reset so amounts from an earlier payment are not carried into this
		// one.
		AppManager.invoice = new AppOrderInvoice();
		retrieveCustomerRecentOrders();
		
	}
	private void retrieveCustomerRecentOrders(){
		try{
			final String customerId = AppManager.customerInfo.getCustomerId();
			// With no customer id nothing is requested, and the screen stays empty with the list
			// hidden.
			if(!(customerId == null || "".equals(customerId))){
				
				// The dialog is handed through to displayOrdersForPayment, which dismisses it on
				// both its normal and its failure path.
				final ProgressDialog pDialog = ProgressDialog.show(MakePaymentActivity.this, null, "Retrieving Recent Orders...");
				runOnUiThread(new Runnable(){
					public void run(){
						
						MessageManager.findCustomerRecentOrdersForPayment(customerId, AppManager.FLEET_ID,
								new Callback() {

							@Override
							public void onMessage(String message) {
								try{
									// The shared list is cleared first, so an error reply leaves
									// it empty and leads to the cab-number popup.
									AppManager.paymentOrders.clear();
									
									// Null, error, connection-error and blank replies skip parsing
									// entirely.
									if(!(message == null || message.startsWith("ERROR") || message.equals("CONNECTION ERROR") || "".equals(message.trim()))){
										
										// Records are separated by "&&" and their fields by "|".
										String[] existingOrders = message.split("&&");
										
										for(int i = 0; i < existingOrders.length; i++){
											// The limit of 12 puts any text after the eleventh
											// separator into a last piece that is not read. A
											// record with fewer than eleven fields throws on
											// indexing, and the catch below still displays the
											// orders added before it.
											String[] orderDetail = existingOrders[i].split("\\|",12);
											OrderPaymentBean paymentOrder = new OrderPaymentBean();
											paymentOrder.setOrderId(orderDetail[0].trim());
											paymentOrder.setPickupPublicPlaceName(orderDetail[1].trim());
											paymentOrder.setPickupStreet1(orderDetail[2].trim());
											paymentOrder.setPickupCity(orderDetail[3].trim());
											paymentOrder.setPickupDate(orderDetail[4].trim());
											paymentOrder.setCabNumber(orderDetail[5].trim());
											paymentOrder.setCabId(orderDetail[6].trim());
											paymentOrder.setDriverId(orderDetail[7].trim());
											paymentOrder.setCustomerId(orderDetail[8].trim());
											paymentOrder.setConfNumber(orderDetail[9].trim());
											paymentOrder.setEstimatedRate(orderDetail[10].trim());
											AppManager.paymentOrders.add(paymentOrder);
											
										}
									} 
									displayOrdersForPayment(pDialog);
									
								}catch(Exception e1){
									displayOrdersForPayment(pDialog);
								}
								
							}
						});
					}
				});
			}
		}catch(Exception e){
			// Any failure here, such as missing customer info, leaves this screen through
			// onBackPressed.
			back();
		}
	}
	
	/**
	 * Display Payment Orders on activity screen
	 * */
	private void displayOrdersForPayment(ProgressDialog pDialog){
		try{
			// Rows from an earlier call are removed so that repeated replies do not duplicate
			// them.
			emptyExistingLayout();
			final List<OrderPaymentBean> orders = AppManager.paymentOrders;
			if(orders != null && orders.size() > 0){
				
				showOrdersView();
				for(int i = 0; i < orders.size(); i++){
					addToLayout(orders.get(i));
				}
			}else{
				// With no orders the user goes straight to the popup with no order attached, and
				// its cancel button then acts as back.
				confirmCabNumber(null, Boolean.FALSE);
			}
			if(pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
		}catch(Exception e){
			if(pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
			
		}
	}
	
	/**
	 * Add order info to view layout
	 * */
	private void addToLayout(final OrderPaymentBean orderPaymentBean){
		if(orderPaymentBean != null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View orderPaymentView = inflater.inflate(R.layout.order_payment_layout, null);
			
			// Pickup dates are expected as yyyy-MM-dd HH:mm:ss and shown as time only, so a pickup
			// time of 14:05:00 becomes 02:05 PM. If parsing fails, the raw string is shown
			// instead.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date pickupDate = null;
			try{
				pickupDate = dateFormatter.parse(orderPaymentBean.getPickupDate());
			}catch(ParseException e){
				Log.e(TAG, "Failed to parse pickup date: "+e.getMessage());
			}
			String pickupTime;
			if(pickupDate != null){
				SimpleDateFormat dateFormatterForDisplay = new SimpleDateFormat("hh:mm a");
				pickupTime = dateFormatterForDisplay.format(pickupDate);
			}else{
				pickupTime = orderPaymentBean.getPickupDate();
			}
			String orderText = "";
			// A non-empty public place name is used instead of the street, and the city code is
			// turned into a town name by AppManager.
			if("".equals(orderPaymentBean.getPickupPublicPlaceName())){
				orderText += orderPaymentBean.getPickupStreet1();
			}else{
				orderText += orderPaymentBean.getPickupPublicPlaceName();
			}
			// The text is rendered as HTML, so the time goes on a second line and a known cab
			// number is shown in bold after it.
			orderText += (", "+AppManager.getTownName(orderPaymentBean.getPickupCity()) + "<br>"+pickupTime);
			if(!"".equals( orderPaymentBean.getCabNumber() )){
				orderText += "  <b>Cab# "+orderPaymentBean.getCabNumber() + "</b>";
			}
			TextView txt = (TextView)orderPaymentView.findViewById(R.id.text_view_order_info);
			txt.setText(Html.fromHtml(orderText));
			
			Button btn = (Button) orderPaymentView.findViewById(R.id.button_pay_for_this_order);
			btn.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Each row's button opens the cab popup bound to that row's order.
					confirmCabNumber(orderPaymentBean, Boolean.FALSE);
				}
			});
			
			main.addView(orderPaymentView);
		}
	}
	/**
	 * onClick
	 *
	 * add action to clicked button
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it takes the same path as the system back key.
		switch (v.getId()) {
		case R.id.button_back:
			back();
			break;
		}
	}

	
	private void emptyExistingLayout() {
		main.removeAllViews();
	}

	/**
	 * onBackPressed
	 *
	 * back button has been pressed
	 */
	@Override
	public void onBackPressed() {	
		// The default back handling is not called. Any showing popup is dismissed, and
		// MainActivity is started in finally, so the start happens even if dismissing throws.
		try {
			if (cabConfirmationPopup != null && cabConfirmationPopup.isShowing()) {
				cabConfirmationPopup.dismiss();
				cabConfirmationPopup = null;
			} 
		} catch (Exception e) {}
		finally{
			UIHelper.startActivity(this, MainActivity.class);
		}
		
	}
	
	private void back() {	
		this.onBackPressed();
	}
	
	/**
	 * Displays the cab confirmation pop up
	 * for entering the cab number and sets its actions
	 * */
	private void confirmCabNumber(final OrderPaymentBean orderPaymentBean, Boolean inputWasInvalid){
		try{
			// A popup still showing is dismissed and a new one is built on each call.
			// editTextCabNumber then points at its field, which next() reads.
			if(cabConfirmationPopup != null && cabConfirmationPopup.isShowing()){
				cabConfirmationPopup.dismiss();
			}
			cabConfirmationPopup = new PopupWindow(MakePaymentActivity.this);
			cabConfirmationPopup.setBackgroundDrawable(new ColorDrawable(android.R.color.white));
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			confirmCabLayout = (LinearLayout) inflater.inflate(R.layout.cab_confirmation_pop_up, null); 
			cabConfirmationPopup.setContentView(confirmCabLayout);
			cabConfirmationPopup.setWidth(LayoutParams.WRAP_CONTENT);
			cabConfirmationPopup.setHeight(LayoutParams.WRAP_CONTENT);
			// Focusable so that the EditText inside can receive keyboard input.
			cabConfirmationPopup.setFocusable(true);
			cabConfirmationPopup.setOutsideTouchable(true);
			editTextCabNumber = (EditText) confirmCabLayout.findViewById(R.id.edit_text_cab_number);
			// When set, the field is shown with the invalid-cab-number error text from resources.
			if(inputWasInvalid){
				final String eMsg = getString(R.string.err_invalid_cab_number);
				runOnUiThread(new Runnable(){
					public void run(){
						UIHelper.setErrorMessage(editTextCabNumber, eMsg, false);
					}
				});
			}
			editTextCabNumber.setOnEditorActionListener( new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the keyboard's Done action with non-empty text submits. Returning false
					// leaves the event unconsumed, so the default handling still runs.
					if ( actionId == EditorInfo.IME_ACTION_DONE){
						String cabNumber = editTextCabNumber.getText().toString();
						if( !(cabNumber == null || "".equals(cabNumber))){
							next(orderPaymentBean);
						}
					}
					return false;
				}
				
			});
			
			Button cancel = (Button) confirmCabLayout.findViewById(R.id.button_cancel);
			// Without an order the popup is the screen's only content, so cancel is labelled and
			// acts as back; with an order it just closes and the list stays.
			if(orderPaymentBean == null){
				cancel.setText(getString(R.string.button_back));
			}
			cancel.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){
					if( cabConfirmationPopup != null && cabConfirmationPopup.isShowing()){
						cabConfirmationPopup.dismiss();
					}
					cabConfirmationPopup = null;
					if(orderPaymentBean == null){
						back();
					}
				}
			});
			
			Button next = (Button) confirmCabLayout.findViewById(R.id.button_next);
			next.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Next submits even with an empty field; next() then shows the empty-cab alert
					// and leaves the popup open.
					next(orderPaymentBean);
				}
			});
			cabConfirmationPopup.setBackgroundDrawable(null);
			cabConfirmationPopup.showAtLocation(confirmCabLayout, Gravity.CENTER_VERTICAL, 0, 0);
			
			}catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		
	}
	

	private void next(OrderPaymentBean orderPaymentBean){
		// A fresh invoice is made per submission; with no order, only the cab number gets filled
		// in and rateText is cleared.
		invoice = new AppOrderInvoice();
		String estimatedRate ="";
		if(orderPaymentBean != null){
			invoice.setOrderId(orderPaymentBean.getOrderId());
			invoice.setConfNumber(orderPaymentBean.getConfNumber());
			estimatedRate = orderPaymentBean.getEstimatedRate().trim();
		}


		try{
			// Texts starting with "Guaranteed Customer Rate:", "Estimated Rate:" or "Rate1:" give
			// one amount used as both total and fare, so "Estimated Rate: $25.00" yields 25.00. A
			// "Normal:" text is split on "-" and used only when it has exactly two parts, so
			// "Normal: A - $30" yields 30; any other split leaves both amounts empty.
			if("".equals(estimatedRate)){
				AppManager.rateText = "";
			}else{
				AppManager.rateText = estimatedRate.trim();
				// Splitting on '+' separates the total part from optional tip and extras parts.
				String[] rateInfo = estimatedRate.split("[+]");
				if(estimatedRate.startsWith("Guaranteed Customer Rate:") || estimatedRate.startsWith("Estimated Rate:") || estimatedRate.startsWith("Rate1:")){
					String amount = estimatedRate.replace("Guaranteed Customer Rate:","").replace("Estimated Rate:", "").replace("Rate1:","").replace("$", "").trim();	
					invoice.setTotal(amount);
					invoice.setFare(amount);
				}else if(estimatedRate.startsWith("Normal:")){
					String[] normalRate = estimatedRate.split("-");
					String amount = "";
					if(normalRate.length == 2){
						amount = normalRate[1].replace("$", "").trim();	
					}
					invoice.setTotal(amount);
					invoice.setFare(amount);
				}else if(rateInfo[0].startsWith("$")){
					String[] totalAndFare = rateInfo[0].trim().split(" ");
					invoice.setTotal( totalAndFare[0].replace("$", "").trim()) ;
					invoice.setFare( totalAndFare[totalAndFare.length-1].replace("$", "").replace(")", "").trim() );
					
					for(int i = 0; i < rateInfo.length; i++){
						if(rateInfo[i].contains("Tip:")){
							String tip = rateInfo[i];
							invoice.setTip( tip.replace("Tip:", "").replace("$", "").replace(")", "").trim() );
						}
						if(rateInfo[i].contains("Extras:")){
							String extras = rateInfo[i];	
							invoice.setExtras( extras.replace("Extras:", "").replace("$", "").replace(")", "").trim() );	
							
							try{
								// Extras are folded into the fare; if either value is not a
								// number, the fare stays as parsed.
								double fare = Double.parseDouble(invoice.getFare())+Double.parseDouble(invoice.getExtras());
								invoice.setFare( fare+"");
							}catch(NumberFormatException nfe){}
						}
					}
				}
			}
		}catch(Exception e){}
			
		// Rate-parsing errors are ignored, leaving whatever amounts were already set. The chosen
		// order, possibly null, is shared before the cab check so that later screens see it.
		AppManager.orderPaymentBean = orderPaymentBean;
		if(editTextCabNumber.getText() != null){
			String cabNumber = editTextCabNumber.getText().toString();
			// A non-empty cab number closes the popup and starts the driver lookup; an empty one
			// keeps the popup and shows an alert.
			if(!"".equals(cabNumber)){
				if( cabConfirmationPopup != null && cabConfirmationPopup.isShowing()){
					cabConfirmationPopup.dismiss();
				}
				cabConfirmationPopup = null;
				invoice.setCabNumber(cabNumber);
				retrieveDriverAndCreditCardInfo();
			}else{
				showEmptyCabMessage();
			}
		}
	}
	
	private void showEmptyCabMessage(){
		UIHelper.showAlert(this, "Error", "Cab Number cannot be empty.");
	}
	
	private void getCustomerCreditCardList(final ProgressDialog pDialog){
		// Cleared before the request so that cards from an earlier lookup do not linger.
		AppManager.creditCardList.clear();
		String customerId = AppManager.customerInfo.getCustomerId();
		MessageManager.getCustomerCreditCards(customerId, AppManager.FLEET_ID, new Callback(){
			@Override
			public void onMessage(String message){
			    // This dismisses the dialog shared with the driver lookup, so the later dismiss
			    // checks below find it already gone.
			    if(pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
			    boolean creditCardFound = false;
				if(message.startsWith("ERROR-") || "CONNECTION ERROR".equals(message)){
					if(pDialog != null && pDialog.isShowing()){
						pDialog.dismiss();
					}
					UIHelper.showAlert(MakePaymentActivity.this, "ERROR", "Failed to retrieve Credit Card Info, Please try later.");
				}else{
					if(!"".equals(message.trim())){
						String[] customerCreditCards = message.split("&&");
						// A non-blank reply counts as found even when no record has exactly three
						// fields, in which case the detail screen opens with an empty card list.
						if(customerCreditCards != null && customerCreditCards.length > 0){
							creditCardFound = true;
							for(String s: customerCreditCards){
								String[] creditCardDetailData = s.split("\\|");
								// Only records with exactly id, name and number are kept, and only
								// the id is trimmed.
								if(creditCardDetailData.length == 3){
									//id, name, number
									CustomerCreditCard ccBean = new CustomerCreditCard();
									ccBean.setCardId( creditCardDetailData[0].trim() );
									ccBean.setCardName(creditCardDetailData[1]);
									ccBean.setCardNumber(creditCardDetailData[2]);
									AppManager.creditCardList.add(ccBean);
								}
							}
							
							// The invoice is published, and the cab number is copied onto the
							// shared order before the detail screen opens. The order is created
							// first when paying without one.
							AppManager.invoice = invoice;
							if(AppManager.orderPaymentBean == null){
								AppManager.orderPaymentBean = new OrderPaymentBean();
							}
							AppManager.orderPaymentBean.setCabNumber( invoice.getCabNumber() );
							UIHelper.startActivityBringToFront(MakePaymentActivity.this , OrderPaymentDetailActivity.class);
						}
					}else{
						if(pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
						}
						UIHelper.showAlert(MakePaymentActivity.this, "ERROR", "Failed to retrieve Credit Card Info, Please try later.");
					}
				}
				// After a failure with no order list on screen, the user gets a fresh cab popup
				// rather than an empty screen.
				if(!creditCardFound){
					//check if previous orders is available or if there was connection problem
					if(AppManager.paymentOrders == null || AppManager.paymentOrders.size() == 0){
						confirmCabNumber(null, Boolean.FALSE);
					}
				}

			}
			
		});
	}
	
	private void retrieveDriverAndCreditCardInfo(){
		
		// The driver list is reset before the request, and each "&&" record is stored unparsed.
		AppManager.cabDrivers.clear();
		String cabNumber = invoice.getCabNumber();
		// One dialog covers both requests: on success it is passed on to the card lookup, and here
		// it is dismissed only on failure.
		final ProgressDialog pDialog = ProgressDialog.show(MakePaymentActivity.this, null, "Retrieving Driver and Credit Card Info ...");
		MessageManager.getCabDrivers(cabNumber, AppManager.FLEET_ID, new Callback(){
			@Override
			public void onMessage(String message){
				boolean cabNumberFound = false;
				if(message.startsWith("ERROR-") || "CONNECTION ERROR".equals(message)){
					if(pDialog != null && pDialog.isShowing()){
						pDialog.dismiss();
					}
					// The "ERROR-" prefix is stripped, so a reply of "ERROR-" followed by text
					// shows just that text.
					UIHelper.showAlert(MakePaymentActivity.this, "ERROR", message.replaceFirst("ERROR-", ""));
				}else{
					if(!"".equals(message.trim())){
						String[] cabDrivers = message.split("&&");
						// Splitting a non-blank reply yields at least one element, so this branch
						// runs for every non-blank reply.
						if(cabDrivers != null && cabDrivers.length > 0){
							cabNumberFound = true;
							for(String cabDriver: cabDrivers){
								AppManager.cabDrivers.add(cabDriver);
							}
							getCustomerCreditCardList(pDialog);
						}
					}else{
						if(pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
						}
						UIHelper.showAlert(MakePaymentActivity.this, "ERROR", "Failed to retrieve Cab Driver, Please try later.");
					}
				}
				// This is the same fallback as in the card lookup: with no listed orders, the cab
				// popup reopens.
				if(!cabNumberFound){
					//check if previous orders is available or if there was connection problem
					if(AppManager.paymentOrders == null || AppManager.paymentOrders.size() == 0){
						confirmCabNumber(null, Boolean.FALSE);
					}
				}
			}
			
		});
	}
	
	private void showOrdersView(){
		try{
			// Called only when at least one order is about to be listed.
			scrollView.setVisibility(View.VISIBLE);
		}catch(Exception e){}
	}
	
	private void clearScreen(){
		try{	
			// Hidden at each resume until the orders reply arrives.
			scrollView.setVisibility(View.GONE);
		}catch(Exception e){}
			
	}
}
