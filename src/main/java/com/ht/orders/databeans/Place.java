package com.ht.orders.databeans;

import java.io.Serializable;

/**
 * One place of a PlacesList.
 */
public class Place implements Serializable {
}
