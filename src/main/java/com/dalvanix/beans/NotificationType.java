/*
 * setNotifications keeps the given list itself, so later changes to that list show through
 * getNotifications.
 */
package com.dalvanix.beans;

import java.util.ArrayList;

/**
 * The stored on/off switch of each event type's notifications. The list is null until defaults
 * are set.
 */
public class NotificationType {
    private ArrayList<Notification> notifications;

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }
}
