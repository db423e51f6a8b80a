package com.ht.orders.ui;

import com.actionbarsherlock.app.SherlockActivity;

public class PlacesMapActivity extends SherlockActivity {
}
