/*
 * Shows existing orders as list rows, picking one of two row layouts from each order's status
 * code. All row content is filled in by ManageOrderActivity.getOrderView, which receives the view,
 * the order, the full list, the position and this adapter. Without that activity each row is an
 * empty placeholder text view.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ht.orders.databeans.ExistingOrder;

import java.util.List;

public class UpcomingOrderViewAdapter extends ArrayAdapter<ExistingOrder> {

	ManageOrderActivity manageOrder = null;
	List<ExistingOrder> orders = null;
	
	 public UpcomingOrderViewAdapter(Context context, List<ExistingOrder> objects, ManageOrderActivity activityContext, int resource, int textViewResourceId) {
		super(context, resource, objects);
		orders = objects;
		if(manageOrder == null) {
			this.manageOrder =activityContext;
		}
	}
	
	// APO rows and the others have different layouts, so the list recycles each only for its own.
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns type 1 for "APO" orders and 0 otherwise. This matches the layout chosen in
		// getView, so a recycled view always has the right layout.
		return "APO".equals(getItem(position).getStatusCode()) ? 1 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ExistingOrder order = getItem(position);
		View v = null;
		LayoutInflater vi = LayoutInflater.from(getContext());
		
		if(manageOrder == null) {
			// With no activity to fill rows, each position gets a freshly inflated placeholder
			// that has its text cleared.
			v = vi.inflate(R.layout.no_order_found_text_view, null);
			((TextView)v).setText("");
		
		} else {
			if(convertView == null) {
				View infView = null;
				if("APO".equals(order.getStatusCode())) {
					infView = vi.inflate(R.layout.apo_orders_layout, null);
				} else {
					infView = vi.inflate(R.layout.existing_orders_layout, null);
				}
				v = manageOrder.getOrderView(infView, order, orders,position, this);
			} else {
				// A recycled view already has the layout for this row's type, so it goes straight
				// back to the activity to be refilled.
				v = manageOrder.getOrderView(convertView, order, orders,position, this);
			}
		}
		return v;
	}
}
