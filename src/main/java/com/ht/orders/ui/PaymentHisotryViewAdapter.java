/*
 * Shows each CCOFPaymentDetailDataBean as a row of the payment history layout;
 * ManageOrderActivity.getPaymentHistoryView fills the row and receives the whole list, the
 * position and this adapter.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ht.orders.databeans.CCOFPaymentDetailDataBean;

import java.util.List;

public class PaymentHisotryViewAdapter extends ArrayAdapter<CCOFPaymentDetailDataBean>{
	
	/**
	 * getView calls this for every row, so the adapter needs a non-null activity.
	 */
	ManageOrderActivity manageOrder = null;
	
	List<CCOFPaymentDetailDataBean> paymentHistory = null;
	
	public PaymentHisotryViewAdapter( Context context, List<CCOFPaymentDetailDataBean> paymentHistory, ManageOrderActivity manageOrder, int resource, int textViewResourceId) {
		
		super( context, resource, paymentHistory );
		
		this.paymentHistory = paymentHistory;
		
		if( this.manageOrder==null )
			this.manageOrder = manageOrder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CCOFPaymentDetailDataBean paymentBean = getItem(position);

		View v = null;
		
		// A row is inflated only when no recycled view is offered; otherwise the recycled view is
		// refilled.
		if( convertView==null ){
		
			v =  LayoutInflater.from(getContext()).inflate(R.layout.payment_history_view, null);
			v = this.manageOrder.getPaymentHistoryView( v, paymentBean, paymentHistory, position, this );
		}
		
		else
			
			v = this.manageOrder.getPaymentHistoryView( convertView, paymentBean, paymentHistory, position, this );
		
		return v;
	}
}
