// Stand-in for MPAndroidChart 3.0's Legend (com.github.mikephil.charting.components), which is not
// served here: the row of slice colours under the chart, named by the data set's label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
