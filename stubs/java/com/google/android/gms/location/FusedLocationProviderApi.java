// Stands in for Google Play services' FusedLocationProviderApi (play-services-location): location
// updates, taken from every enabled provider of the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public final class FusedLocationProviderApi {
    // One platform listener per listener, so asking again replaces the registration.
    private final HashMap<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {}

    /**
     * Throws SecurityException without location permission.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        android.location.LocationListener platformListener = listeners.get(listener);
        if (platformListener == null) {
            platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            listeners.put(listener, platformListener);
        }
        LocationManager locationManager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            // All enabled providers, no minimum time or distance, main looper: unlike Play
            // services, the request is ignored and callbacks never use the caller's looper.
            locationManager.requestLocationUpdates(provider, 0, 0, platformListener, Looper.getMainLooper());
        }
    }
}
