// Stand-in for MPAndroidChart 3.0's ViewPortHandler (com.github.mikephil.charting.utils), which is
// not served here: the area of the view a chart draws its content in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
