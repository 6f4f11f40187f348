/*
 * Holds a touch id integer, 0 by default, and an enable flag, false by default, with plain
 * accessors and no checks.
 */
package com.dalvanix.beans;

public class TouchId {
    private int touchIdValue = 0;
    private boolean enable;

    public int getTouchIdValue() {
        return touchIdValue;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setTouchIdValue(int touchIdValue) {
        this.touchIdValue = touchIdValue;
    }
}
