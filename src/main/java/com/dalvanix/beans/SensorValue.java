/*
 * Pairs a Sensor with a from/to integer range, on and off flags and a message count. Every field
 * has a default, including a new empty Sensor, so getSensor returns null only after
 * setSensor(null).
 */
package com.dalvanix.beans;

public class SensorValue {
    private int from = 0;
    private int to = 0;
    /**
     * Both on and off start true, so a new instance has both states selected.
     */
    private boolean on = true;
    private boolean off = true;
    private Sensor sensor = new Sensor();
    private int messages = 0;

    public int getFrom() {
        return from;
    }

    public int getMessages() {
        return messages;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public int getTo() {
        return to;
    }

    public boolean isOff() {
        return off;
    }

    public boolean isOn() {
        return on;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
