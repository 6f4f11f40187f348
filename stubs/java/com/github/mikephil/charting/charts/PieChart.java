// Stand-in for MPAndroidChart 3.0's PieChart (com.github.mikephil.charting.charts), which is not
// served here: a view that draws the slices of its PieData (with a hole, centre text, values,
// legend and description), turns when dragged, and reports a tapped slice to its
// OnChartValueSelectedListener (a second tap on it, or a tap off the slices, selects nothing).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private final int touchSlop;
    private PieData data;
    private OnChartValueSelectedListener listener;
    private Highlight[] highlighted;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean rotationEnabled = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private final float[] extraOffsets = new float[4];
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private Typeface centerTextTypeface;
    private float phaseY = 1f;
    private float downX, downY, lastAngle;
    private boolean rotating;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the slices given (their x is the slice index); null selects none. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    /** Space in dp kept free around the chart, besides the padding. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /** Writes each slice's share of the whole, in percent, instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Radius of the hole in percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the half-transparent ring around the hole, in percent of the chart's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    /** Lets the slices grow from nothing over durationMillis. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private RectF content() {
        RectF rect = viewPortHandler.getContentRect();
        // The legend always takes a fixed 24 dp strip at the bottom; the library measures the
        // legend and places it by its settings.
        float legendHeight = legend.isEnabled() ? 24 * density : 0;
        rect.set(getPaddingLeft() + extraOffsets[0] * density, getPaddingTop() + extraOffsets[1] * density,
                getWidth() - getPaddingRight() - extraOffsets[2] * density,
                getHeight() - getPaddingBottom() - extraOffsets[3] * density - legendHeight);
        return rect;
    }

    private float radius() {
        RectF rect = content();
        float shift = data == null ? 0 : data.getDataSet().getSelectionShift() * density;
        return Math.max(0, Math.min(rect.width(), rect.height()) / 2 - shift);
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) return false;
        for (Highlight h : highlighted) {
            if (h != null && (int) h.getX() == index) return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        RectF rect = content();
        float cx = rect.centerX();
        float cy = rect.centerY();
        float radius = radius();
        float total = data.getYValueSum();
        int count = set.getEntryCount();

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < count && total > 0; i++) {
            float sweep = set.getEntryForIndex(i).getY() / total * 360f * phaseY;
            float r = radius + (isHighlighted(i) ? set.getSelectionShift() * density : 0);
            float gap = count > 1 ? (float) Math.toDegrees(set.getSliceSpace() * density / r) : 0;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2, Math.max(0, sweep - gap), true, paint);
            angle += sweep;
        }

        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(0x64FFFFFF);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        if (data.isDrawValuesEnabled() && total > 0) {
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(data.getValueTextSize() * density);
            textPaint.setColor(data.getValueTextColor());
            float valueRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.7f;
            angle = rotationAngle;
            for (int i = 0; i < count; i++) {
                PieEntry entry = set.getEntryForIndex(i);
                float sweep = entry.getY() / total * 360f * phaseY;
                double middle = Math.toRadians(angle + sweep / 2);
                float value = usePercentValues ? entry.getY() / total * 100f : entry.getY();
                String text = data.getValueFormatter().getFormattedValue(value, entry, 0, viewPortHandler);
                canvas.drawText(text, cx + valueRadius * (float) Math.cos(middle),
                        cy + valueRadius * (float) Math.sin(middle) - (textPaint.ascent() + textPaint.descent()) / 2,
                        textPaint);
                angle += sweep;
            }
        }

        if (drawHole && drawCenterText && centerText.length() > 0) {
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setTextSize(centerTextSize * density);
            textPaint.setColor(0xFF000000);
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = cy - lineHeight * lines.length / 2 - textPaint.ascent();
            for (String line : lines) {
                canvas.drawText(line, cx, y, textPaint);
                y += lineHeight;
            }
        }

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(0xFF000000);
        if (legend.isEnabled()) {
            float box = 8 * density;
            float x = rect.left;
            float y = rect.bottom + 12 * density;
            for (int i = 0; i < count; i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - box / 2, x + box, y + box / 2, paint);
                x += box * 1.5f;
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        if (description.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - 4 * density,
                    getHeight() - getPaddingBottom() - 4 * density, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The angle of a point around the centre, in degrees clockwise from three o'clock. */
    private float angleOf(float x, float y) {
        RectF rect = content();
        double angle = Math.toDegrees(Math.atan2(y - rect.centerY(), x - rect.centerX()));
        return (float) ((angle + 360) % 360);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastAngle = angleOf(downX, downY);
                rotating = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled && (rotating
                        || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
                    rotating = true;
                    float angle = angleOf(event.getX(), event.getY());
                    rotationAngle = (rotationAngle + angle - lastAngle + 360) % 360;
                    lastAngle = angle;
                    invalidate();
                }
                break;
            // Rotation stops when the finger lifts; the library by default keeps the chart
            // spinning after a fling and slows it down.
            case MotionEvent.ACTION_UP:
                if (!rotating) {
                    selectAt(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    /** Selects the slice under a tap and tells the listener. */
    private void selectAt(float x, float y) {
        RectF rect = content();
        double distance = Math.hypot(x - rect.centerX(), y - rect.centerY());
        float radius = radius();
        int index = -1;
        float total = data.getYValueSum();
        if (distance <= radius && !(drawHole && distance < radius * holeRadius / 100f) && total > 0) {
            float angle = (angleOf(x, y) - rotationAngle + 720) % 360;
            PieDataSet set = data.getDataSet();
            float end = 0;
            for (int i = 0; i < set.getEntryCount() && index < 0; i++) {
                end += set.getEntryForIndex(i).getY() / total * 360f;
                if (angle < end) index = i;
            }
        }
        if (index < 0 || isHighlighted(index)) {
            highlightValues(null);
            if (listener != null) listener.onNothingSelected();
            return;
        }
        PieEntry entry = data.getDataSet().getEntryForIndex(index);
        Highlight highlight = new Highlight(index, entry.getY(), 0);
        highlightValues(new Highlight[] {highlight});
        if (listener != null) listener.onValueSelected(entry, highlight);
    }
}
