/*
 * Holds two custom permission names as string constants inside a nested permission class.
 */
package com.ht.orders.ui;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ht.orders.ui.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.ht.orders.ui.permission.MAPS_RECEIVE";
    }
}
