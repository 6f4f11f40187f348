/*
 * Single callback, ioUpdateTracker, which receives one imei string.
 */
package com.dalvanix.socketio;

public interface IOUpdates {
    void ioUpdateTracker(String imei);
}
