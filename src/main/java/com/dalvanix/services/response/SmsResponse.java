/*
 * Plain holder pairing a username with an SmsCode; it does not extend ResponsePacket and is
 * carried as the data of SmsResponsePacket.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.SmsCode;

public class SmsResponse {
    private String username;
    private SmsCode smsCode;

    public SmsCode getSmsCode() {
        return smsCode;
    }

    public String getUsername() {
        return username;
    }

    public void setSmsCode(SmsCode smsCode) {
        this.smsCode = smsCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
