/*
 * Response carrying a single AppSetting as its data, alongside the message and count from
 * ResponsePacket.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.AppSetting;

public class AppSettingsResponse extends ResponsePacket {
    private AppSetting data;

    public AppSetting getData() {
        return data;
    }

    public void setData(AppSetting data) {
        this.data = data;
    }
}
