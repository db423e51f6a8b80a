package com.ht.orders.ui;

import com.actionbarsherlock.app.SherlockActivity;

public class RateDriverActivity extends SherlockActivity {
}
