/*
 * Feeds a pager a fixed number of profile list pages, given by
 * AppManager.CUSTOMER_PROFILE_NUM_ITEMS. Each page index becomes a CustomerProfileListFragment
 * built by newInstance from that index and the CustomerProfileActivity kept from the constructor.
 */
package com.ht.orders.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ht.orders.ui.CustomerProfileActivity;
import com.ht.orders.ui.CustomerProfileListFragment;

public class CustomerProfilePagerAdapter extends FragmentPagerAdapter {
	

	CustomerProfileActivity customerProfile = null;
	public CustomerProfilePagerAdapter(FragmentManager fm,CustomerProfileActivity customerProfileActivity) {
		super(fm);
		customerProfile = customerProfileActivity;
		
	}

	@Override
	public int getCount() {
		
		return AppManager.CUSTOMER_PROFILE_NUM_ITEMS;
	}

	@Override
	public Fragment getItem(int position) {
		
		return CustomerProfileListFragment.newInstance(position, customerProfile);
	}

}
