/*
 * Static helpers shared across screens. They start activities with different intent flags, show
 * alert dialogs and custom toasts, and put white error text on input fields. They also log out by
 * removing the saved password. A static toast reference makes sure only one custom toast is on
 * screen at a time.
 */
package com.ht.orders.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.orders.ui.LoginActivity;
import com.ht.orders.ui.R;

public class UIHelper {

	/**
	 * Shared by every setErrorMessage call to draw the error text in white.
	 */
	public final static  ForegroundColorSpan whiteTextSpan = new ForegroundColorSpan(Color.WHITE);
	
	/**
	 * The last toast shown, cancelled before a new one appears.
	 */
	public static  Toast toast = null;
	public static void startActivity(Context context, Class<?> toClass) {
		Intent intent = new Intent(context, toClass);
		context.startActivity(intent);
	}
	
	public static void startActivityClearTop(Context context, Class<?> toClass) {
		Intent intent = new Intent(context, toClass);
		// If the target is already in the task, the activities above it are finished and it comes
		// to the top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static void startActivityBringToFront(Context context, Class<?> toClass) {	
		Intent intent = new Intent(context, toClass);
		// Reuses an existing instance of the target by moving it to the front, so its saved state
		// and onResume come into play.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	public static void startActivityBringToFront(Context context, Class<?> toClass, String callingActivityName) {	
		Intent intent = new Intent(context, toClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.removeExtra("callingActivity");
		// The target can read the caller's name from the "callingActivity" extra.
		intent.putExtra("callingActivity", callingActivityName);
		context.startActivity(intent);
	}
	
	public static void showAlert(Context context, String title, String message) {
		showAlert(context, title, message, null);
	}
	
	public static void showAlert(Context context, String title, String message, String positiveBtnLable) {
		// A null or blank message shows nothing at all. A blank label becomes "OK" and a blank
		// title is left off. The message and title are trimmed, so "  Try again " is shown as "Try
		// again".
		if(message != null && !"".equals(message.trim())) {
			if(positiveBtnLable == null || "".equals(positiveBtnLable.trim())) {
				positiveBtnLable = "OK";
			}
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			if(title != null && !"".equals(title.trim())) {
				alertDialog.setTitle(title.trim());
			}
			alertDialog.setMessage(message.trim());
			// The listener does nothing, so pressing the button just closes the dialog.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveBtnLable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			alertDialog.show();
		}
	}
	
	public static void displayToast(String message, Context context, View layout, int length) {
		try {
			// The given layout must hold a TextView with id text. Any failure is swallowed and no
			// toast is shown.
			TextView text = (TextView) layout.findViewById(R.id.text);
			 text.setText(message);
			 if(toast != null) {
				 toast.cancel();
			 }
			 toast = new Toast(context);
			 toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			 toast.setDuration(length);
			 toast.setView(layout);
			 toast.show();
		} catch(Exception ex){}
	}
	
	public static void displayToast(String message, Context context, View layout) {
		displayToast(message, context, layout, Toast.LENGTH_LONG);
	}
	
	public static void setErrorMessage(final EditText editText,final String eMsg, final boolean requestFocus) {
		try {
			if(eMsg != null) {
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(eMsg);  
				// The span covers the whole message; a null message clears the error instead.
				ssbuilder.setSpan(whiteTextSpan, 0, eMsg.length(), 0);
				editText.setError(ssbuilder);
			} else {
				editText.setError(null);
			}
			if(requestFocus) {
				editText.requestFocus();
			}

		} catch(Exception e) {

		}
	}
	
	public static void logout(Context activity, boolean gotoLogin, boolean removePassword) {

		// Only the "password" entry is removed, so other login values stay saved.
		SharedPreferences settings = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(removePassword) {
			editor.remove("password");
		}
		// commit writes synchronously and runs even when nothing was removed.
		editor.commit();
		
		if(gotoLogin) {
			UIHelper.startActivityClearTop(activity, LoginActivity.class);
		}
		
	}
	
	public static void logout(Context activity) {

		// Full logout: the saved password is removed and LoginActivity is opened with the
		// activities above it cleared.
		logout(activity, true, true);
	}
}
