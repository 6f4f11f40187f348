/*
 * Stores both thumbs as fractions and converts them on demand: xOf and fractionAt map between
 * fractions and pixels, and valueAt maps a fraction into min..max for the listener. setRangeValues
 * must run before a drag reaches a listener, since valueAt reads min and max.
 */
package com.dalvanix.extentions.views.RangeSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalvanix.snipergmtccgps.R;

/**
 * A horizontal bar with two thumbs that pick a range between a minimum and a maximum. The bar is
 * drawn in the bar colour and the part between the thumbs in the slider colour (blue at first).
 * Dragging a thumb reports the new range to the listener; the thumbs cannot cross.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface RangeSeekBarListener {
        void onRangeChanged(RangeSeekBar bar, Object from, Object to);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private RangeSeekBarListener listener;
    private T min, max;
    /**
     * Thumb positions as fractions of the bar, from 0 to 1.
     */
    private double from = 0, to = 1;
    /**
     * Which thumb the current gesture moves; it is chosen on ACTION_DOWN and kept through the
     * moves.
     */
    private boolean draggingFrom;
    private int barBgColor = Color.GRAY;
    private int sliderBgColor;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        sliderBgColor = ContextCompat.getColor(context, R.color.blue);
    }

    public int getSliderBgColor() {
        return sliderBgColor;
    }

    public void setBarBgColor(int barBgColor) {
        this.barBgColor = barBgColor;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the bounds and moves the thumbs to them.
     */
    public void setRangeValues(T min, T max) {
        this.min = min;
        this.max = max;
        from = 0;
        to = 1;
        invalidate();
    }

    public void setSliderBgColor(int sliderBgColor) {
        this.sliderBgColor = sliderBgColor;
        invalidate();
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float xOf(double fraction) {
        // Centres are inset by one radius so the thumbs stay inside the view: at width 420 px and
        // density 2 (radius 20), 0.5 maps to 210.
        return (float) (thumbRadius() + fraction * (getWidth() - 2 * thumbRadius()));
    }

    private double fractionAt(float x) {
        // Inverse of xOf, clamped so that touches past either end pin to 0 or 1.
        return Math.max(0, Math.min(1, (x - thumbRadius()) / (getWidth() - 2 * thumbRadius())));
    }

    /**
     * The value at a fraction of the bar, rounded for whole-number types.
     */
    @SuppressWarnings("unchecked")
    private T valueAt(double fraction) {
        double value = min.doubleValue() + fraction * (max.doubleValue() - min.doubleValue());
        if (min instanceof Integer) {
            // Rounds half up: from 0 to 10 at 0.25 gives 2.5, which is returned as 3; any other
            // Number type comes back as a Double.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (min instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp of height; the width is whatever size the parent's spec gives.
        int height = (int) (4 * thumbRadius());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4 * density);
        paint.setColor(barBgColor);
        // One paint serves every shape, so its colour is set before each one; the thumbs come last
        // so they cover the slider's ends.
        canvas.drawLine(xOf(0), y, xOf(1), y, paint);
        paint.setColor(sliderBgColor);
        canvas.drawLine(xOf(from), y, xOf(to), y, paint);
        canvas.drawCircle(xOf(from), y, thumbRadius(), paint);
        canvas.drawCircle(xOf(to), y, thumbRadius(), paint);
    }

    /**
     * A touch takes the nearer thumb, which then follows the finger up to the other thumb.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double fraction = fractionAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins and ties go to the right one, unless the thumbs coincide
                // and the touch is left of them: with both at 0.5, a touch at 0.3 takes from.
                // Without that case, thumbs stacked at 1 could never move, since to cannot drop
                // below from.
                draggingFrom = Math.abs(fraction - from) < Math.abs(fraction - to)
                        || (fraction < from && from == to);
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingFrom) {
                    from = Math.min(fraction, to);
                } else {
                    to = Math.max(fraction, from);
                }
                invalidate();
                if (listener != null) {
                    // Reported on every down and move, even when nothing changed.
                    listener.onRangeChanged(this, valueAt(from), valueAt(to));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept touches again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Consuming ACTION_DOWN is what brings the later moves and the up to this view.
        return true;
    }
}
