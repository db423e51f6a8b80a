/*
 * Builds one pager page of ManageOrderActivity from the AppManager list for its position, choosing
 * the upcoming, past or payment adapter. When that list is empty, it shows a single text view
 * instead of a list.
 */
package com.ht.orders.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.orders.app.AppManager;

/**
 * One tab of ManageOrderActivity: 0 upcoming orders, 1 past orders, 2 payment history.
 */
public class OrderListFragment extends Fragment {

	/**
	 * The activity argument is not kept. Only the position goes into the arguments, which survive
	 * the fragment being rebuilt.
	 */
	public static OrderListFragment newInstance(int position, ManageOrderActivity activity) {
		OrderListFragment fragment = new OrderListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is taken from getActivity(), so a fragment that Android rebuilds works too.
		ManageOrderActivity manageOrder = (ManageOrderActivity) getActivity();
		int position = getArguments().getInt("position");
		ListAdapter adapter;
		if (position == 0) {
			adapter = new UpcomingOrderViewAdapter(manageOrder, AppManager.existingOrders, manageOrder, R.layout.existing_orders_layout, 0);
		} else if (position == 1) {
			adapter = new PastOrderViewAdapter(manageOrder, AppManager.pastOrders, manageOrder, R.layout.past_orders_layout, 0);
		} else {
			adapter = new PaymentHisotryViewAdapter(manageOrder, AppManager.CCOFPaymentHistory, manageOrder, R.layout.payment_history_view, 0);
		}
		// An empty list shows the string at this position of the no_order_found array, so that
		// array needs one entry per tab, three for positions 0 to 2.
		if (adapter.isEmpty()) {
			TextView empty = (TextView) inflater.inflate(R.layout.no_order_found_text_view, container, false);
			empty.setText(getResources().getStringArray(R.array.no_order_found)[position]);
			return empty;
		}
		ListView list = new ListView(manageOrder);
		list.setAdapter(adapter);
		return list;
	}
}
