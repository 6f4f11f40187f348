/*
 * Response holding one FollowRoute as its data, next to ResponsePacket's inherited message and
 * count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.FollowRoute;

public class FollowRouteResponse extends ResponsePacket {
    private FollowRoute data;

    public FollowRoute getData() {
        return data;
    }

    public void setData(FollowRoute data) {
        this.data = data;
    }

}
