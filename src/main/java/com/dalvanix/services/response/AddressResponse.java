/*
 * getData returns the array itself, or null when the reply had no data.
 */
package com.dalvanix.services.response;

/**
 * Reply whose payload is one address per requested coordinate pair, in the same order; message
 * and count are inherited from ResponsePacket.
 */
public class AddressResponse extends ResponsePacket {
    private String[] data;

    public String[] getData() {
        return data;
    }
}
