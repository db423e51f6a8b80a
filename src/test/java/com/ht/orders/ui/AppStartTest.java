/*
 * Collects texts depth-first from the content root, in the layout's view order, and compares them
 * to one expected string.
 */
package com.ht.orders.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ht.orders.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the stand-in CDS, then the launcher LoginActivity under Robolectric; prints
 * what the screen shows ("[...]" is an empty field's hint).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void loginScreenComesUp() {
		TestSupport.startCds();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		List<String> shown = new ArrayList<String>();
		collect(login.findViewById(android.R.id.content), shown);
		System.out.println("The login screen shows:\n  " + String.join("\n  ", shown));
		// The expected string follows the layout's view order and its resource texts, so adding,
		// hiding or rewording a visible TextView changes it.
		assertEquals("[[E-mail], [Password], Login, Forgot Password?, Register]", shown.toString());
	}

	private static void collect(View view, List<String> shown) {
		// A view that is not VISIBLE is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView, EditTexts included, is shown as its hint in brackets, e.g.
			// "[E-mail]".
			shown.add(text.length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]");
		}
		// Views that are not ViewGroups run no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), shown);
		}
	}
}
