/*
 * Shows the summary of the order held in AppManager.order once it has been placed, and lets the
 * user cancel it, go home or track the cab. onResume rebuilds the HTML-formatted confirmation,
 * rate or airport note, optional PIN and info texts from that shared order each time the screen
 * becomes visible. Tracking is a two-step exchange through MessageManager. trackTaxi fetches the
 * order detail, decides whether it is still too early for a cab, and only then calls
 * getOrderCabNumber, whose reply state either alerts the user or fills AppManager.orderPickup and
 * customerInfo and opens TexiPathActivity. Cancellation asks for confirmation first and returns to
 * MainActivity on success.
 */
package com.ht.orders.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.ExistingOrder;
import com.ht.orders.ui.helper.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderReviewActivity extends SherlockActivity implements View.OnClickListener  {
	private final String TAG = "OrderReviewActivity";
	TextView textViewOrderDetail = null;
	TextView textViewConfirmation = null;
	TextView textViewOrderMessage = null;
	TextView textViewCCPin = null;
	/**
	 * Progress dialog shared by trackTaxi and getOrderCabNumber. Each reply handler calls
	 * hideProgress first, which dismisses it and sets it back to null before any follow-up step
	 * opens a new one.
	 */
	ProgressDialog	pDialog = null;

	/**
	 * Parses the pickup date field of the order detail reply: two-digit month, day and year, then
	 * a 12-hour time with an AM/PM marker, such as "02:05 PM".
	 */
	SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yy hh:mm a");

	/**
	 * Registers this activity as the click handler for all three buttons and caches the text views
	 * that onResume fills in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_review);
		findViewById(R.id.button_cancel_summary).setOnClickListener(this);
		findViewById(R.id.button_home).setOnClickListener(this);
		findViewById(R.id.button_track_taxi).setOnClickListener(this);
		textViewOrderDetail = (TextView)findViewById(R.id.text_view_order_detail);
		textViewConfirmation = (TextView)findViewById(R.id.text_view_confirmation);
		textViewOrderMessage = (TextView)findViewById(R.id.text_view_order_message);
		textViewCCPin = (TextView)findViewById(R.id.text_view_cc_pin);
	}	
	
	/**
	 * Rebuilds every text on each resume because AppManager.order is shared static state and may
	 * change while this screen is paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
        String orderInfo = "Confirmation #: <b>" + AppManager.order.getConfNumber() + "</b>";
        textViewConfirmation.setText(Html.fromHtml(orderInfo));
		orderInfo = "";
		// Airport pickups show a fixed message inside a red border instead of the rate, so the
		// rate check below is skipped for them.
		if(AppManager.order.isAirportPickup()) {
			orderInfo = getString(R.string.text_view_apo_order_review_message);
            setBGDrawable(textViewOrderDetail);
		} else {
			// The rate is shown only when it is non-null, non-empty and not "Unknown" in any
			// letter case.
			if(AppManager.order.getRate() != null && !"".equals(AppManager.order.getRate()) && !"Unknown".equalsIgnoreCase(AppManager.order.getRate())) {
				orderInfo = "<br><b>" + AppManager.order.getRate() + "</b>";
				String rateMessage = getString(R.string.text_view_rate_message);
				// Html.fromHtml treats newlines as plain whitespace, so the regex turns each
				// newline in the resource string into an HTML line break to keep the message's
				// line layout.
				rateMessage = rateMessage.replaceAll("\\n", "<br>");
				orderInfo += "<br><font color=\"red\">" + rateMessage + "</font>";
			}
		}
		textViewOrderDetail.setText(Html.fromHtml(orderInfo));
		// The PIN is shown only when someone else pays for the order. Otherwise the view is
		// cleared and set to GONE, so it takes no space in the layout.
		if(AppManager.PAYING_FOR_SOMEONE_ELSE.equals(AppManager.order.getPaymentOption())){
			String ccPinMessage = "PIN: <b>" + AppManager.order.getPinNumber() + "</b><br>";
			ccPinMessage += getString(R.string.text_view_order_pin_message);
			textViewCCPin.setText(Html.fromHtml(ccPinMessage));
			textViewCCPin.setVisibility(View.VISIBLE);
		} else {
			textViewCCPin.setText("");
			textViewCCPin.setVisibility(View.GONE);
		}
		String infoMessage = getString(R.string.text_view_order_review_message);
		infoMessage = "<font color=\"blue\">" + infoMessage + "</font>";
		textViewOrderMessage.setText(Html.fromHtml(infoMessage));
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated home menu visible.
		getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 
			case R.id.item_nav_home:
				UIHelper.startActivityBringToFront(this, MainActivity.class);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_track_taxi:
				trackTaxi();
				break;
			case R.id.button_cancel_summary:
				cancelOrder();				
				break;
			case R.id.button_home:
				homeScreen();
				break;
	    }
	}

	/**
	 * Builds a Yes/No dialog. Only "Yes" sends the cancel request. "No" has an empty handler, so
	 * the dialog simply closes.
	 */
	@SuppressWarnings("deprecation")
	private void cancelOrder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Cancel Order?");
        alert.setMessage("Do you really want to cancel this order?");                       
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {   
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	if(dialog != null) {
	        		dialog.dismiss();
	        	}
				// This progress dialog is a local variable rather than the pDialog field, so the
				// cancel callback dismisses it directly and does not go through hideProgress.
				final ProgressDialog pDialog = ProgressDialog.show(OrderReviewActivity.this, null, "Please wait ...");
				MessageManager.cancelOrder(AppManager.order.getOrderId(), AppManager.customerInfo.getCustomerId(), AppManager.APP_USER, AppManager.FLEET_ID, new Callback() {
					@Override
					public void onMessage(String message) {
						String s = message.trim();
						if(pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						// A reply counts as success unless it starts with "ERROR" or is exactly
						// "CONNECTION ERROR". The second check is needed because "CONNECTION
						// ERROR" does not start with "ERROR".
						if(s != null && !s.startsWith("ERROR") && !s.equals("CONNECTION ERROR")) {
							displayMessage("Your order has been cancelled!");
							homeScreen();
						} else {
							UIHelper.showAlert(OrderReviewActivity.this, "Error!", "Failed to cancel your order!");
							Log.w(TAG, "failed to cancel order, reason [" + s + "]");
						}
					}
				});

	        	
	        }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {}});
        alert.show();
    }	

    /**
     * Asks for the current order detail. It only proceeds to the cab lookup when a cab should
     * already be assigned or the pickup is near.
     */
    @SuppressWarnings("unused")
	private void trackTaxi() {
		pDialog = ProgressDialog.show(OrderReviewActivity.this, null, "Please wait ...");
    	MessageManager.findOrderDetail(AppManager.order.getOrderId(),AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				try {
					hideProgress();
					String s = message.trim();
					if(s != null && !s.startsWith("ERROR") && !s.equals("CONNECTION ERROR")) {
						if(!"".equals(s.trim())) {
							// order detail arrives as a pipe-delimited record
							String[] orderDetail = s.split("\\|");
							ExistingOrder order = new ExistingOrder();
							// Fields 0 to 10 are required. With 10 or fewer fields, the
							// ExistingOrder keeps whatever the constructor set. Later fields are
							// optional, and each guard checks that its index exists. For example,
							// length > 17 covers both indices 16 and 17 for latitude and
							// longitude.
							if(orderDetail.length > 10) {
								order.setPickupStreet1(orderDetail[0]);
								order.setPickupCity(orderDetail[1]);
								order.setPickupDate(orderDetail[2]);
								order.setDestinationCity(orderDetail[3]);
								order.setCabNumber(orderDetail[4]);
								order.setDesiredCabTypeName(orderDetail[5]);
								order.setStatusCode(orderDetail[6]);
								order.setOrderId(orderDetail[7]);
								order.setConfNumber(orderDetail[8]);
								order.setEnteredBy(orderDetail[9]);
								order.setCustomerName(orderDetail[10]);
								if(orderDetail.length > 11) {
									order.setPickupPublicPlaceId(orderDetail[11]);
								}
								if(orderDetail.length > 12) {
									order.setPickupPublicPlaceName(orderDetail[12]);
								}
								if(orderDetail.length > 13) {
									order.setUserName(orderDetail[13]);
								}
								if(orderDetail.length > 14) {
									order.setEstimatedRate(orderDetail[14]);
								}

								if(orderDetail.length > 15) {
									order.setPinNumber(orderDetail[15]);
								}
								if(orderDetail.length > 17) {
									order.setPickupLat(orderDetail[16]);
									order.setPickupLong(orderDetail[17]);
								}
                                if (orderDetail.length > 26) {
                                    order.setPickupInstructions(orderDetail[26]);
                                }
							}
							if(order != null) {
								Boolean isCabAssigned = true;
								// A cab counts as unassigned when the cab number is empty or reads
								// "Not Matched" after trimming.
								if("".equals(order.getCabNumber()) || "Not Matched".equals(order.getCabNumber().trim())) {
									isCabAssigned = false;
								}
								Date pickupDate = null;
								try {
									// If the date field does not match the formatter pattern, the
									// exception is swallowed and pickupDate stays null. The
									// too-early check below then fails, and tracking goes ahead.
									pickupDate = dateFormatter.parse(order.getPickupDate());
								} catch(Exception exp) {
								}
								// Threshold is now plus 15 × 60 × 1000 = 900000 ms. For example,
								// at 10:00 with a pickup at 10:30, the pickup is after 10:15, so
								// the user is told to check back. A pickup at 10:10 goes on to the
								// cab lookup.
								Date now = new Date(System.currentTimeMillis()+ 15 * 60 * 1000);
								if(!isCabAssigned && pickupDate != null && pickupDate.compareTo(now) > 0) {
									UIHelper.showAlert(OrderReviewActivity.this, "Message", "Cab will be assigned 15 to 20 minutes before the pickup time, please check back later.");
								} else {
									if(order.getOrderId() != null && !"".equals(order.getOrderId().trim())) {
										// Passes the pickup location along so that
										// getOrderCabNumber can store it for the tracking screen.
										getOrderCabNumber(order.getOrderId(), order.getPickupPublicPlaceName(), order.getPickupStreet1(), order.getPickupCity(), order.getPickupLat(), order.getPickupLong());
									} else {
										UIHelper.showAlert(OrderReviewActivity.this, "Error", "Failed to Track Taxi!");
									}
								}
								
							}
						} else {
							// An empty detail reply falls back to the locally stored order date
							// and time, joined with a space and parsed as, for example,
							// "yyyy-MM-dd h:mm a". If parsing fails, the user gets the retry toast
							// instead of the "check back later" alert.
							Date pickupDate = null;
							try {
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd h:mm a");
								pickupDate = formatter.parse(AppManager.order.getDate() + " " + AppManager.order.getTime());
							} catch(Exception exp) {
							}
							Date now = new Date(System.currentTimeMillis()+ 15 * 60 * 1000);
							if(pickupDate != null && pickupDate.compareTo(now) > 0) {
								UIHelper.showAlert(OrderReviewActivity.this, "Message", "Cab will be assigned 15 to 20 minutes before the pickup time, please check back later.");
							} else {
								displayMessage("Failed to Track Taxi, Please try again in 3 or 4 minutes.");
							}
						}
					} else if(s.contains("ERROR: Invalid Command")) {
					} else {
						// Strips the word ERROR from the reply before showing it. For example,
						// "ERROR: bad id" is displayed as ": bad id".
						UIHelper.showAlert(OrderReviewActivity.this, "ERROR:", s.replace("ERROR", ""));
					}
				} catch(Exception ex) {
				}
			}
		});		
    }	
	
    /**
     * Takes the pickup fields as parameters so that they can be copied into AppManager.orderPickup
     * once the reply shows a cab.
     */
    private void getOrderCabNumber(final String orderId, final String PickupPublicPlaceName, final String PickupStreet1, 
    		final String PickupCity, final String PickupLat, final String PickupLong) {
		pDialog = ProgressDialog.show(OrderReviewActivity.this, null, "Please wait ...");
    	MessageManager.getOrderCabNumber(orderId, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				hideProgress();
				String s = message.trim();
    			if(s != null && !s.startsWith("ERROR") && !s.equals("CONNECTION ERROR")) {
    				if(s.startsWith("NOCAB") || s.startsWith("MATCHING")) {
    					UIHelper.showAlert(OrderReviewActivity.this, "ETA", "No cab has been assigned to your order yet! Please try again in 3 or 4 minutes.");
    				} else if(s.startsWith("MATCHED")) {
    					// The cab number is whatever follows the first "|". For example,
    					// "MATCHED|123" gives indexOf 7, so the substring starts at 8 and yields
    					// "123". Without a "|", indexOf is -1 and the whole reply is used.
    					String cabNumber = s.substring(s.indexOf("|") + 1);
    					String msg = "Your order has been matched to cab " + cabNumber + ", and we are awaiting his acceptance. You can wait approximtely 20 to 40 seconds for his reply. We will update you every 20 seconds";
    	    			displayMessage(msg);
    					AppManager.customerInfo.setEtaOrderId(orderId);
	    				AppManager.orderPickup.setPlaceName(PickupPublicPlaceName);
	    				AppManager.orderPickup.setStreet1(PickupStreet1);
	    				AppManager.orderPickup.setCity(PickupCity);
	    				AppManager.orderPickup.setLatitude(PickupLat);
	    				AppManager.orderPickup.setLongitude(PickupLong);
	    				AppManager.orderPickup.setCabNumber(cabNumber);
    	    			UIHelper.startActivityBringToFront(OrderReviewActivity.this, TexiPathActivity.class);
    				} else if(s.startsWith("ONSITE")) {
    					String cabNumber = s.substring(s.indexOf("|") + 1);
    					String onsiteMessage = "Cab number " + cabNumber + ", has arrived at your pickup location.";
    					displayMessage(onsiteMessage);
    	    			AppManager.orderPickup.setCabNumber(cabNumber);
    					AppManager.customerInfo.setEtaOrderId(orderId);
    					UIHelper.startActivityBringToFront(OrderReviewActivity.this, TexiPathActivity.class);
    				} else if(s.startsWith("ACCEPTED")) {
    					String cabNumber = s.substring(s.indexOf("|") + 1);
	    				AppManager.customerInfo.setEtaOrderId(orderId);
	    				AppManager.customerInfo.setEtaEventId(s);
	    				AppManager.customerInfo.setEtaOrderId(orderId);
	    				AppManager.orderPickup.setPlaceName(PickupPublicPlaceName);
	    				AppManager.orderPickup.setStreet1(PickupStreet1);
	    				AppManager.orderPickup.setCity(PickupCity);
	    				AppManager.orderPickup.setLatitude(PickupLat);
	    				AppManager.orderPickup.setLongitude(PickupLong);
	    				AppManager.orderPickup.setCabNumber(cabNumber);
    	    			UIHelper.startActivityBringToFront(OrderReviewActivity.this, TexiPathActivity.class);
    				} 
    			} else {
					UIHelper.showAlert(OrderReviewActivity.this, "Error!", "There was an error retrieving ETA for your order!");
					Log.w(TAG, "failed to request ETA for order id [" + orderId + "]");
					return;
				}
			}
		});	    	
    }

    /**
     * Unwraps the dialog's context to its base context. If that is an Activity, the dialog is
     * dismissed only while this activity is not destroyed. Any other context is dismissed
     * unconditionally.
     */
    public void hideProgress()  {

        try {
            if(pDialog != null) {
                if(pDialog.isShowing()) {

                    Context context = ((ContextWrapper)pDialog.getContext()).getBaseContext();
                    Boolean isDestry= isActivityDestroyed();

                    if (context instanceof Activity) {

                        if(!isDestry)
                            pDialog.dismiss();
                    }
                    else      pDialog.dismiss();

                }
                // Cleared even when the dialog was not dismissed, so repeated calls do nothing
                // until a new dialog is assigned.
                pDialog = null;
            }
        }
        catch(Exception e){
            // Any exception here, such as a ClassCastException when the dialog context is not a
            // ContextWrapper, sends the user to ManageOrderActivity.
            UIHelper.startActivityBringToFront(this, ManageOrderActivity.class);
        }
    }


    private boolean isActivityDestroyed() {
        Boolean isDestry=false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // isDestroyed exists only from API 18. On older devices this always reports false.
                // A destroyed activity, finishing or not, has no window to dismiss from.
                if (isDestroyed())
                    isDestry = true;
            }
        }
        catch(Exception e){
            // A failure while checking is treated as destroyed, so hideProgress will not try to
            // dismiss.
            isDestry= true;}

        return isDestry;
    }




    /**
     * Posts the toast to the UI thread because this is called from MessageManager callbacks.
     * Exceptions from posting are swallowed.
     */
    private void displayMessage(final String message) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
			        // Inflates the custom toast layout with the root view as its parent, and
			        // UIHelper shows it with the given text.
			        View layout = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
			        UIHelper.displayToast(message, OrderReviewActivity.this, layout);					
				}
			});
		} catch(Exception ex) {
		} 
	}
    /**
     * API 16 and above use setBackground with a loaded drawable. Older versions use
     * setBackgroundResource. Both apply the same red border, and any failure leaves the background
     * unchanged.
     */
    private void setBGDrawable(View view){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(getResources().getDrawable(R.drawable.border_line_view_red));
            }
            else
                view.setBackgroundResource(R.drawable.border_line_view_red);
        }catch(Exception ex){};
    }
    /**
     * Used after a successful cancel and by the home button. It goes through
     * startActivityClearTop, while the menu item uses startActivityBringToFront.
     */
    private void homeScreen(){
        UIHelper.startActivityClearTop(this, MainActivity.class);
    }

}
