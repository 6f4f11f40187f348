// Stands in for android-maps-utils' ClusterItem: an item that ClusterManager may group with its
// neighbours.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
