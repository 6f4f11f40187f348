// Stands in for Google Play services' ConnectionResult (play-services-base): why a connection
// failed. The stand-in GoogleApiClient never fails, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {}
}
