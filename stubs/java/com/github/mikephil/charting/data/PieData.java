// Stand-in for MPAndroidChart 3.0's PieData (com.github.mikephil.charting.data), which is not
// served here: the data set of a pie chart and how its values are written on the slices.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {

    private final PieDataSet dataSet;
    /**
     * With no formatter set, values print as String.valueOf gives them, such as 3.0 or 12.5; the
     * library's default formatter writes a chosen count of decimals.
     */
    private IValueFormatter valueFormatter = (value, entry, dataSetIndex, viewPortHandler) -> String.valueOf(value);
    private float valueTextSize = 17f;
    private boolean drawValues = true;
    private int valueTextColor = 0xFF000000;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** The sum of all slice values. */
    public float getYValueSum() {
        float sum = 0;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            sum += dataSet.getEntryForIndex(i).getY();
        }
        return sum;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Text size in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
