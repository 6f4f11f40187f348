/*
 * Represents a tracker's stop: its position, start and end text, an address and the tracker's
 * name, plus ids, altitude, angle and params that only the setters fill. getRouteStop builds a
 * stop from an untyped row, and shareStop turns a stop into localized share text with a map link
 * and passes it to ShareUtils. getRouteStop does not set the name or address, so these must be set
 * before sharing for the text to include them.
 */
package com.dalvanix.beans;

import android.app.Activity;

import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.ShareUtils;

public class RouteStop {
    private String trackerName;
    private double lat;
    private double lng;
    private double altitude;
    private double angle;
    private String address;
    private String params;
    private String start;
    private String end;
    private long startId;
    private long endId;

    /**
     * Reads only indices 2 and 3 as latitude and longitude and 6 and 7 as start and end. Unlike
     * RouteItem.getRouteItem it never returns null: a null or short array or a bad number is
     * logged, and a partly filled stop is returned with every field after the failing step left at
     * its default (0.0 or null).
     */
    public static RouteStop getRouteStop(Object[] obj) {
        RouteStop route = new RouteStop();
        try {
            route.setLat(Double.parseDouble(obj[2].toString()));
            route.setLng(Double.parseDouble(obj[3].toString()));
            route.setStart(obj[6].toString());
            route.setEnd(obj[7].toString());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return route;
    }

    public static void shareStop(Activity activity, RouteStop stop) {
        // The title format is given the tracker name, and the description is given name, address,
        // start and end in that order, so the string resources' placeholders must follow this
        // order.
        String title = String.format(activity.getString(R.string.share_parking_title), stop.getTrackerName());
        String description = String.format(activity.getString(R.string.share_parking_description), stop.getTrackerName(), stop.getAddress(), stop.getStart(), stop.getEnd());
        // Concatenating doubles goes through Double.toString, so coordinates always use a dot
        // separator regardless of locale, e.g. q=41.0,29.5.
        String location = "\nhttps://maps.google.com/maps?q=" + stop.getLat() + "," + stop.getLng();
        ShareUtils.shareText(activity, title, description + location);
    }

    public String getAddress() {
        return address;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getAngle() {
        return angle;
    }

    public String getEnd() {
        return end;
    }

    public long getEndId() {
        return endId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getParams() {
        return params;
    }

    public String getStart() {
        return start;
    }

    public long getStartId() {
        return startId;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setEndId(long endId) {
        this.endId = endId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStartId(long startId) {
        this.startId = startId;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }
}
