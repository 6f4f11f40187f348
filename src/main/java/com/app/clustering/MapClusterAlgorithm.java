/*
 * Keeps items in insertion order and rebuilds every cluster on each getClusters call. Each item is
 * projected to Web Mercator and placed in a square grid cell sized for the zoom, and it joins the
 * cluster made by the first item that reached that cell.
 */
package com.app.clustering;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Groups the items that fall into the same grid cell of the map at a zoom level. A cell is 100 dp
 * wide on the Mercator world of 256 * 2^zoom dp, so items closer than about 100 dp on screen share
 * a cluster, placed at the first item's position.
 */
public class MapClusterAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    private static final int GRID_SIZE = 100;
    /**
     * A LinkedHashSet ignores an item equal to one it already holds, and its order decides which
     * item sets each cluster's position.
     */
    private final Set<T> items = new LinkedHashSet<>();

    @Override
    public void addItem(T item) {
        items.add(item);
    }

    @Override
    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    @Override
    public void clearItems() {
        items.clear();
    }

    @Override
    public void removeItem(T item) {
        items.remove(item);
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        // Cells per side: ceil(2.56) = 3 at zoom 0, and ceil(2621.44) = 2622 at zoom 10.
        long cells = (long) Math.ceil(256 * Math.pow(2, zoom) / GRID_SIZE);
        HashMap<Long, StaticCluster<T>> grid = new HashMap<>();
        for (T item : items) {
            LatLng position = item.getPosition();
            // The clamp keeps the log finite at the poles, where sin reaches ±1.
            double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
            long x = (long) ((position.longitude + 180) / 360 * cells);
            long y = (long) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * cells);
            // Row-major key: at zoom 0, latitude 0 and longitude 0 give x = 1, y = 1 and key 4.
            StaticCluster<T> cluster = grid.get(y * cells + x);
            if (cluster == null) {
                cluster = new StaticCluster<>(position);
                grid.put(y * cells + x, cluster);
            }
            cluster.add(item);
        }
        return new HashSet<>(grid.values());
    }
}
