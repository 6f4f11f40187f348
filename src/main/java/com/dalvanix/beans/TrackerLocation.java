/*
 * Holds one latitude and longitude pair with its address text; it serves as TrackerUpdate's
 * location and is written in place by Tracker.updateFromSocket.
 */
package com.dalvanix.beans;

import java.io.Serializable;

public class TrackerLocation implements Serializable {
    private double lat, lng;
    /**
     * Starts empty rather than null.
     */
    private String add = "";

    private boolean isUnitUpdatedLocation = false, isTrackerUpdatedLocation = false;

    public String getAdd() {
        return add;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isTrackerUpdatedLocation() {
        return isTrackerUpdatedLocation;
    }

    public boolean isUnitUpdatedLocation() {
        return isUnitUpdatedLocation;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setTrackerUpdatedLocation(boolean isTrackerUpdatedLocation) {
        this.isTrackerUpdatedLocation = isTrackerUpdatedLocation;
    }

    public void setUnitUpdatedLocation(boolean isUnitUpdatedLocation) {
        this.isUnitUpdatedLocation = isUnitUpdatedLocation;
    }

    @Override
    public String toString() {
        // Prints the values bracketed and comma-separated; for example lat 1.5, lng 2.0 and an
        // empty address give [1.5,2.0,].
        return "[" + lat + "," + lng + "," + add + "]";
    }
}
