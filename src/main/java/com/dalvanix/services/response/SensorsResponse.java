/*
 * Response whose data is an array of Sensor entries, plus the inherited message and count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.Sensor;

public class SensorsResponse extends ResponsePacket {
    private Sensor[] data;

    public Sensor[] getData() {
        return data;
    }

    public void setData(Sensor[] data) {
        this.data = data;
    }

}
