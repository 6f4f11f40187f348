/*
 * No code here sets data, so getData gives null when the reply carries none.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.AboutUs;

/**
 * Reply whose payload is the company contacts; message and count are inherited from
 * ResponsePacket.
 */
public class AboutUsResponse extends ResponsePacket {
    private AboutUs data;

    public AboutUs getData() {
        return data;
    }
}
