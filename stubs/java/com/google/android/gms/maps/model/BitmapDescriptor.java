// Stands in for Google Maps' BitmapDescriptor (play-services-maps): a marker image, either a
// bitmap or the default pin in a hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /**
     * The bitmap given to fromBitmap; null for a default pin.
     */
    public Bitmap getBitmap() {
        // The real BitmapDescriptor has no such getter.
        return bitmap;
    }
}
