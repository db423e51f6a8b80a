package com.ht.orders.ui;

import android.support.v4.app.Fragment;

public class CustomerProfileListFragment extends Fragment {

	public static CustomerProfileListFragment newInstance(int position, CustomerProfileActivity activity) {
		return new CustomerProfileListFragment();
	}
}
