// Stand-in for MPAndroidChart 3.0's Entry (com.github.mikephil.charting.data), which is not served
// here: one value of a chart.
package com.github.mikephil.charting.data;

public class Entry {

    private final float y;

    /**
     * The library's Entry also keeps an x and has public constructors.
     */
    protected Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
