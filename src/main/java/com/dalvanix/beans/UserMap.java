package com.dalvanix.beans;

/**
 * Map display settings of the user, read by Tracker.getTrackerMapIcon; if they are null there, it
 * falls back to a blank icon.
 */
public class UserMap {

    private String icon;
    private boolean rememberMapPosition;
    private String routeColor;
    private String tailColor;
    private String routeHighlightColor;
    private boolean useTail;
    private SpeedColor[] speedColors;

    /**
     * @return the icon
     */
    public String getIcon() {
        // "arrow" selects green or red arrow markers by speed. Any other non-null value makes
        // Tracker use the downloaded icon, while null throws there and yields the blank fallback
        // icon.
        return icon;
    }

    /**
     * @return the routeColor
     */
    public String getRouteColor() {
        return routeColor;
    }

    /**
     * @return the routeHighlightColor
     */
    public String getRouteHighlightColor() {
        return routeHighlightColor;
    }

    /**
     * @return the speedColors
     */
    public SpeedColor[] getSpeedColors() {
        return speedColors;
    }

    /**
     * @return the tailColor
     */
    public String getTailColor() {
        return tailColor;
    }

    /**
     * @return the rememberMapPosition
     */
    public boolean isRememberMapPosition() {
        return rememberMapPosition;
    }

    /**
     * @return the useTail
     */
    public boolean isUseTail() {
        return useTail;
    }


    /**
     * @param icon the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @param rememberMapPosition the rememberMapPosition to set
     */
    public void setRememberMapPosition(boolean rememberMapPosition) {
        this.rememberMapPosition = rememberMapPosition;
    }

    /**
     * @param routeColor the routeColor to set
     */
    public void setRouteColor(String routeColor) {
        this.routeColor = routeColor;
    }

    /**
     * @param routeHighlightColor the routeHighlightColor to set
     */
    public void setRouteHighlightColor(String routeHighlightColor) {
        this.routeHighlightColor = routeHighlightColor;
    }

    /**
     * @param speedColors the speedColors to set
     */
    public void setSpeedColors(SpeedColor[] speedColors) {
        this.speedColors = speedColors;
    }

    /**
     * @param tailColor the tailColor to set
     */
    public void setTailColor(String tailColor) {
        this.tailColor = tailColor;
    }

    /**
     * @param useTail the useTail to set
     */
    public void setUseTail(boolean useTail) {
        this.useTail = useTail;
    }

}
