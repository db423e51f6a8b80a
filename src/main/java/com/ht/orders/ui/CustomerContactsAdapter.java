/*
 * Builds the rows of a customer's contact list by delegating each one to CustomerProfileActivity.
 * A fresh contact_place_layout is inflated only when no recycled view exists; the view, contact,
 * position and this adapter then go to getContactView, whose returned view is shown.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ht.orders.R;
import com.ht.orders.databeans.CustomerContact;

import java.util.List;

public class CustomerContactsAdapter extends ArrayAdapter<CustomerContact> {
	CustomerProfileActivity customerProfile = null;
	List<CustomerContact> customerContacts = null;

	public CustomerContactsAdapter(Context context, List<CustomerContact> customerData, CustomerProfileActivity customerProfile, int layoutId, int position) {
		super(context, layoutId, customerData);
		this.customerContacts = customerData;
		if (this.customerProfile == null) {
			this.customerProfile =  customerProfile;
		}
	}
	
	/**
	 * The position is also printed to standard output on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerContact customerContact = getItem(position);
		System.out.println("inside getView().., pistion: "+position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_place_layout, null);
			convertView = customerProfile.getContactView(convertView, customerContact, position, this);
		} else {
			convertView = customerProfile.getContactView(convertView, customerContact, position, this);	
		}
		return convertView;
    }  
}
