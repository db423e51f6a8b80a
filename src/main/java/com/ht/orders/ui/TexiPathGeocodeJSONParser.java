/*
 * Walks the results array in order and copies each result's geometry.location lat and lng as
 * strings into a map of its own, giving one entry per result in the reply's order. An empty
 * results array gives an empty list.
 */
package com.ht.orders.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a geocode reply: one map with the keys "lat" and "lng" per result's geometry location.
 */
public class TexiPathGeocodeJSONParser {

	public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		JSONArray results = jObject.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			// A result lacking geometry or location, or a location lacking lat or lng, throws
			// JSONException and the whole parse fails with no partial list.
			JSONObject location = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
			HashMap<String, String> place = new HashMap<String, String>();
			place.put("lat", location.getString("lat"));
			place.put("lng", location.getString("lng"));
			places.add(place);
		}
		return places;
	}
}
