/*
 * Holds one recorded track point (time, position, altitude, heading, speed and a raw params
 * string) and builds it from an untyped row through getRouteItem, which maps array positions to
 * fields in a fixed order; the other members are plain accessors.
 */
package com.dalvanix.beans;

import com.dalvanix.utils.DateUtils;

import java.util.Date;

public class RouteItem {
    private Date date;
    private double lng;
    private double lat;
    private double speed;
    private double altitude;
    private double angle;
    private String params;

    /**
     * Expects at least seven elements in the order date text, latitude, longitude, altitude,
     * angle, speed, params, so latitude comes before longitude even though the fields are declared
     * the other way; extra elements are ignored. A null or short array gives null, and the catch
     * turns any parse failure or null element into null as well, so callers must null-check rather
     * than catch.
     */
    public static RouteItem getRouteItem(Object[] arr) {
        if (arr == null || arr.length < 7) return null;
        try {
            RouteItem item = new RouteItem();
            item.setDate(DateUtils.parseDateTime(arr[0].toString()));
            item.setLat(Double.parseDouble(arr[1].toString()));
            item.setLng(Double.parseDouble(arr[2].toString()));
            item.setAltitude(Double.parseDouble(arr[3].toString()));
            item.setAngle(Double.parseDouble(arr[4].toString()));
            item.setSpeed(Double.parseDouble(arr[5].toString()));
            item.setParams(arr[6].toString());
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public double getAltitude() {
        return altitude;
    }

    public double getAngle() {
        return angle;
    }

    public Date getDate() {
        return date;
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

    public double getSpeed() {
        return speed;
    }

    public void setAltitude(double altitude) {this.altitude = altitude;}

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setDate(Date date) {
        this.date = date;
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

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
