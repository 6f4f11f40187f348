/*
 * Map marker entry for the maps utility's clustering. The position is fixed at construction, and
 * the title, snippet and icon can be set afterward.
 */
package com.dalvanix.beans;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapClusterItem implements ClusterItem
{
    /**
     * Final, so moving a marker means creating a new item.
     */
    private final LatLng mPosition;
    private String title;
    private String snippet;
    /**
     * Not part of ClusterItem; it is stored for whatever renders the item.
     */
    private BitmapDescriptor icon;

    public MapClusterItem(double lat, double lng)
    {
        mPosition = new LatLng(lat, lng);
    }

    public BitmapDescriptor getIcon()
    {
        return icon;
    }

    @Override
    public LatLng getPosition()
    {
        return mPosition;
    }

    @Override
    public String getSnippet()
    {
        return snippet;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    public void setIcon(BitmapDescriptor icon)
    {
        this.icon = icon;
    }

    public void setSnippet(String snippet)
    {
        this.snippet = snippet;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
