// Stands in for Google Maps' CameraUpdate (play-services-maps): a camera move that
// GoogleMap.moveCamera/animateCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MAX_ZOOM = 21;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /**
     * A NaN zoom keeps the current one; with bounds, the target and zoom are fitted to them.
     */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(GoogleMap map) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target,
                    Float.isNaN(zoom) ? map.getCameraPosition().zoom : zoom);
        }
        // The largest zoom at which the bounds' width and height both fit inside the padded view.
        double tile = 256 * map.density();
        double width = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
        double height = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
        // Before layout the size falls back to the screen's (see GoogleMap.width), where the real
        // map throws for this update until its view is laid out.
        double fit = Math.min(Math.log((map.width() - 2 * padding) / (width * tile)),
                Math.log((map.height() - 2 * padding) / (height * tile))) / Math.log(2);
        return CameraPosition.fromLatLngZoom(bounds.getCenter(),
                (float) Math.max(0, Math.min(MAX_ZOOM, fit)));
    }
}
