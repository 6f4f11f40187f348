// Stand-in for MPAndroidChart 3.0's OnChartValueSelectedListener
// (com.github.mikephil.charting.listener), which is not served here: told of a tapped value.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
