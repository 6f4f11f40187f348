/*
 * Shape used to re-read an "updates" socket message: a type string and a map from string keys to
 * WebSocketsMessage, filled by Gson in IOClient.
 */
package com.dalvanix.socketio;

import com.dalvanix.beans.WebSocketsMessage;

import java.util.Map;

public class IOUpdateData {
    private String type;
    private Map<String, WebSocketsMessage> data;

    public Map<String, WebSocketsMessage> getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(Map<String, WebSocketsMessage> data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
