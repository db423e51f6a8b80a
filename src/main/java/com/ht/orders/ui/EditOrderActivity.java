/*
 * Lets the user edit an existing order held in AppManager.editOrder and send the changes to the
 * server. Each onResume reads that shared order and fills the pickup address, pickup date and
 * time, special instructions, dropoff address and callback number views. Buttons open dialogs that
 * write a new date, callback number or instructions into both the shared order and its view. Other
 * buttons set AppManager's edit flags and start the pickup or dropoff selection screens. The date
 * and time are picked in two steps: the date picker stores its choice in a field, then opens the
 * time picker, whose result is joined to that date. The update button turns the order into a
 * URL-encoded parameter string, posts it through MessageManager and, on an accepted reply,
 * navigates up to the parent screen.
 */
package com.ht.orders.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.Order;
import com.ht.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements View.OnClickListener itself, so the single onClick switch serves all six buttons
 * registered in onCreate.
 */
public class EditOrderActivity extends SherlockActivity implements View.OnClickListener{
	
	private final String TAG = "EditOrderActivity";
	TimePickerDialog timePicker = null;
	DatePickerDialog datePicker = null;
	/**
	 * Guard flag holding 0 or 1. showTimePickerDialog shows a new picker only while it is 0, and
	 * the flag returns to 0 when the picker is dismissed or a time is set.
	 */
	int isTimePickerShowing = 0;
	/**
	 * Date chosen in the date picker, as yyyy-MM-dd. setTime joins it with the chosen time, so it
	 * must be set first; the date listener ensures this by opening the time picker only after
	 * storing it.
	 */
	private String date = null;
	EditText editTextPickupDate = null;
	TextView textViewPickupAddress = null;
	TextView textViewPickupDate = null;
	TextView textViewSpecialInstructions = null;
	TextView textViewDropoffAddress = null;
	TextView textViewCallback = null;
	/**
	 * Assigned from AppManager.editOrder in each onResume. The edit helpers write through
	 * AppManager.editOrder, while prepareOrderParameters reads this field.
	 */
	Order editOrder = null;
	/**
	 * Parse the date and time halves of the shown pickup text to preset the pickers. timeFormatter
	 * expects a space before the AM/PM marker, which showTimePickerDialog inserts before parsing.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
	String dateTime = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only finds views and wires click listeners here. The order data is filled in onResume,
		// so returning from the pickup or dropoff screens refreshes the shown values.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_order);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		textViewPickupAddress = (TextView)findViewById(R.id.text_view_edit_pickup_address);
		textViewPickupDate = (TextView)findViewById(R.id.text_view_edit_pickup_date);
		textViewSpecialInstructions = (TextView)findViewById(R.id.text_view_edit_special_instructions);
		textViewDropoffAddress = (TextView)findViewById(R.id.text_view_edit_dropoff_address);
		textViewCallback = (TextView)findViewById(R.id.text_view_edit_callback_number);
		Button updateOrder = (Button)findViewById(R.id.button_edit_order_update);
		updateOrder.setOnClickListener(this);
		Button editPickup = (Button)findViewById(R.id.button_edit_pickup_address);
		editPickup.setOnClickListener(this);
		Button editCallback = (Button)findViewById(R.id.button_edit_pickup_callback);
		editCallback.setOnClickListener(this);
		Button editDate = (Button)findViewById(R.id.button_edit_pickup_date);
		editDate.setOnClickListener(this);
		Button editDropoff = (Button)findViewById(R.id.button_edit_pickup_dropoff_address);
		editDropoff.setOnClickListener(this);
		Button editSpecialInstructions = (Button)findViewById(R.id.button_edit_pickup_special_instructions);
		editSpecialInstructions.setOnClickListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		AppManager.resetOrder();
		// Read after resetOrder, so it takes whatever order AppManager holds once that call
		// returns.
		editOrder = AppManager.editOrder;
		// Town names used by the fallback street-address branches below; a null name drops the ",
		// town" suffix.
		String pickupCity = AppManager.getTownName(editOrder.getPickupCity());
		String destinationCity = AppManager.getTownName(editOrder.getDestinationCity());
		//Set the Pickup Address
		if(AppManager.OHARE.equals(editOrder.getPickupCity())
				|| AppManager.MIDWAY.equals(editOrder.getPickupCity())
				|| "1211".equals(editOrder.getPickupCity())){
			// Branches are tried in order. OHARE, MIDWAY or the city value "1211" show only the
			// location name. A common place id, then a public place id, need both location and
			// address non-empty to show "location, address". Otherwise the street plus town is
			// shown, or the street alone when the town is unknown.
			textViewPickupAddress.setText(editOrder.getPickupLocation());
		}
		else if(!"".equals(editOrder.getPickupCommonPlaceId())
				&& !"".equals(editOrder.getPickupLocation())
				&& !"".equals(editOrder.getPickupAddress())){
			textViewPickupAddress.setText(editOrder.getPickupLocation() + ", " + editOrder.getPickupAddress());
		}
		else if(!"".equals(editOrder.getPickupPublicPlaceId())
				&& !"".equals(editOrder.getPickupLocation())
				&& !"".equals(editOrder.getPickupAddress())){
			textViewPickupAddress.setText(editOrder.getPickupLocation() + ", " + editOrder.getPickupAddress());
		}
		else if(pickupCity != null){
			textViewPickupAddress.setText(editOrder.getPickupStreet1() + ", " + pickupCity);
		}
		else{
			textViewPickupAddress.setText(editOrder.getPickupStreet1());
		}
		// Shown raw first, so the view keeps the stored value when the time below fails to parse
		// or the text does not split into exactly two parts.
		textViewPickupDate.setText(editOrder.getDate());
		// A date in "date HH:mm:ss" form is shown as h:mm a, so 14:05:00 becomes "2:05 PM" and
		// 12:30:00 "12:30 PM". Dates already in h:mm a form split into three parts and are shown
		// as they are.
		String[] dateTime = editOrder.getDate().trim().split(" ");
		if(dateTime.length == 2){
			try{
				String time = this.convertTimeFormat(dateTime[1].trim(), "HH:mm:ss", "h:mm a");
				textViewPickupDate.setText(dateTime[0].trim() + " " + time);
			}
			catch(ParseException exp){
				//Ignore it
			}
		}
		// Skips the literal text "null" in any letter case as well as empty text, leaving the
		// view's text unchanged.
		if(!"null".equalsIgnoreCase(editOrder.getSpecialInstructions()) && !"".equals(editOrder.getSpecialInstructions())){
			textViewSpecialInstructions.setText(editOrder.getSpecialInstructions());
		}
		//Set the Dropoff Address
		if(AppManager.OHARE.equals(editOrder.getDestinationCity())
				|| AppManager.MIDWAY.equals(editOrder.getDestinationCity())
				|| "1211".equals(editOrder.getDestinationCity())){
			// Same branch order as the pickup address, using the destination fields.
			textViewDropoffAddress.setText(editOrder.getDropoffLocation());
		}
		else if(!"".equals(editOrder.getDestCommonPlaceId())
				&& !"".equals(editOrder.getDropoffLocation())
				&& !"".equals(editOrder.getDropoffAddress())){
			textViewDropoffAddress.setText(editOrder.getDropoffLocation() + ", " + editOrder.getDropoffAddress());
		}
		else if(!"".equals(editOrder.getDestinationPublicPlaceId())
				&& !"".equals(editOrder.getDropoffLocation())
				&& !"".equals(editOrder.getDropoffAddress())){
			textViewDropoffAddress.setText(editOrder.getDropoffLocation() + ", " + editOrder.getDropoffAddress());
		}
		else if(destinationCity != null){
			textViewDropoffAddress.setText(editOrder.getDestinationStreet1() + ", " + destinationCity);
		}
		else{
			textViewDropoffAddress.setText(editOrder.getDestinationStreet1());
		}
		//Set the Call Back Number
		
		textViewCallback.setText(editOrder.getCallbackNumber());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation returns to the parent activity; showExistingOrders uses the same call
			// after an update.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.edit_order, menu);
		return true;
	}
	
	/**
	 * The shown pickup text must have at least two space-separated parts, the first in yyyy-MM-dd
	 * form. With fewer parts the method returns without opening any dialog. A bad date shows an
	 * alert instead of the picker.
	 */
	public void showDatePickerDialog() {
	      //Use the currently shown pickup date as the default date in the date picker
	      final Calendar c = Calendar.getInstance();
	      int year, month, day;
	      TextView tvPickupDate = (TextView)findViewById(R.id.text_view_edit_pickup_date);
	      String dateTime = tvPickupDate.getText().toString().trim();
	      String[] datePart = dateTime.split(" ");
	      if(datePart.length >= 2){
	    	  String date = datePart[0].trim();
	    	  Date pickupDate = null;
	    	  try {
	    		  pickupDate = dateFormatter.parse(date);
	    	  } catch (Exception exp) {
					UIHelper.showAlert(EditOrderActivity.this, "Error:", "Invalid Date Format\nPlease enter date in format yyyy-MM-dd");
					return;
			 }
	    	  c.setTime(pickupDate);
	    	  year = c.get(Calendar.YEAR);
		      month = c.get(Calendar.MONTH);
		      day = c.get(Calendar.DAY_OF_MONTH);
				
			// Create the DatePickerDialog instance
			datePicker = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener(){
			            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			            	String month = "";
			            	String pDay = "";
			            	// monthOfYear is zero-based, so the month is raised by one, and both
			            	// month and day are zero-padded. For example, month index 2 and day 7
			            	// give "-03-07".
			            	int newMonth = (monthOfYear + 1);
			            	if(newMonth < 10){
			            		month = "0" + newMonth;
			            	}
			            	else{
			            		month = "" + newMonth;
			            	}
			            	if(dayOfMonth < 10){
			            		pDay = "0" + dayOfMonth;
			            	}
			            	else{
			            		pDay = "" + dayOfMonth;
			            	}

			            	// Stores the date in the field before opening the time picker, because
			            	// setTime reads it when the time is chosen.
			            	EditOrderActivity.this.date = year + "-" + month+ "-" + pDay;
			            	showTimePickerDialog();
			            }
			        }, year, month, day);
			        // Show
			datePicker.show();
	      }
	}
	
	/**
	 * Presets the picker from the time part of the shown text. That is either two parts such as
	 * "2:05 PM" after the date, or a single part that carries its own marker. Any other part count
	 * returns without a dialog.
	 */
	public void showTimePickerDialog() {
		//Use the currently shown pickup time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		int  hour, minute;
		TextView tvPickupDate = (TextView)findViewById(R.id.text_view_edit_pickup_date);
	    String dateTime = tvPickupDate.getText().toString().trim();
	    String[] datePart = dateTime.split(" ");
	    String pickupTime = "";
	    if(datePart.length == 3){
	    	pickupTime = datePart[1].trim() + " " + datePart[2].trim();
	    }
	    else if(datePart.length == 2){
	    	pickupTime = datePart[1].trim();
	    }
	    else{
	    	return;
	    }
	    // Removes spaces, so "2:05 PM" becomes "2:05PM". The last two characters are then split
	    // off as the marker, giving "2:05 PM" for timeFormatter. A time without a marker, such as
	    // "14:05:00", becomes "14:05: 00", fails to parse and shows the alert.
	    pickupTime = pickupTime.replaceAll("\\s","");
	    Date parsedPickupTime = null;
	    try {
	    	parsedPickupTime = timeFormatter.parse(pickupTime.substring(0, pickupTime.length()-2) + " " + pickupTime.substring(pickupTime.length()-2));
	    } catch (Exception exp) {
			UIHelper.showAlert(EditOrderActivity.this, "Error:", "Invalid Date Format\nPlease enter time in format h:mm a");
			return;
	    }
	    c.setTime(parsedPickupTime);
        // HOUR_OF_DAY gives 0 to 23, the form TimePickerDialog takes; its last argument, false,
        // selects the 12-hour display.
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

		//Create the TimePickerDialog instance
		timePicker = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				
				String time = "";
		        String minut = "";
		        String hour = "";

		        if (minute < 10) {
		            minut = "0" + minute;
		        } else {
		            minut = "" + minute;
		        }

		        // Builds a zero-padded 12-hour string. Hour 14 gives "02:mm PM", 12 gives "12:mm
		        // PM", 9 gives "09:mm AM" and 0 gives "00:mm AM".
		        if (hourOfDay > 12) {
		            hour = ""+(hourOfDay-12);
		            if(Integer.parseInt(hour) < 10){
		            	hour = "0" + hour;
		            }
		            time = hour + ":" + minut + " PM";
		        } else if (hourOfDay == 12) {

		            time = "12:"+minut+" PM";
		        } else if (hourOfDay < 12) {
		        	
		        	if(hourOfDay < 10){
		        		hour = "0" + hourOfDay;
		        	}
		        	else{
		        		hour = "" + hourOfDay;
		        	}
		            time = hour + ":" + minut + " AM";
		        }
		        
		        // setTime clears the guard flag and stores the date joined with this time.
		        setTime(time);
			    
			
			}
		 },hour, minute, false);
		// Cancelling or dismissing the picker without a time lets it open again.
		timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				isTimePickerShowing = 0;
			}
		});

		// Show 
		if(isTimePickerShowing == 0){
			// A new picker is built on every call, but it is shown only when the flag is 0; the
			// flag is set to 1 once it is showing.
			timePicker.show();
			isTimePickerShowing = 1;
		}

	 }
	
	/**
	 * Joins the picked date field and the formatted time, giving for example "-03-07 02:05 PM"
	 * after the year. The result is written to the shared order and to the view. This stored form
	 * is what prepareOrderParameters parses with yyyy-MM-dd h:mm a.
	 */
	private void setTime(final String time){
		isTimePickerShowing = 0;
		EditOrderActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String dateTime = date + " " + time;
				AppManager.editOrder.setDate(dateTime);
				textViewPickupDate.setText(dateTime);
			}
		});
	}
	
  /**
   * Parses in_time with in_format and reformats it with out_format, creating new formatter
   * instances on each call. A ParseException passes to the caller, and onResume ignores it.
   */
  private String convertTimeFormat(String in_time,String in_format,String out_format) throws ParseException{          
		String formatted_time;                                                                                                                         
	    SimpleDateFormat informat = new SimpleDateFormat(in_format);                                                                               
	    Date d = informat.parse(in_time);                                                                                                   
	    SimpleDateFormat outformat = new SimpleDateFormat(out_format);                                                                                   
	    formatted_time = outformat.format(d);                                                                                                          
	    return (formatted_time);         
  }

	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.button_edit_pickup_address:
			editPickupAddress();
			break;
		case R.id.button_edit_pickup_dropoff_address:
			// Puts the shared edit flags in dropoff mode before starting the dropoff screen;
			// editPickupAddress sets the opposite pair.
			AppManager.isEditPickup = false;
			AppManager.isEditDropoff = true;
			UIHelper.startActivityBringToFront(EditOrderActivity.this, SelectDropoffActivity.class);
			break;
		case R.id.button_edit_pickup_date:
			showDatePickerDialog();
			break;
		case R.id.button_edit_pickup_special_instructions:
			editspecialInstructions();
			break;
		case R.id.button_edit_pickup_callback:
			editCallBackNumber();
			break;
		case R.id.button_edit_order_update:
			updateOrder();
			break;
		}
	}
	
	/**
	 * An encoding failure leaves parms null. It is then reported with the same failed-update toast
	 * as an empty result, and nothing is sent.
	 */
	private void updateOrder(){
		String parms = null;
		try {
			parms = prepareOrderParameters();
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Failed to update order, Error: "+e.getMessage());
		}
		if(parms == null || "".equals(parms)){
			displayMessage("Failed to Update order.");
			return;
		}
		// The progress dialog is dismissed only in the reply branches below. An empty reply
		// matches none of them and leaves the dialog showing.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "Updating Order...");
		MessageManager.updateOrder(parms, AppManager.FLEET_ID, new Callback() {
			
			@Override
			public void onMessage(final String message) {
				// Any reply containing ERROR counts as a failure. The bad-weather wording is
				// picked from the edited order's isImmediate().
				if(message.startsWith("ERROR-") || message.contains("ERROR")){
					if(pDialog != null && pDialog.isShowing()){
						pDialog.dismiss();
					}
					// Only an exact "ERROR - BAD_WEATHER" reply gets a weather message; every
					// other error reply gets the generic failure alert.
					if(!editOrder.isImmediate() && message.equals("ERROR - BAD_WEATHER")){
						UIHelper.showAlert(EditOrderActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at your requested pickup time.");
					}
					else if(editOrder.isImmediate() && message.equals("ERROR - BAD_WEATHER")){
						UIHelper.showAlert(EditOrderActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at this time.");
					}
					else{
						UIHelper.showAlert(EditOrderActivity.this, "Error", "Failed to Update order.");
					}
					Log.e(TAG, "Failed to Update order, Error Message: "+message);
				}
				else if(!"".equals(message)){
					// "UPDATED", in any letter case, shows a toast before navigating up. Any other
					// non-empty reply without ERROR navigates up with no toast.
					if("UPDATED".equalsIgnoreCase(message)){
						if(pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
						}
						//Show the edit order list.
						EditOrderActivity.this.displayMessage("Order Updated.");
						showExistingOrders();
					}
					else{
						//Dismiss the loading indicator
						if(pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
						}
						//Show the edit order list.
						showExistingOrders();
					}
				}
					
			}
		});
	}
	
	/**
	 * Builds a query string that starts with "&", with every value URL-encoded as UTF-8. The
	 * pickup is sent in one of four forms: airport public place id with its sequence, common place
	 * id, public place id with loadPP=true, or state, city and two street lines. The dropoff makes
	 * the same choice without the airport form.
	 */
	private String prepareOrderParameters() throws UnsupportedEncodingException{
		Order order = editOrder;
		StringBuilder sb = new StringBuilder();
		sb.append("&u=" + URLEncoder.encode(AppManager.APP_USER,"UTF-8"));
		sb.append("&orderId=" + URLEncoder.encode(order.getOrderId(),"UTF-8"));
		sb.append("&confNumber=" + URLEncoder.encode(order.getConfNumber(),"UTF-8"));
		sb.append("&customerId=" + URLEncoder.encode(order.getCustomerId(),"UTF-8"));
		sb.append("&customerName=" + URLEncoder.encode(AppManager.customerInfo.getLastName(),"UTF-8"));
		
		
		if(order.isAirportPickup()){
			sb.append("&ppid=" + URLEncoder.encode(order.getPickupPublicPlaceId(),"UTF-8"));
			sb.append("&ppSeq=" + URLEncoder.encode(order.getPickupPlaceSequenceId(),"UTF-8"));
		}
		else if(!"".equals(order.getPickupCommonPlaceId())){
			sb.append("&pcpid=" + URLEncoder.encode(order.getPickupCommonPlaceId(),"UTF-8"));
		}
		else if(!"".equals(order.getPickupPublicPlaceId())){
			sb.append("&ppid=" + URLEncoder.encode(order.getPickupPublicPlaceId(),"UTF-8"));
			sb.append("&loadPP=true");
		}
		else{
			sb.append("&pickupState=" + URLEncoder.encode(order.getPickupState(),"UTF-8"));
			sb.append("&pickupCity=" + URLEncoder.encode(order.getPickupCity(),"UTF-8"));
			sb.append("&pickupStreet1=" + URLEncoder.encode(order.getPickupStreet1(),"UTF-8"));
			sb.append("&pickupStreet2=" + URLEncoder.encode(order.getPickupStreet2(),"UTF-8"));
		}
		
		if(!"".equals(order.getDestCommonPlaceId())){
			sb.append("&dcpid=" + URLEncoder.encode(order.getDestCommonPlaceId(),"UTF-8"));
		}
		else if(!"".equals(order.getDestinationPublicPlaceId())){
			sb.append("&dpid=" + URLEncoder.encode(order.getDestinationPublicPlaceId(),"UTF-8"));
			sb.append("&loadDestPP=true");
		}
		else{
			sb.append("&dropoffState=" + URLEncoder.encode(order.getDestinationState(),"UTF-8"));
			sb.append("&dropoffCity=" + URLEncoder.encode(order.getDestinationCity(),"UTF-8"));
			sb.append("&dropoffStreet1=" + URLEncoder.encode(order.getDestinationStreet1(),"UTF-8"));
			sb.append("&dropoffStreet2=" + URLEncoder.encode(order.getDestinationStreet2(),"UTF-8"));
		}

		// Converts the stored 12-hour date to 24-hour form, so "2:05 PM" becomes "14:05:00" after
		// the date. If the stored date does not parse with this pattern, the pickupDate parameter
		// is left out and the remaining parameters are still sent.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = (new SimpleDateFormat("yyyy-MM-dd h:mm a")).parse(order.getDate());
			String pickupDate = sdf.format(date);
			
			sb.append("&pickupDate=" + URLEncoder.encode(pickupDate, "UTF-8"));	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sb.append("&passengers=" + URLEncoder.encode(order.getNumPassengers(),"UTF-8"));
		sb.append("&callbackNumber=" + URLEncoder.encode(order.getCallbackNumber(),"UTF-8"));
		sb.append("&specialInstructions=" + URLEncoder.encode(order.getSpecialInstructions(), "UTF-8"));
		return sb.toString();
	}
	
	
	/**
	 * Puts the shared edit flags in pickup mode before starting the pickup selection screen.
	 */
	private void editPickupAddress(){
		AppManager.isEditPickup = true;
		AppManager.isEditDropoff = false;
		UIHelper.startActivityBringToFront(EditOrderActivity.this, SelectPickupActivity.class);
	}
	
	private void showExistingOrders(){
		// Navigates up to the parent screen, ending this edit once an update reply is handled.
		NavUtils.navigateUpFromSameTask(EditOrderActivity.this);
	}
	
	/**
	 * Shows a phone-number dialog prefilled with the current callback text. Pressing Ok with empty
	 * text changes nothing, so the number cannot be cleared from here.
	 */
	private void editCallBackNumber(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Edit");
		alert.setMessage("CallBack Number");
		final EditText input = new EditText(this);
		input.setText(textViewCallback.getText());
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int whichButton) {
	    String callBackNumber = input.getText().toString();
	    if(callBackNumber != null && callBackNumber.length() > 0){
	    	updateCallBackNumber(callBackNumber);
	    	
	    }
	  }
	});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int whichButton) {
	    // Canceled.
	  }
	});

		alert.show();
		
		
	}
	
	/**
	 * Shows a multi-line text dialog prefilled from the instructions view. As with the callback
	 * number, an empty entry is ignored.
	 */
	private void editspecialInstructions(){
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Edit");
				alert.setMessage("Special Instructions");
				final EditText input = new EditText(this);
				input.setText(textViewSpecialInstructions.getText());
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				alert.setView(input);
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    String specialInstructions = input.getText().toString();
			    if(specialInstructions != null && specialInstructions.length() > 0){
			    	updateSpecialInstructions(specialInstructions);
			    	
			    }
			  }
			});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
			  }
			});

				alert.show();
		
		
		
		
		
		
	}
	
	/**
	 * Writes the new number to both the shared order, which prepareOrderParameters later sends,
	 * and the view, so the two stay in step.
	 */
	private void updateCallBackNumber(final String callbackNumber){
		EditOrderActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AppManager.editOrder.setCallbackNumber(callbackNumber);
				textViewCallback.setText(callbackNumber);
			}
		});
	}
	
	/**
	 * Keeps the shared order and the instructions view in step, the same way updateCallBackNumber
	 * does for the number.
	 */
	private void updateSpecialInstructions(final String specialInstructions){
		EditOrderActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AppManager.editOrder.setSpecialInstructions(specialInstructions);
				textViewSpecialInstructions.setText(specialInstructions);
			}
		});
	}

		
		

		/**
		 * Inflates the custom toast layout and passes it to UIHelper.displayToast on the UI
		 * thread, so it can be called from callbacks. Exceptions raised while posting the runnable
		 * are swallowed.
		 */
		private void displayMessage(final String message){
			try{
				EditOrderActivity.this.runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						LayoutInflater inflater = EditOrderActivity.this.getLayoutInflater();
						View view = inflater.inflate(R.layout.toast_layout, (ViewGroup)EditOrderActivity.this.findViewById(R.id.toast_layout_root));
						UIHelper.displayToast(message, EditOrderActivity.this,view);
					}
				});
			}
			catch(Exception exp){
			}
			
		}

	

}
