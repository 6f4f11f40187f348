/*
 * Read-only pair; either value is 0.0 if it was never set.
 */
package com.dalvanix.beans;

/**
 * One point of a sensor's calibration table: raw value x gives shown value y.
 */
public class Calibration {
    private double x, y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
