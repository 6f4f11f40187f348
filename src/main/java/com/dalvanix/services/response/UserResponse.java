/*
 * With no setter, data holds only what the reply carried, or null.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.User;

/**
 * Reply whose payload is the logged-in or updated user; message and count are inherited from
 * ResponsePacket.
 */
public class UserResponse extends ResponsePacket {
    private User data;

    public User getData() {
        return data;
    }
}
