/*
 * Location helpers built on Android's Location and LocationManager: a straight-line distance in
 * kilometres, and a best-effort last known position returned as a map LatLng.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {

    /**
     * distanceTo returns metres as a float, and dividing by 1000 gives kilometres, so 1500 m
     * becomes 1.5. The provider name passed to Location does not affect the distance.
     */
    public static double distanceKm(double lat1, double lng1,
                                    double lat2, double lng2) {
        Location locationA = new Location("locationA");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);

        Location locationB = new Location("locationA");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);

        float distance = locationA.distanceTo(locationB);
        return distance / 1000.0;
    }

    /**
     * Lookup order is GPS, then the best enabled provider for coarse accuracy, then network. No
     * new fix is requested, so the result may be old. Returns null when no provider has a fix,
     * when location permission is denied (SecurityException), or on any other failure, each of
     * which is logged.
     */
    public static LatLng getLastKnownLatLng(Activity activity) {
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (bestLocation == null) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                String best = locationManager.getBestProvider(criteria, true);
                bestLocation = locationManager.getLastKnownLocation(best);
                if (bestLocation == null) {
                    bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            if (bestLocation == null) {
                return null;
            }

            return new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
        } catch (SecurityException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
    

}
