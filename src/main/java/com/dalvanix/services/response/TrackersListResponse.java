/*
 * Response whose data is an array of Tracker entries, beside ResponsePacket's message and count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.Tracker;

public class TrackersListResponse extends ResponsePacket {
    private Tracker[] data;

    public Tracker[] getData() {
        return data;
    }

    public void setData(Tracker[] data) {
        this.data = data;
    }

}
