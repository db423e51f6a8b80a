package com.ht.orders.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.CustomerCreditCard;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the customer profile: 0 contacts, 1 common places, 2 credit cards (the default
 * card first). The rows are built by CustomerProfileActivity through the page's adapter.
 */
public class CustomerProfileListFragment extends ListFragment {

	public static CustomerProfileListFragment newInstance(int position, CustomerProfileActivity activity) {
		CustomerProfileListFragment fragment = new CustomerProfileListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is taken from getActivity(), so a fragment that Android rebuilds works too.
		CustomerProfileActivity profile = (CustomerProfileActivity) getActivity();
		int position = getArguments().getInt("position");
		switch (position) {
		case 0:
			setListAdapter(new CustomerContactsAdapter(profile, AppManager.customerContacts, profile, R.layout.contact_place_layout, position));
			break;
		case 1:
			setListAdapter(new CustomerCommonPlacesAdapter(profile, AppManager.customerCommonPlaces, profile, R.layout.contact_place_layout, position));
			break;
		default:
			List<CustomerCreditCard> cards = new ArrayList<CustomerCreditCard>();
			if ("1".equals(AppManager.defaultCreditCard.getDefaultCard())) {
				cards.add(AppManager.defaultCreditCard);
			}
			cards.addAll(AppManager.customerCreditsList);
			setListAdapter(new CustomerCreditCardsAdapter(profile, cards, profile, R.layout.credit_card_layout, position));
			break;
		}
	}
}
