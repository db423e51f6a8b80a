/*
 * Shows a message before the drop off step of an immediate airport pickup. The OK button brings
 * SelectDropoffActivity to front, and the back button acts like the system back key. In the action
 * bar, the up item navigates to the parent activity and the home item brings MainActivity to
 * front.
 */
package com.ht.orders.ui;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.orders.ui.helper.UIHelper;

public class AirportReadyToGoMessageActivity extends SherlockActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airport_ready_to_go_message);
		
		Button ok = (Button) findViewById(R.id.button_ok_ready_to_go);
		ok.setOnClickListener(this);
		
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		    // Starts true so that both handled menu items report the event as consumed; any other
		    // item takes the superclass result.
		    boolean itemSelected = true;
		    switch (item.getItemId()) {
		    case android.R.id.home:
		      NavUtils.navigateUpFromSameTask(this);
		      break;
		    case R.id.item_nav_home:
		      UIHelper.startActivityBringToFront(this, MainActivity.class);
		      break;
		    default:
		      itemSelected = super.onOptionsItemSelected(item);
		      break;
		    }
		    return itemSelected;
		  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok_ready_to_go:
			showDropOffScreen();
			break;
		case R.id.button_back:
			moveToPreviousScreen();
			break;

		default:
			break;
		}
	}
	
	private void showDropOffScreen() {
		UIHelper.startActivityBringToFront(this, SelectDropoffActivity.class);
	}
	
	/**
	 * Leaves this screen without changing any order field.
	 */
	private void moveToPreviousScreen() {
		super.onBackPressed();
	}
}
