package com.ht.orders.ui;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map centred on the user's position, given as the double extras "user_latitude" and
 * "user_longitude", with one marker there.
 */
public class PlacesMapActivity extends MapViewActivity {

	LatLng userPosition = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userPosition = new LatLng(getIntent().getDoubleExtra("user_latitude", 0),
				getIntent().getDoubleExtra("user_longitude", 0));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		map.addMarker(new MarkerOptions().position(userPosition));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 15));
	}
}
