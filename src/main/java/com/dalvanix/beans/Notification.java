/*
 * The name is fixed at construction; only the enabled flag changes, through setEnabled, so a
 * stored list can be toggled in place.
 */
package com.dalvanix.beans;

/**
 * One event type (e.g. "zone_in") and whether its notifications are shown. The label is the
 * string resource "notification_" plus the name.
 */
public class Notification {
    private String name;
    private boolean enabled;

    public Notification(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
