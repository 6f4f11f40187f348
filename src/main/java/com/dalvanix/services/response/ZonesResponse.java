/*
 * Response whose data is an array of Zone entries, plus the inherited message and count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.Zone;

public class ZonesResponse extends ResponsePacket {
    private Zone[] data;

    public Zone[] getData() {
        return data;
    }

    public void setData(Zone[] data) {
        this.data = data;
    }

}
