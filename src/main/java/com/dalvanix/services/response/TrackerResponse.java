/*
 * Response carrying one Tracker as data, with the message and count from ResponsePacket.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.Tracker;

public class TrackerResponse extends ResponsePacket{
    private Tracker data;

    public Tracker getData() {
        return data;
    }

    public void setData(Tracker data) {
        this.data = data;
    }
}
