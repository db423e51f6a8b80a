/*
 * Builds the rows of a customer's credit card list by delegating each one to
 * CustomerProfileActivity. When no recycled view is offered, credit_card_layout is inflated. The
 * view, card, position and this adapter then go to getCreditCardView, and the view it returns is
 * shown, so card display logic lives in the activity.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ht.orders.R;
import com.ht.orders.databeans.CustomerCreditCard;

import java.util.List;

public class CustomerCreditCardsAdapter extends ArrayAdapter<CustomerCreditCard> {
	static Integer phoneNumberCount = 0;
	static Integer commonPlacesCount = 0;
	static Integer creditCardsCount = 0;
	
	CustomerProfileActivity customerProfile = null;
	List<CustomerCreditCard> customerCreditCards = null;
	int position = 0;
	int layoutId = 0;
	public CustomerCreditCardsAdapter(Context context, List<CustomerCreditCard> customerCreditCard, CustomerProfileActivity customerProfile, int layoutId, int position) {
		super(context, layoutId, customerCreditCard);
		this.customerCreditCards = customerCreditCard;
		if (this.customerProfile == null) {
			this.customerProfile =  customerProfile;
		}
	}
	
	/**
	 * The layout given to the constructor is not used here; rows always come from
	 * credit_card_layout, and recycled views are rebound without inflating.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerCreditCard customerCreditCard = getItem(position);
		System.out.println("inside getView().., pistion: "+position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.credit_card_layout, null);
			convertView = customerProfile.getCreditCardView(convertView, customerCreditCard, position, this);
		} else {
			convertView = customerProfile.getCreditCardView(convertView, customerCreditCard, position, this);
		}
		return convertView;
    }
}
