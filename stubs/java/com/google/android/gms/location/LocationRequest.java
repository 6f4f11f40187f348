// Stands in for Google Play services' LocationRequest (play-services-location): how often locations
// are wanted. The code takes the defaults: every location the platform reports.
package com.google.android.gms.location;

public final class LocationRequest {
    private LocationRequest() {}

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
