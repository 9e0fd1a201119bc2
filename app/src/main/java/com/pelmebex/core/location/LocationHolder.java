/*
 * Holds the latest latitude and longitude as one shared lazily created instance. Both start at 0
 * until another caller sets them.
 */
package com.pelmebex.core.location;

public class LocationHolder {
    private static LocationHolder instance = null;

    public double latitude;// 纬度
    public double longitude;// 经度

    LocationHolder() {
        super();
    }

    public static LocationHolder getInstance() {
        if (instance == null) {
            instance = new LocationHolder();
            instance.latitude = 0;
            instance.longitude = 0;
        }
        return instance;
    }
}
