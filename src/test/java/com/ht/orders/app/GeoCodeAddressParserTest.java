/*
 * Feeds GeoCodeAddressParser.parseAddress hand-built geocode replies and checks which LatLng it
 * returns, or that it returns null.
 */
package com.ht.orders.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoCodeAddressParserTest {

	private static String result(String lat, String lng) {
		// lat and lng go in as raw JSON numbers, not quoted strings.
		return "{\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}}";
	}

	@Test
	public void theLastResultWithNoZeroCoordinateWins() {
		// Results with a 0 latitude or longitude are skipped, so of the four, the second (42.0,
		// -87.7) is the last usable one and wins over the first.
		LatLng at = GeoCodeAddressParser.parseAddress("{\"results\":[" + result("41.9", "-87.6") + ","
				+ result("42.0", "-87.7") + "," + result("0", "-87.8") + "," + result("42.1", "0") + "]}");
		assertEquals(42.0, at.latitude, 0);
		assertEquals(-87.7, at.longitude, 0);
	}

	@Test
	public void noUsablePositionGivesNull() {
		// An all-zero position, an empty results array, text that is not JSON and a geometry
		// without location each give null rather than an exception.
		assertNull(GeoCodeAddressParser.parseAddress("{\"results\":[" + result("0", "0") + "]}"));
		assertNull(GeoCodeAddressParser.parseAddress("{\"results\":[]}"));
		assertNull(GeoCodeAddressParser.parseAddress("not json"));
		assertNull(GeoCodeAddressParser.parseAddress("{\"results\":[{\"geometry\":{}}]}"));
	}
}
