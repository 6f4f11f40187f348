// Stands in for android-maps-utils' ClusterManager: keeps the items in its algorithm, and on
// cluster() has the renderer draw the algorithm's groups for the map's zoom. As the map's marker
// click listener it passes clicks on to the cluster and item listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.view.ClusterRenderer;

import java.util.Collection;

/**
 * Needs setAlgorithm and setRenderer before items are added.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private Algorithm<T> algorithm;
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void setAlgorithm(Algorithm<T> algorithm) {
        this.algorithm = algorithm;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void addItem(T item) {
        algorithm.addItem(item);
    }

    public void addItems(Collection<T> items) {
        algorithm.addItems(items);
    }

    public void removeItem(T item) {
        algorithm.removeItem(item);
    }

    public void clearItems() {
        algorithm.clearItems();
    }

    /**
     * Unlike the real manager, this is no camera-idle listener, so zoom changes redraw nothing
     * until cluster() is called.
     */
    public void cluster() {
        // Runs at once on the calling thread, where the real manager clusters in a background task
        // and renders later.
        renderer.onClustersChanged(algorithm.getClusters(map.getCameraPosition().zoom));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && clusterItemClickListener != null
                && clusterItemClickListener.onClusterItemClick(item);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
