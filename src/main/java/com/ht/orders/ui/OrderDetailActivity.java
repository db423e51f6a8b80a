/*
 * Collects the passenger count and cab type for the shared AppManager.order, then moves on to
 * HowToPayActivity. The count lives only as text in a TextView: onResume fills it from the order,
 * or with 1 when the order has none, and the plus and minus buttons parse it, step it and write it
 * back within 1 to 5. The three radio buttons copy their label into cabTypeName, and Next stores
 * both values on the order and starts the payment-method screen.
 */
package com.ht.orders.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.app.AppManager;
import com.ht.orders.ui.helper.UIHelper;

public class OrderDetailActivity extends SherlockActivity implements View.OnClickListener {
	
	Spinner cabTypesSpinner = null;
	/**
	 * Used when no radio button is clicked; otherwise the stored value is the clicked button's
	 * label.
	 */
	String cabTypeName="Any (Van/Sedan)";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		
		Button next = (Button) findViewById(R.id.button_next);
		next.setOnClickListener(this);

		Button back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(this);
		
		Button passengerMinus = (Button) findViewById(R.id.button_passenger_minus);
		passengerMinus.setOnClickListener(this);
		
		Button passengerPlus = (Button) findViewById(R.id.button_passenger_plus);
		passengerPlus.setOnClickListener(this);
		
		RadioButton radioButtonAny = (RadioButton) findViewById(R.id.radio_button_any);
		radioButtonAny.setOnClickListener(this);
		
		RadioButton radioButtonNoVan = (RadioButton) findViewById(R.id.radio_button_no_van);
		radioButtonNoVan.setOnClickListener(this);
		
		RadioButton radioButtonVan = (RadioButton) findViewById(R.id.radio_button_van);
		radioButtonVan.setOnClickListener(this);
		
	}
	@Override
	public void onResume(){
		super.onResume();
		// Restores a count entered on an earlier visit; an empty count shows 1.
		if(!"".equals(AppManager.order.getNumPassengers())){
			((TextView)findViewById(R.id.text_view_num_passengers ) ).setText(AppManager.order.getNumPassengers());
		}else{
			((TextView)findViewById(R.id.text_view_num_passengers ) ).setText("1");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean succ = true;
		switch(item.getItemId()){
			case R.id.item_nav_home:
				// The home item brings MainActivity to the front instead of going up.
				UIHelper.startActivityBringToFront(this, MainActivity.class);
				break;
			default:
				succ = super.onOptionsItemSelected(item);
				break;
		
		}
		return succ;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_next:
			showOrderSummary();
			break;
		case R.id.button_back:
			showPreviousActivity();
			break;
		case R.id.button_passenger_plus:
			incrementToPassengers();
			break;
		case R.id.button_passenger_minus:
			decrementToPassengers();
			break;
		case R.id.radio_button_any:
		case R.id.radio_button_no_van:
		case R.id.radio_button_van:
			// The label text itself becomes the cab type, so changing a radio label changes the
			// value stored on the order.
			cabTypeName = ((RadioButton) v).getText().toString();
			break;
		
		}
	}
	
	private void showOrderSummary(){
		// The count is stored as trimmed text, and the same label is stored as both the cab type
		// name and the cab type.
		AppManager.order.setNumPassengers( ((TextView)findViewById(R.id.text_view_num_passengers )).getText().toString().trim() );
		AppManager.order.setCabTypeName(cabTypeName);
		AppManager.order.setCabType(cabTypeName);
		UIHelper.startActivityBringToFront(this, HowToPayActivity.class);
	}
	
	private void showPreviousActivity(){
		// Uses the default back handling to leave this screen.
		super.onBackPressed();
	}
	
	private void incrementToPassengers(){
		System.out.println("inside increment passengers");
		// The count is parsed from the displayed text, so that text must hold an integer. The
		// upper limit is 5, so a tap at 5 changes nothing.
		runOnUiThread(new Runnable( ){
			public void run(   ){
				TextView passengersTextView = (TextView)findViewById(R.id.text_view_num_passengers);
				int numberOfPassengers = Integer.parseInt(passengersTextView.getText().toString().trim() );
				if(numberOfPassengers < 5){
					passengersTextView.setText( ++numberOfPassengers+"");
				}
			}
		});
	}
	

	private void decrementToPassengers(){
		runOnUiThread(new Runnable( ){
			public void run(   ){
				TextView passengersTextView = (TextView)findViewById(R.id.text_view_num_passengers);
				int numberOfPassengers = Integer.parseInt(passengersTextView.getText().toString().trim() );
				// The lower limit is 1, so a tap at 1 changes nothing.
				if(numberOfPassengers > 1 ){
					passengersTextView.setText( --numberOfPassengers+"");
				}
			}
		});
	}

}
