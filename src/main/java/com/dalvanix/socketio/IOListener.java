/*
 * ioUpdate also receives the type, so a listener for every type can branch on it.
 */
package com.dalvanix.socketio;

/**
 * Receives socket messages of one type, or of every type when getType is empty.
 */
public interface IOListener {
    String getType();

    void ioUpdate(String type, Object data);
}
