/*
 * Holds a tracker's latest reading: two time strings, altitude, angle, speed, ACC, a connection
 * value, params and a TrackerLocation. Tracker.updateFromSocket fills it from a socket position
 * row, and the map and share helpers in Tracker read speed and location from it.
 */
package com.dalvanix.beans;

import java.io.Serializable;

public class TrackerUpdate implements Serializable {
    private String onTracker = "", onServer = "";
    private double onAltitude, onAngle;
    private int onSpeed;
    /**
     * Null until set; Tracker.getTrackerMarkerColor and shareTracker dereference it without a
     * check.
     */
    private TrackerLocation onLocation;
    private String onParams = "";
    /**
     * Starts at -1 and is only overwritten when a socket row has a ninth entry, so -1 remains
     * after rows of exactly eight entries.
     */
    private int onAcc = -1;
    private int onVC;


    /**
     * @return the onAcc
     */
    public int getOnAcc() {
        return onAcc;
    }

    public double getOnAltitude() {
        return onAltitude;
    }

    public double getOnAngle() {
        return onAngle;
    }

    public TrackerLocation getOnLocation() {
        return onLocation;
    }
    public String getOnServer() {
        return onServer;
    }
    public int getOnSpeed() {
        return onSpeed;
    }
    public String getOnTracker() {
        return onTracker;
    }

    public int getOnVC() {
        return onVC;
    }

    public String getParams() {
        return onParams;
    }

    /**
     * @param onAcc the onAcc to set
     */
    public void setOnAcc(int onAcc) {
        this.onAcc = onAcc;
    }

    public void setOnAltitude(double onAltitude) {
        this.onAltitude = onAltitude;
    }

    public void setOnAngle(double onAngle) {
        this.onAngle = onAngle;
    }

    public void setOnLocation(TrackerLocation onLocation) {
        this.onLocation = onLocation;
    }

    public void setOnServer(String onServer) {
        this.onServer = onServer;
    }

    public void setOnSpeed(int onSpeed) {
        this.onSpeed = onSpeed;
    }

    public void setOnTracker(String onTracker) {
        this.onTracker = onTracker;
    }

    /**
     * @param onVC the onVC to set
     */
    public void setOnVC(int onVC) {
        this.onVC = onVC;
    }

    public void setParams(String onParams) {
        this.onParams = onParams;
    }

    @Override
    public String toString() {
        // Leaves out onAcc and onVC.
        return "onTracker: " + onTracker + " , onServer: " + onServer + " , onAltitude: " + onAltitude + " , onAngle: " + onAngle + " , onSpeed: " + onSpeed + " , onLocation: " + onLocation + " , params: " + onParams;
    }

}
