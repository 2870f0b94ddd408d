/*
 * Declares the custom maps-receive permission name as a string constant.
 */
package com.jalretra.uci.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.bevbucks.permission.MAPS_RECEIVE";
    }
}
