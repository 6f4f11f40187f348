// Stands in for android-maps-utils' DefaultClusterRenderer: each cluster of two or more items
// becomes one marker titled with its size, every other item a marker of its own. Subclasses dress
// the markers in onBeforeClusterItemRendered / onBeforeClusterRendered.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final GoogleMap map;
    private final HashMap<T, Marker> itemMarkers = new HashMap<>();
    private final HashMap<Marker, T> markerItems = new HashMap<>();
    private final HashMap<Marker, Cluster<T>> markerClusters = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        // context and clusterManager are ignored in this stub, while the library uses them for
        // icon density and its marker collections.
        this.map = map;
    }

    /**
     * Replaces the markers of the last rendering with new ones.
     */
    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : markerItems.keySet()) {
            marker.remove();
        }
        for (Marker marker : markerClusters.keySet()) {
            marker.remove();
        }
        itemMarkers.clear();
        markerItems.clear();
        markerClusters.clear();
        for (Cluster<T> cluster : clusters) {
            // Two items already make a cluster in this stub, while the library's default needs
            // more items before it draws a cluster marker.
            if (cluster.getSize() >= 2) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                markerClusters.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    itemMarkers.put(item, marker);
                    markerItems.put(marker, item);
                }
            }
        }
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle()).snippet(item.getSnippet());
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // The library shows the count in a drawn icon instead of a title.
        markerOptions.title(String.valueOf(cluster.getSize())).icon(BitmapDescriptorFactory.defaultMarker());
    }

    /**
     * The marker showing item on its own; null while the item is in a cluster or not rendered.
     */
    public Marker getMarker(T item) {
        return itemMarkers.get(item);
    }

    @Override
    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }

    @Override
    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }
}
