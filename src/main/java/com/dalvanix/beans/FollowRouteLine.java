/*
 * Read-only; path is null when the line carries none.
 */
package com.dalvanix.beans;

/**
 * One line of a generated route; path is an encoded polyline.
 */
public class FollowRouteLine {
    private String path;

    public String getPath() {
        return path;
    }
}
