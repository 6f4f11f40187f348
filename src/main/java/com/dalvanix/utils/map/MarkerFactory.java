/*
 * Produces Google Maps MarkerOptions for units, labels and route points, and moves existing
 * markers. Every builder ends in markerOptions, which uses the prepared bitmap or, when there is
 * none, a default pin tinted by hue. Bitmap markers are scaled to BaseMapFragment.mapIconSize,
 * optionally rotated through BitmapUtils and labelled when the app settings ask for unit names.
 * Label markers are drawn here onto a new bitmap. animateMarker interpolates on the main looper,
 * while moveMarker jumps at once.
 */
package com.dalvanix.utils.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dalvanix.gps.App;
import com.dalvanix.gps.fragments.BaseMapFragment;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.BitmapUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Builds the map markers of units, events, stops and route ends, and moves them.
 * <p>
 * The colour index is the one of Tracker.getTrackerMarkerColor: 5 (green) for a unit with a
 * position and for a route's start, 3 (red) for a unit without one and for a route's end. It
 * colours a label, and the default pin that stands in for a unit icon not downloaded yet.
 */
public class MarkerFactory {

    /**
     * Only this index gives red; every other index, 5 included, gives green.
     */
    private static final int NO_FIX_COLOR = 3;
    /**
     * Length of the slide in animateMarker; with a frame every 16 ms, one slide takes about 19
     * position updates.
     */
    private static final long ANIMATION_MS = 300;

    private static float hue(int colorIndex) {
        return colorIndex == NO_FIX_COLOR ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_GREEN;
    }

    /**
     * A null icon falls back to the default pin tinted by hue(colorIndex); a given bitmap is used
     * as it is, and the colour index is then ignored.
     */
    private static MarkerOptions markerOptions(String title, LatLng position, int colorIndex, Bitmap icon) {
        return new MarkerOptions()
                .position(position)
                .title(title)
                .icon(icon != null ? BitmapDescriptorFactory.fromBitmap(icon) : BitmapDescriptorFactory.defaultMarker(hue(colorIndex)));
    }

    /**
     * The icon is scaled to a mapIconSize square, turned by rotation when rotateIcon is set, and,
     * when showName is set and the settings show unit names, labelled with the title below it (as
     * TrackMapFragment draws its updated markers).
     */
    public static MarkerOptions createBitmapMarkerOptions(Activity activity, String title, LatLng position, int colorIndex,
                                                         Bitmap icon, float rotation, boolean rotateIcon, boolean showName) {
        // With a null icon, scaling, rotation and the name label are all skipped, so the marker
        // becomes the coloured default pin with no name drawn.
        if (icon != null) {
            // With filter set to false the scaling is unfiltered, and a non-square icon is
            // stretched to fill the square.
            icon = Bitmap.createScaledBitmap(icon, BaseMapFragment.mapIconSize, BaseMapFragment.mapIconSize, false);
            if (rotateIcon) {
                icon = BitmapUtils.rotateBitmap(icon, rotation);
            }
            // The setting is read on every call, so a change to it applies to markers built
            // afterwards.
            if (showName && App.getSettings().isUnitNames()) {
                icon = BitmapUtils.drawUnitNameLabel(activity, icon, title);
            }
        }
        return markerOptions(title, position, colorIndex, icon);
    }

    /**
     * As createBitmapMarkerOptions, with the icon from a drawable resource.
     */
    public static MarkerOptions createIconMarkerOptions(Activity activity, String title, LatLng position, int colorIndex,
                                                       int iconRes, float rotation, boolean rotateIcon, boolean showName) {
        // If the resource cannot be decoded as a bitmap, decodeResource returns null and the
        // marker falls back to the default pin.
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconRes);
        return createBitmapMarkerOptions(activity, title, position, colorIndex, icon, rotation, rotateIcon, showName);
    }

    /**
     * A marker showing label in white on the colour of colorIndex, turned by rotation when
     * rotateIcon is set.
     */
    public static MarkerOptions createLabelMarker(Activity activity, String title, LatLng position, int colorIndex,
                                                  String label, float rotation, boolean rotateIcon) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(activity.getResources().getDimension(R.dimen.map_unit_name_text_size));
        Rect bounds = new Rect();
        // The bounds measure the label's actual glyphs; a null label throws at label.length().
        paint.getTextBounds(label, 0, label.length(), bounds);
        // Half the text size on every side; for example, 40 px text gives 20 px of padding.
        int padding = (int) (paint.getTextSize() / 2);

        // Example: text bounds of 100 by 30 with 20 px padding make a 140 by 70 bitmap.
        Bitmap icon = Bitmap.createBitmap(bounds.width() + 2 * padding, bounds.height() + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        // The same hue as the default pin, at full saturation and 0.8 brightness, so label markers
        // share the colour of the pins.
        canvas.drawColor(Color.HSVToColor(new float[]{hue(colorIndex), 1f, 0.8f}));
        // Subtracting bounds.left and bounds.top puts the glyph box at the padding offset; with
        // top at -28 and 20 px padding, the baseline lands at y 48.
        canvas.drawText(label, padding - bounds.left, padding - bounds.top, paint);
        if (rotateIcon) {
            icon = BitmapUtils.rotateBitmap(icon, rotation);
        }
        return markerOptions(title, position, colorIndex, icon);
    }

    /**
     * Puts the marker at position at once.
     */
    public static void moveMarker(Marker marker, LatLng position) {
        marker.setPosition(position);
    }

    /**
     * Slides the marker in a straight line to position over 300 ms, on the main thread.
     */
    public static void animateMarker(final Marker marker, final LatLng position) {
        // The start is captured once, so the slide runs from where the marker stood when it was
        // called.
        final LatLng start = marker.getPosition();
        final long startTime = SystemClock.uptimeMillis();
        // Posting to the main looper lets this be called from any thread, while every setPosition
        // runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fraction of time elapsed, clamped at 1; at 150 ms t is 0.5 and the marker
                // sits midway.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ANIMATION_MS);
                marker.setPosition(new LatLng(start.latitude + (position.latitude - start.latitude) * t,
                        start.longitude + (position.longitude - start.longitude) * t));
                // The last frame has t equal to 1, which sets exactly the target, and no further
                // frame is posted.
                if (t < 1f) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
