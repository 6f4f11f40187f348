/*
 * Holds the app's user preferences for the dashboard, map, markers, notifications and nearby
 * search, with defaults given in the field initializers. loadSettings and saveSettings store and
 * restore the whole object through SavePrefs keyed by the Settings class, so adding or renaming a
 * field changes what is persisted. isExceededMaxVisibleUnits reads shared App state and uses no
 * instance field.
 */
package com.dalvanix.beans;

import android.app.Activity;

import com.dalvanix.gps.App;
import com.dalvanix.services.SavePrefs;
import com.google.android.gms.maps.model.CameraPosition;

public class Settings {
    private int dashboardRequestTimer = 5;
    private boolean unitGroups = true;
    /**
     * Null until a camera position is set, so callers must handle the case where no map view has
     * been saved.
     */
    private CameraPosition lastMapPosition;
    private int mapStyle = 0;
    private int markerSpeed = 2;
    private boolean showNotifications = true;
    private boolean updateMarkers = false;
    private boolean mapClustering = true;
    private boolean unitNames = true;
    private int notificationScreenLocation;
    /**
     * Exposed as isSettingUpdated and setSettingUpdated; nothing in this class changes it, so it
     * stays as callers set it.
     */
    private boolean isSettingUpdated = false;
    private boolean nearByLocation = true;
    private int nearByKm = 5;
    private int minStopDurationPosition = 0;

    /**
     * True only when App.visibleTrackerCount is strictly greater than App.imageMaxSize; equal
     * counts, e.g. both 50, give false.
     */
    public static boolean isExceededMaxVisibleUnits() {
    return App.imageMaxSize < App.visibleTrackerCount;
}

    /**
     * Never returns null: when load finds nothing it returns a new Settings with the field
     * defaults, and that object is not written until saveSettings is called.
     */
    public static Settings loadSettings(Activity activity) {
    SavePrefs<Settings> handler = new SavePrefs<>(activity, Settings.class);
    Settings settings = handler.load();
    if (settings == null)
        return new Settings();
    return settings;
}

    /**
     * Each call creates a new SavePrefs handler and writes the whole object, replacing whatever
     * was stored for Settings.
     */
    public static void saveSettings(Activity activity, Settings settings) {
    SavePrefs<Settings> handler = new SavePrefs<>(activity, Settings.class);
    handler.save(settings);
}

    public int getDashboardRequestTimer() {
        return dashboardRequestTimer;
    }

    public CameraPosition getLastMapPosition() {
        return lastMapPosition;
    }

    public int getMapStyle() {
        return mapStyle;
    }

    public int getMarkerSpeed() {
        return markerSpeed;
    }

    public int getMinStopDurationPosition() {
        return minStopDurationPosition;
    }

    public int getNearByKm() {
        return nearByKm;
    }

    public int getNotificationScreenLocation() {
        return notificationScreenLocation;
    }

    public boolean isMapClustering() {
        return mapClustering;
    }

    public boolean isNearByLocation() {
        return nearByLocation;
    }

    public boolean isSettingUpdated() {
        return isSettingUpdated;
    }

    public boolean isShowNotifications() {
        return showNotifications;
    }

    public boolean isUnitGroups() {
        return unitGroups;
    }

    public boolean isUnitNames() {
        return unitNames;
    }

    public boolean isUpdateMarkers() {
        return updateMarkers;
    }

    public void setDashboardRequestTimer(int dashboardRequestTimer) {
        this.dashboardRequestTimer = dashboardRequestTimer;
    }

    public void setLastMapPosition(CameraPosition lastMapPosition) {
        this.lastMapPosition = lastMapPosition;
    }

    public void setMapClustering(boolean mapClustering) {
        this.mapClustering = mapClustering;
    }

    public void setMapStyle(int mapStyle) {
        this.mapStyle = mapStyle;
    }

    public void setMarkerSpeed(int markerSpeed) {
        this.markerSpeed = markerSpeed;
    }

    public void setMinStopDurationPosition(int minStopDurationPosition) {
        this.minStopDurationPosition = minStopDurationPosition;
    }

    public void setNearByKm(int nearByKm) {
        this.nearByKm = nearByKm;
    }

    public void setNearByLocation(boolean nearByLocation) {
        this.nearByLocation = nearByLocation;
    }

    public void setNotificationScreenLocation(int notificationScreenLocation) {
        this.notificationScreenLocation = notificationScreenLocation;
    }

    public void setSettingUpdated(boolean settingUpdated) {
        isSettingUpdated = settingUpdated;
    }

    public void setShowNotifications(boolean showNotifications) {
        this.showNotifications = showNotifications;
    }

    public void setUnitGroups(boolean unitGroups) {
        this.unitGroups = unitGroups;
    }

    public void setUnitNames(boolean unitNames) {
        this.unitNames = unitNames;
    }

    public void setUpdateMarkers(boolean updateMarkers) {
        this.updateMarkers = updateMarkers;
    }
}
