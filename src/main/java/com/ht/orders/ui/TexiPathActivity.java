package com.ht.orders.ui;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.app.GeoCodeAddressParser;
import com.ht.orders.databeans.OrderPickupBean;

/**
 * Map of a tracked order: a marker at its pickup (AppManager.orderPickup) and one at its cab, whose
 * position getCabLocation gives for the customer's ETA order as geocode JSON.
 */
public class TexiPathActivity extends MapViewActivity {

	GoogleMap map = null;
	MarkerOptions pickupMarker = null;
	MarkerOptions cabMarker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OrderPickupBean pickup = AppManager.orderPickup;
		try {
			pickupMarker = new MarkerOptions()
					.position(new LatLng(Double.parseDouble(pickup.getLatitude()), Double.parseDouble(pickup.getLongitude())))
					.title(pickup.getPlaceName() + " " + pickup.getStreet1() + ", " + AppManager.getTownName(pickup.getCity()));
		} catch (NumberFormatException e) {
			// No pickup position known: only the cab is shown.
		}
		MessageManager.getCabLocation(AppManager.customerInfo.getEtaOrderId(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				LatLng cab = GeoCodeAddressParser.parseAddress(message);
				if (cab != null) {
					cabMarker = new MarkerOptions().position(cab).title("Cab " + AppManager.orderPickup.getCabNumber());
					showMarkers();
				}
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		showMarkers();
	}

	/** Puts both known markers on the map once it is ready, centred on the cab if known. */
	private void showMarkers() {
		if (map == null) {
			return;
		}
		map.clear();
		for (MarkerOptions marker : new MarkerOptions[] { pickupMarker, cabMarker }) {
			if (marker != null) {
				map.addMarker(marker);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
			}
		}
	}
}
