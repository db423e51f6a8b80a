/*
 * Supplies the rows of a customer's common places list by handing each row to
 * CustomerProfileActivity. getView inflates contact_place_layout when no recycled view is offered,
 * then passes the view, the item, its position and this adapter to getCommonPlaceView, and shows
 * the view that method returns. Row content and any row behaviour therefore live in the activity.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ht.orders.R;
import com.ht.orders.databeans.CustomerCommonPlaceDataBean;

import java.util.List;

public class CustomerCommonPlacesAdapter extends ArrayAdapter<CustomerCommonPlaceDataBean> {
	static Integer phoneNumberCount = 0;
	static Integer commonPlacesCount = 0;
	static Integer creditCardsCount = 0;
	
	CustomerProfileActivity customerProfile = null;
	List<CustomerCommonPlaceDataBean> customerCommonPlaces = null;
	int position = 0;
	int layoutId = 0;
	/**
	 * The layoutId passed to the superclass is not used for rows, because getView always inflates
	 * contact_place_layout.
	 */
	public CustomerCommonPlacesAdapter(Context context, List<CustomerCommonPlaceDataBean> customerCommonPlace, CustomerProfileActivity customerProfile, int layoutId, int position) {
		super(context, layoutId, customerCommonPlace);
		this.customerCommonPlaces = customerCommonPlace;
		if (this.customerProfile == null) {
			this.customerProfile =  customerProfile;
		}
	}
	
	
	/**
	 * Recycled views skip inflation and go straight to the activity's binder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerCommonPlaceDataBean customerCommonPlace = getItem(position);
		System.out.println("inside getView().., pistion: "+position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_place_layout, null);
			convertView = customerProfile.getCommonPlaceView(convertView, customerCommonPlace, position, this);
		} else {
			convertView = customerProfile.getCommonPlaceView(convertView, customerCommonPlace, position, this);
		}
		return convertView;
    }  
}
