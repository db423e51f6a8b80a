/*
 * Turns a list of ExistingOrder items into rows of the past-orders layout, handing the filling of
 * each row to ManageOrderActivity when one is supplied.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.orders.databeans.ExistingOrder;

import java.util.List;

/**
 * Without a ManageOrderActivity, rows are read-only: they show the order's text, with the
 * rate-driver button and separator line hidden. Otherwise manageOrder fills both new and recycled
 * rows.
 */
public class PastOrderViewAdapter extends ArrayAdapter<ExistingOrder>{
	
	/**
	 * Null selects read-only mode in getView; it is set once, in the constructor.
	 */
	ManageOrderActivity manageOrder = null;
	
	/**
	 * The same list given to the superclass; getPastOrderView receives it whole, together with
	 * each row's position.
	 */
	List<ExistingOrder> pastOrders = null;
	
	public PastOrderViewAdapter( Context context, List<ExistingOrder> pastOrders, ManageOrderActivity manageOrder, int resource, int textViewResourceId) {
		
		super( context, resource, pastOrders );
		
		this.pastOrders = pastOrders;
		
		if( this.manageOrder==null )
			this.manageOrder = manageOrder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ExistingOrder pastOrder = getItem(position);

		LayoutInflater inflater = LayoutInflater.from(getContext());

		View v = null;
		
		// Read-only rows ignore convertView and inflate a new row on every call.
		if( manageOrder == null ){
			
			v = inflater.inflate(R.layout.past_orders_layout, null);
			((TextView) v.findViewById(R.id.text_view_order_detail)).setText(ManageOrderActivity.orderText(pastOrder));
			Button rateDriverButton = (Button) v.findViewById(R.id.button_rate_driver);
			rateDriverButton.setVisibility(View.GONE);
			
			ImageView lineImage = (ImageView) v.findViewById(R.id.image_view_line);
			lineImage.setVisibility(View.GONE);
		}
		
		else if( convertView==null ){
		
			v =  inflater.inflate(R.layout.past_orders_layout, null);
			// A new row is inflated only when no recycled view is offered; getPastOrderView fills
			// either kind, and the view it returns becomes the row.
			v = this.manageOrder.getPastOrderView( v, pastOrder, pastOrders, position, this );
		}
		
		else
			
			v = this.manageOrder.getPastOrderView( convertView, pastOrder, pastOrders, position, this );
		
		return v;
	}
}
