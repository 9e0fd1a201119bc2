/*
 * Immutable latitude and longitude pair, set only in the constructor; it is Serializable so it can
 * be stored or passed with Java serialization.
 */
package com.pelmebex.common.model;

/**
 * A position on the map.
 */
public class LatLonPoint implements java.io.Serializable {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
