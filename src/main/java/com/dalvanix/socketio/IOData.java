/*
 * Read-only; data is a plain Object, so a reader must convert it according to type.
 */
package com.dalvanix.socketio;

/**
 * A socket message: its type (e.g. "reg", "updates") and its payload.
 */
public class IOData {
    private String type;
    private Object data;

    public Object getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
