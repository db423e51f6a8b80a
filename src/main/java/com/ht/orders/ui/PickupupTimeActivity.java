/*
 * Runs a screen where the user picks the current order's pickup date and time. The two fields do
 * not take typed input; when a field gains focus, a date or time picker dialog opens, seeded from
 * that field's text. A picked value is combined with the stored other half and must not fall more
 * than two minutes before now; only then is it written to the fields `date` and `time` and to the
 * screen. Resuming the screen reloads both fields from `AppManager.order`, or from the clock. The
 * Next button copies the field text into that order and opens `SelectPickupActivity`.
 */
package com.ht.orders.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.ui.helper.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PickupupTimeActivity extends SherlockActivity implements
		View.OnClickListener, TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener {

	// AM and PM are written in English, whatever the device's language
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);
	/**
	 * Single `h` parses both padded and unpadded hours, so "2:05 PM" from the clock and "02:05 PM"
	 * from `onTimeSet` both read back here.
	 */
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat(
			"h:mm a", Locale.US);

	TimePickerDialog timePicker = null;
	DatePickerDialog datePicker = null;
	/**
	 * `date` and `time` are the last accepted values. Each picker callback checks its new half
	 * against the other stored half, so both must be set first; `setCurrentDateTime` sets them on
	 * resume.
	 */
	private String date = null;
	private String time = null;

	EditText editTextPickupTime = null;
	EditText editTextPickupDate = null;
	/**
	 * The flag toggles on each rejected pick: the first rejection shows the alert and sets it, and
	 * the next one only clears it without an alert.
	 */
	private Boolean alertIsVisible = false;

	private LinearLayout parent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pickupup_time);

		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_next).setOnClickListener(this);
		parent = (LinearLayout) findViewById(R.id.parent_linear_layout);
		// Focus goes to the layout so the fields, which open pickers on focus, start unfocused.
		requestParentFocus();

		editTextPickupTime = (EditText) findViewById(R.id.edit_text_pickup_time);
		editTextPickupDate = (EditText) findViewById(R.id.edit_text_pickup_date);

		// With `TYPE_NULL` no soft keyboard appears, so values come from the pickers.
		editTextPickupDate.setInputType(InputType.TYPE_NULL);
		editTextPickupTime.setInputType(InputType.TYPE_NULL);
		editTextPickupTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					try {
						showTimePickerDialog(v);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
		editTextPickupDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					try {
						showDatePickerDialog(v);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		resetErrors();
		// This runs on every resume, so the fields are overwritten from the order, or from the
		// clock, each time the screen returns.
		setCurrentDateTime();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void showDatePickerDialog(View v) throws ParseException {
		Calendar c = Calendar.getInstance();
		
		String pickupDate = editTextPickupDate.getText().toString();
		Date date;
		try{
			// `dateFormatter` is shared and its pattern is switched between date-only and
			// date-with-time, so each use sets the pattern it needs first.
			dateFormatter.applyPattern("yyyy-MM-dd");
			date = dateFormatter.parse(pickupDate);
		}catch(Exception ee){
			// If the text does not parse, for example an empty field, an alert is shown, both
			// fields are reset, and no dialog opens.
			UIHelper.showAlert(this, "Error:",
					"Invalid Date Format\nPlease enter date in format yyyy-MM-dd");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setCurrentDateTime();
				}
			});
			return;
		}
		
		
		
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		// `Calendar.MONTH` is zero-based, which is the form `DatePickerDialog` expects.
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and show it
		datePicker = new DatePickerDialog(this, this, year, monthOfYear, dayOfMonth);
		
		datePicker.show();
		
		

	}

	public void showTimePickerDialog(View v) throws ParseException {
		Calendar c = Calendar.getInstance();
		
		String pickupTime = editTextPickupTime.getText().toString();
		Date date;
		try{
			// Parsing a bare time yields that time on the epoch day; only the hour and minute are
			// used below.
			date = timeFormatter.parse(pickupTime);
		}catch(Exception ee){
			UIHelper.showAlert(this, "Error:",
					"Invalid Date Format\nPlease enter time in format h:mm a");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setCurrentDateTime();
				}
			});
			return;
		}

		

		c.setTime(date);

		// `HOUR_OF_DAY` gives 24-hour values, so "2:30 PM" becomes 14 and 30. The `false` flag
		// makes the dialog show AM and PM.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Create a new instance of TimePickerDialog and show it
		timePicker = new TimePickerDialog(this, this, hour, minute, false);
		timePicker.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			moveToPreviousScreen();
			break;

		case R.id.button_next:
			selectPickup();
			break;

		default:
			break;
		}

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picker's month is zero-based, so it is incremented and then zero-padded. A month of
		// 2 becomes "03", and a day of 7 becomes "07".
		monthOfYear ++;
		String pickerDate = year+"-"+((monthOfYear < 10) ? ("0"+monthOfYear) : monthOfYear)+"-"
		+((dayOfMonth < 10) ? ("0"+dayOfMonth) : dayOfMonth);
		dateFormatter.applyPattern("yyyy-MM-dd hh:mm a");
		
		try{
			Date pickupDate = dateFormatter.parse(pickerDate+" "+time);
			// The grace is 2*60*1000 = 120000 ms. A rejected pick returns without touching `date`
			// or the field, so the field keeps its old text.
			if(pickupDate.compareTo(new Date(System.currentTimeMillis() - 2*60*1000)) < 0){
				if(!alertIsVisible){
					alertIsVisible = true;
					UIHelper.showAlert(this, "Error:",
							"Pickup Time Must Be in The Future. ");
				}else{
					alertIsVisible = false;
				}
				return;
			}
		}catch(Exception ee){
			return;
		}
		// `date` is updated before the field, so a later `onTimeSet` checks against the new date.
		date = pickerDate;
		
		setDate(pickerDate);

	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int m) {
		String pickupTime = "";
		String minut = "";
		// The code builds a zero-padded 12-hour string. Hour 14 with minute 5 gives "02:05 PM",
		// hour 12 gives "12:05 PM", and hour 0 gives "00:05 AM".
		if(m<10){
			minut = "0" + m;
		}else{
			minut = ""+m;
		}
		
		String h = "";
		if(hour>12){
			int hrs = hour - 12;
			if(hrs<10){
				h = "0"+hrs;
			}else{
				h = ""+hrs;
			}
			pickupTime = h+":" + minut+" PM";
		}else if(hour == 12){
			pickupTime = "12" + ":" + minut+" PM";
		}else if(hour < 12){
			if(hour<10){
				h = "0"+hour;
			}else{
				h = ""+hour;
			}
			pickupTime = h + ":" + minut+" AM";
		}
		dateFormatter.applyPattern("yyyy-MM-dd hh:mm a");
		try{
			// The new time is checked together with the stored `date`, using the same two-minute
			// grace as `onDateSet`.
			Date pickupDate = dateFormatter.parse(date+" "+pickupTime);
			Date now = new Date(System.currentTimeMillis() - 2*60*1000);
			if(pickupDate.compareTo(now) < 0){
				if(!alertIsVisible){
					alertIsVisible = true;
					UIHelper.showAlert(this, "Error:",
							"Pickup Time Must Be in The Future. ");
				}else{
					alertIsVisible = false;
				}
				return;
			}
		}catch(Exception ee){
			return;
		}
		time = pickupTime;
		setTime(pickupTime);
	}

	private void moveToPreviousScreen() {
		super.onBackPressed();
	}

	private void selectPickup() {
		// The next screen opens only when both fields are non-empty and have been stored in the
		// order.
		if (setpickupDateTime()) {
			UIHelper.startActivityBringToFront(this,
					SelectPickupActivity.class);
		}
	}

	private void setDate(final String dateTime) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editTextPickupDate.setText(dateTime);
			}
		});

	}

	private void setTime(final String dateTime) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editTextPickupTime.setText(dateTime);
			}
		});
	}

	private boolean setpickupDateTime() {
		// Get Pickup Date Time
		boolean valid = false;

		String pickupDate = editTextPickupDate.getText().toString();
		String pickupTime = editTextPickupTime.getText().toString();

		// The date is checked first, so only one field shows an error at a time. The field text is
		// saved as shown, without reparsing.
		if (pickupDate == null || "".equals(pickupDate)) {
			final String eMsg1 = getString(R.string.err_invalid_time);
			setErrorMessage(editTextPickupDate, eMsg1, false);
		} else if (pickupTime == null || "".equals(pickupTime)) {
			final String eMsg1 = getString(R.string.err_invalid_time);
			setErrorMessage(editTextPickupTime, eMsg1, false);
		} else {
			AppManager.order.setDate(pickupDate);
			AppManager.order.setTime(pickupTime);
			valid = true;
		}

		return valid;

	}

	private void setCurrentDateTime() {
		// Use the order's date and time, falling back to the current ones

		if(!"".equals(AppManager.order.getDate())){
			date = AppManager.order.getDate();
		}else{
			dateFormatter.applyPattern("yyyy-MM-dd");
			date = dateFormatter.format(new Date());
		}
		if(!"".equals(AppManager.order.getTime())){
			time = AppManager.order.getTime();
		}else{
			time = timeFormatter.format(new Date());
		}
		editTextPickupDate.setText(date);
		editTextPickupTime.setText(time);
	}

	private void resetErrors() {
		// A null message clears any error shown on the field.
		setErrorMessage(editTextPickupDate, null, false);
		setErrorMessage(editTextPickupTime, null, false);
	}

	private void requestParentFocus() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				parent.requestFocus();
			}
		});
	}

	private void setErrorMessage(final EditText editText, final String eMsg,
			final boolean requestFocus) {
		// Posting goes through `runOnUiThread`, and any exception raised while posting is
		// swallowed.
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
