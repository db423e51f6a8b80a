/*
 * Response model whose @Key fields the Google HTTP client fills from JSON.
 */
package com.ht.orders.databeans;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

/**
 * List of places.
 * 
 */
public class PlacesList implements Serializable {

	@Key
	public String status;

	@Key
	public List<Place> results;
}
