package com.dalvanix.socketio;

/**
 * Registration payload sent as JSON under "DalvanixRegister": the user id plus the IMEIs.
 */
public class IOLoginData {
    private long userId;
    private String[] imeis;

    public String[] getImeis() {
        return imeis;
    }

    public long getUserId() {
        return userId;
    }

    public void setImeis(String[] imeis) {
        this.imeis = imeis;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
