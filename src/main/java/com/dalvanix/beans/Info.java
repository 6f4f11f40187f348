/*
 * Immutable: the constructor fixes key and value, neither has a setter, and either may be null.
 */
package com.dalvanix.beans;

/**
 * One row of the unit info list: a title and its value.
 */
public class Info {
    private String key;
    private String value;

    public Info(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
