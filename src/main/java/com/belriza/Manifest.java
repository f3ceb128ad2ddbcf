/*
 * Holds the MAPS_RECEIVE permission name as a constant.
 */
package com.belriza;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE="com.belriza.permission.MAPS_RECEIVE";
        
    }
}
