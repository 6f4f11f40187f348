/*
 * Response whose data is an SmsResponse, adding a username and SMS code to message and count.
 */
package com.dalvanix.services.response;

public class SmsResponsePacket extends ResponsePacket {
    private SmsResponse data;

    public SmsResponse getData() {
        return data;
    }

    public void setData(SmsResponse data) {
        this.data = data;
    }
}
