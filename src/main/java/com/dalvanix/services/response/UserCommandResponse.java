/*
 * Response whose data is an array of UserCommand entries, with the inherited message and count
 * fields.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.UserCommand;

public class UserCommandResponse extends ResponsePacket {
    private UserCommand[] data;

    public UserCommand[] getData() {
        return data;
    }

    public void setData(UserCommand[] data) {
        this.data = data;
    }

}
