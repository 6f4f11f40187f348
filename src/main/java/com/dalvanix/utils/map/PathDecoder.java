/*
 * Turns an encoded polyline string into LatLng points, summing the deltas so that each point is
 * absolute.
 */
package com.dalvanix.utils.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a path in Google's encoded polyline format, as the server sends route lines.
 */
public class PathDecoder {

    /**
     * Each point is two signed deltas (latitude, longitude) from the previous point, in units of
     * 1e-5 degrees, written as 5-bit groups plus 63 with 0x20 on every group but the last.
     */
    public static List<LatLng> decode(String path) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // An empty string gives an empty list; a string that ends in the middle of a group makes
        // charAt throw StringIndexOutOfBoundsException.
        while (index < path.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    b = path.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zigzag sign: a result of 2 gives +1, 1 gives ~0 = -1, and 3 gives -2.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // lat and lng are running totals in units of 1e-5 degrees; for example, 3785000
            // becomes 37.85.
            points.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return points;
    }
}
