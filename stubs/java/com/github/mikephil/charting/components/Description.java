// Stand-in for MPAndroidChart 3.0's Description (com.github.mikephil.charting.components), which is
// not served here: the text written in the chart's lower right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    /**
     * The text is fixed here; the library's Description lets setText change it.
     */
    private final String text = "Description Label";

    public String getText() {
        return text;
    }
}
