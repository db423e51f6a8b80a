/*
 * Supplies order list pages to a pager. getCount returns AppManager.ORDER_NUM_ITEMS, and getItem
 * builds an OrderListFragment for each position, passing the ManageOrderActivity given to the
 * constructor.
 */
package com.ht.orders.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ht.orders.ui.ManageOrderActivity;
import com.ht.orders.ui.OrderListFragment;

public class OrderAdapter extends FragmentPagerAdapter {

	ManageOrderActivity manageOrder = null;
	public OrderAdapter(FragmentManager fm, ManageOrderActivity manageOrderActivity) {
		super(fm);
		manageOrder = manageOrderActivity;
	}

	@Override
	public int getCount() {
		
		return AppManager.ORDER_NUM_ITEMS;
	}

	@Override
	public Fragment getItem(int position) {
		
		return OrderListFragment.newInstance(position, manageOrder);
	}

}
