// Stands in for Google Maps' UiSettings (play-services-maps): the map's on-screen controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        // Only kept: the view draws no toolbar.
        mapToolbarEnabled = enabled;
    }
}
