/*
 * The token is fixed at construction and has no getter, so only a reflective serializer reads it.
 */
package com.dalvanix.beans;

/**
 * The device's push token, stored in prefs and sent as "device" with login, settings and logout
 * requests so the server can push events to this device.
 */
public class UserDevice {
    private String token;

    public UserDevice(String token) {
        this.token = token;
    }
}
