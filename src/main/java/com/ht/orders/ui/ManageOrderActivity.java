package com.ht.orders.ui;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ht.orders.databeans.CCOFPaymentDetailDataBean;
import com.ht.orders.databeans.ExistingOrder;

import java.util.List;

public class ManageOrderActivity extends SherlockFragmentActivity {

	public View getOrderView(View convertView, ExistingOrder order, List<ExistingOrder> orders, int position, UpcomingOrderViewAdapter adapter) {
		return convertView;
	}

	public View getPastOrderView(View convertView, ExistingOrder order, List<ExistingOrder> orders, int position, PastOrderViewAdapter adapter) {
		return convertView;
	}

	public View getPaymentHistoryView(View convertView, CCOFPaymentDetailDataBean payment, List<CCOFPaymentDetailDataBean> payments, int position, PaymentHisotryViewAdapter adapter) {
		return convertView;
	}
}
