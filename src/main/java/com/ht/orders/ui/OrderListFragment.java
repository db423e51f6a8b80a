package com.ht.orders.ui;

import android.support.v4.app.Fragment;

public class OrderListFragment extends Fragment {

	public static OrderListFragment newInstance(int position, ManageOrderActivity activity) {
		return new OrderListFragment();
	}
}
