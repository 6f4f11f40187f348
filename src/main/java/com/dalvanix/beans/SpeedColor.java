/*
 * Maps one speed value to a color and a key. Gson's SerializedName annotations bind the JSON keys
 * c, v and k to color, value and key, so those short names must match the incoming JSON.
 */
package com.dalvanix.beans;

import com.google.gson.annotations.SerializedName;

public class SpeedColor {
    @SerializedName("c")
    private String color;
    @SerializedName("v")
    private int value;
    @SerializedName("k")
    private String key;

    public String getColor() {

        return color;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
