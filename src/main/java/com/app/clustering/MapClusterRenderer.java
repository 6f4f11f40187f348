/*
 * Subclasses the library's default renderer only to change single markers: before a lone item's
 * marker is added, its options get the item's own icon and snippet, while groups keep the default
 * cluster drawing.
 */
package com.app.clustering;

import android.content.Context;

import com.dalvanix.beans.MapClusterItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws a unit on its own with the item's icon, and puts the item's snippet (the unit's IMEI)
 * into the marker, where the info window reads it.
 */
public class MapClusterRenderer extends DefaultClusterRenderer<MapClusterItem> {

    public MapClusterRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions) {
        // Both calls return the same options object, so they chain.
        markerOptions.icon(item.getIcon()).snippet(item.getSnippet());
    }
}
