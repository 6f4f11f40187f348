// Stand-in for MPAndroidChart 3.0's PieDataSet (com.github.mikephil.charting.data), which is not
// served here: the slices of a pie with their colours, the gap between slices and how far a
// selected slice stands out (both in dp).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> yVals, String label) {
        this.entries = yVals;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public void setSliceSpace(float spaceDp) {
        // The space is kept as given; the library clamps it to 0 to 20 dp.
        sliceSpace = spaceDp;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** The colour of slice index; the colours repeat when there are fewer than slices. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public String getLabel() {
        return label;
    }
}
