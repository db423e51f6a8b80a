/*
 * Backs a list of check boxes whose checked states live in a Boolean array owned by the caller and
 * indexed like the items list. getView reads each row's state from that array and writes every
 * toggle back into it, so the caller reads the selection straight from the array.
 */
package com.ht.orders.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * A list of check boxes, one per item; each toggle is written back into the array it was given.
 */
public class DropDownListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> items;
	/**
	 * Holds the caller's array itself, so writes here are seen by the caller. It must be at least
	 * as long as items, and a null entry shows as unchecked.
	 */
	private final Boolean[] checkSelected;

	public DropDownListAdapter(Context context, ArrayList<String> items, Boolean[] checkSelected) {
		this.context = context;
		this.items = items;
		this.checkSelected = checkSelected;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheckBox checkBox = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
		// The listener is cleared before setChecked so that restoring a recycled box's state does
		// not write the previous row's value into that row's slot.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(items.get(position));
		checkBox.setChecked(Boolean.TRUE.equals(checkSelected[position]));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkSelected[position] = isChecked;
			}
		});
		return checkBox;
	}
}
