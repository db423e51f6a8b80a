package com.ht.orders.ui;

import com.actionbarsherlock.app.SherlockActivity;

public class OrderPaymentDetailActivity extends SherlockActivity {
}
