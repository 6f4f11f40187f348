/*
 * Response carrying a single Route as its data, alongside ResponsePacket's message and count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.Route;

public class RouteResponse extends ResponsePacket{
    private Route data;

    public Route getData() {
        return data;
    }

    public void setData(Route data) {
        this.data = data;
    }
}
