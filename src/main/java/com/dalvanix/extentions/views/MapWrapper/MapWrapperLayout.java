package com.dalvanix.extentions.views.MapWrapper;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout that dispatches touch events to the custom info window of the shown marker,
 * needed to get the buttons of the custom info window working.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;

    private View infoWindow; // info Window to requery touch events to
    private int yOffset;     // offset added to the y position of the touch events
    private Marker marker;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param map   The GoogleMap
     * @param yOffset (px) If your custom info window has transparent edges you should adjust this
     *                to compensate. (i.e. if the downward pointing triangle is 10px too high,
     *                yOffset=-10 and the touch event will register 10px below the actual position.)
     *                This is required since the touch events are registered based on the dimensions
     *                of the entire info window, not just the visible portion (white area).
     */
    public void setMap(GoogleMap map, int yOffset) {
        this.map = map;
        this.yOffset = yOffset;
    }

    /**
     * Call this when a new info window is shown.
     * You can also pass null to this method to unregister touch events from your last entered window.
     *
     * @param marker A reference to your marker instance.
     * @param infoWindow The info window instance for this marker shown by GoogleMap.
     */
    public void showInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;

        // Make sure that the infoWindow is shown and we have all the needed references
        if(this.marker != null && this.marker.isInfoWindowShown() && this.map != null && this.infoWindow != null) {
            // Get the marker position on the screen
            Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());

            // Create a clone of the MotionEvent and adjust its location
            // to match the infoWindow coordinates on screen.
            MotionEvent infoWindowEvent = MotionEvent.obtain(ev);
            // Moves the marker's screen point to the bottom-centre of the info window. Example:
            // marker at (500, 800), window 300x200, yOffset 0: a touch at (400, 650) becomes (50,
            // 50) inside the window.
            infoWindowEvent.offsetLocation(
                    -markerPoint.x + (infoWindow.getWidth() / 2), -markerPoint.y + infoWindow.getHeight() + this.yOffset);

            // Dispatch the adjusted MotionEvent to the infoWindow
            ret = this.infoWindow.dispatchTouchEvent(infoWindowEvent);
        }
        // If the infoWindow consumed the touch event, just return true.
        // Otherwise pass this event to the super class and return it's result
        return ret || super.dispatchTouchEvent(ev);
    }

}
