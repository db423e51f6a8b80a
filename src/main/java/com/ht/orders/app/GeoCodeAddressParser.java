package com.ht.orders.app;

import com.google.android.gms.maps.model.LatLng;
import com.ht.orders.ui.TexiPathGeocodeJSONParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GeoCodeAddressParser {

	
	/**
	 * Returns the coordinates of the last result whose latitude and longitude are both nonzero, or
	 * null. Bad JSON or a missing lat or lng key also gives null, because every exception is
	 * swallowed.
	 */
	public static LatLng parseAddress (String data)
	{
		
		LatLng latLng = null;
		//instantiating TexiPathGeocodeJSONParser class
		TexiPathGeocodeJSONParser parser = new TexiPathGeocodeJSONParser();
		JSONObject jObject;
		
		try 
		{
			//getting JSON object from retrieved data
			jObject = new JSONObject(data);
			//Executing parse method of JSONParser class
			List<HashMap<String, String>> place = parser.parse(jObject);
			
			for(int i=0;i<place.size();i++)
			{
				//Getting each element of List<HashMap<String, String>> place
				HashMap<String, String> hmPlace = place.get(i);
				double lat = Double.parseDouble(hmPlace.get("lat"));
				double lng = Double.parseDouble(hmPlace.get("lng"));
				
				// A zero in either coordinate counts as no position.
				if(lat !=0.0 && lng !=0.0) {
					latLng = new LatLng(lat,lng);
				}
		}
	}
	catch(Exception e){
		
	}
	return latLng;
}
}
