// Stands in for Google Maps' Projection (play-services-maps): turns a LatLng into a point on the
// map view (Web Mercator, 256 dp tiles), for the current camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = 256 * density * Math.pow(2, camera.zoom);
        return new Point(
                (int) Math.round((x(location.longitude) - x(camera.target.longitude)) * scale + width / 2.0),
                (int) Math.round((y(location.latitude) - y(camera.target.latitude)) * scale + height / 2.0));
    }

    /**
     * Longitude as a fraction of the world's width, 0 at -180.
     */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Latitude as a fraction of the world's height, 0 at the top.
     */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
