package com.pelmebex.core.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

/**
 * All state is static. instance stays null until startLocationUpdates is first called, so
 * getInstance may return null.
 */
public class LocationTracker {
    public static LocationTracker instance;
    private static LocationManager locationManager = null;
    private static Location lastLocation = null;

    public static LocationTracker getInstance() {
        return instance;
    }

    public static void startLocationUpdates(Application app) {
        if(instance == null) {
            instance = new LocationTracker();
        }

        // Any exception, including a missing-permission SecurityException, is printed and
        // swallowed. Listeners registered before the failure stay registered.
        try {
            locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location lastLocationFine = null;
            Location lastLocationCoarse = null;

            // Try to get the last known fine location.
            if(PackageManager.PERMISSION_GRANTED == app.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                lastLocationFine = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // Try to get the last known coarse location.
            if(PackageManager.PERMISSION_GRANTED == app.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                lastLocationCoarse = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Whichever is better is the "last known location".
            lastLocation = lastLocationFine;
            if(isBetterLocation(lastLocationCoarse, lastLocation)) {
                lastLocation = lastLocationCoarse;
            }

            // loop locations listening for when location is better than last known
            List<String> providers = locationManager.getAllProviders();
            if (providers != null && providers.size() > 0) {
                for (String provider : providers) {
                    if (provider != null) {
                        if (LocationManager.GPS_PROVIDER.equals(provider)) {
                            // Request GPS updates.
                            if (ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            if(ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(provider)) {
                                // Min time 0 and min distance 0 ask for every update the provider
                                // produces. The same listener serves all providers.
                                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                            }
                        } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                            // Request Network updates.
                            if(locationManager.isProviderEnabled(provider)) {
                                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                            }
                        } else if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                            //Request Passive updates.
                            if(locationManager.isProviderEnabled(provider)) {
                                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Returns true when currentBestLocation is null, and false when only location is null.
        boolean isBetterLocation=false;
        if (currentBestLocation != null) {
            if (location != null) {
                // A gap of more than one minute decides on its own: a fix 90 s newer wins
                // regardless of accuracy, and one 90 s older always loses.
                final int ONE_MINUTE = 1000 * 60;
                long timeDelta = location.getTime() - currentBestLocation.getTime();
                boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
                boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
                boolean isNewer = timeDelta > 0;

                // If it's been more than a minute since the current location, use the new location
                // because the user has likely moved
                if (isSignificantlyNewer) {
                    isBetterLocation = true;
                    // If the new location is more than a minute older, it must be worse
                } else if (isSignificantlyOlder) {
                    isBetterLocation = false;
                } else {
                    // Check whether the new location fix is more accurate
                    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    // A newer fix up to 200 m less accurate can still win, but only if it comes
                    // from the same provider.
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                    // Check if the old and new location are from the same provider
                    boolean isFromSameProvider = equalsNullSafe(location.getProvider(), currentBestLocation.getProvider());

                    // Determine location quality using a combination of timeliness and accuracy
                    if (isMoreAccurate) {
                        isBetterLocation = true;
                    } else if (isNewer && !isLessAccurate) {
                        isBetterLocation = true;
                    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                        isBetterLocation = true;
                    }
                }
            }
        } else {
            isBetterLocation = true;
        }
	    return isBetterLocation;
    }

    private static boolean equalsNullSafe(String a, String b) {
        // Two null providers count as equal.
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Stops updates from all providers for the shared listener. lastLocation and LocationHolder
     * keep their values.
     */
    public static void stopLocationUpdates() {
        if(locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private static LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Whether or not the new fix wins, LocationHolder is rewritten from lastLocation, so
            // it mirrors the kept fix whenever lastLocation is set.
            if(isBetterLocation(location, lastLocation)) {
                lastLocation = location;
                if(lastLocation != null) {
                    LocationHolder.getInstance().latitude = lastLocation.getLatitude();
                    LocationHolder.getInstance().longitude = lastLocation.getLongitude();
                }
            }
            else if(lastLocation != null) {
                LocationHolder.getInstance().latitude = lastLocation.getLatitude();
                LocationHolder.getInstance().longitude = lastLocation.getLongitude();
            }
            Log.e(this.getClass().getName(),"location lat:"+location.getLatitude()+",lon:"+location.getLongitude());
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(this.getClass().getName(),"onStatusChanged");
        }
        public void onProviderEnabled(String provider) {
            Log.e(this.getClass().getName(),"onProviderEnabled");
        }
        public void onProviderDisabled(String provider) {
            Log.e(this.getClass().getName(),"onProviderDisabled");
        }
    };
}
