// Stand-in for MPAndroidChart 3.0's PieEntry (com.github.mikephil.charting.data), which is not
// served here: the value of one pie slice.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value) {
        super(value);
    }
}
