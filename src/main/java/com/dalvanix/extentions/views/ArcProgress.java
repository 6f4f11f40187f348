/*
 * Draws everything in onDraw from the stored dp sizes, colours, texts and progress; every setter
 * stores its value and calls invalidate, so the next frame picks the change up. Sizes are
 * multiplied by density only at draw time, so the setters may run in any order.
 */
package com.dalvanix.extentions.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge: an open arc filled clockwise by the progress percentage, the rounded percentage in its
 * centre and two short lines of text in the opening at the bottom. Sizes are set in dp.
 */
public class ArcProgress extends View {

    /**
     * The arc spans 270 degrees, leaving a quarter open at the bottom.
     */
    private static final float ARC_ANGLE = 270;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Pixels per dp, read once at construction.
     */
    private final float density;

    private float progress;
    private float textSize = 18, bottomTextSize = 10, bottomPadding, strokeWidth = 4;
    private int textColor = Color.DKGRAY, finishedStrokeColor = Color.BLUE, unfinishedStrokeColor = Color.LTGRAY;
    private String bottomText1 = "", bottomText2 = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // STROKE draws the arc as a line rather than a filled wedge, and ROUND caps both of its
        // ends.
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // With CENTER, the x passed to drawText is the middle of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = strokeWidth * density;
        // Fits the largest centred square, inset by half the stroke because strokes straddle the
        // path: a 200 x 300 px view with a 4 dp stroke at density 2 gives 4, 54, 196, 246.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        arcRect.set(left, top, left + size - stroke, top + size - stroke);

        // Angles run clockwise from 3 o'clock: 135 degrees is lower left, the 270 degree sweep
        // ends at 45, and the gap is centred straight down.
        float startAngle = 90 + (360 - ARC_ANGLE) / 2;
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcRect, startAngle, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        // Capped at 100: 150 fills the whole arc while the text reads 150%; 50 sweeps 135 degrees
        // and ends at the top.
        canvas.drawArc(arcRect, startAngle, ARC_ANGLE * Math.min(progress, 100) / 100, false, arcPaint);

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize * density);
        // ascent is negative, so this lowers the baseline by half the glyph height: an ascent of
        // -30 and a descent of 8 put it 11 px below the centre.
        float baseline = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(Math.round(progress) + "%", arcRect.centerX(), baseline, textPaint);

        textPaint.setTextSize(bottomTextSize * density);
        // The descenders of line two end bottomPadding dp above the arc's lower edge; line one
        // sits one font spacing higher, in the opening.
        float line2 = arcRect.bottom - bottomPadding * density - textPaint.descent();
        float line1 = line2 - textPaint.getFontSpacing();
        canvas.drawText(bottomText1, arcRect.centerX(), line1, textPaint);
        canvas.drawText(bottomText2, arcRect.centerX(), line2, textPaint);
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        invalidate();
    }

    public void setBottomText1(String bottomText1) {
        this.bottomText1 = bottomText1;
        invalidate();
    }

    public void setBottomText2(String bottomText2) {
        this.bottomText2 = bottomText2;
        invalidate();
    }

    public void setBottomTextSize(int bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    /**
     * The percentage shown and filled, from 0 to 100.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Sets the arc's thickness in dp.
     */
    public void setStyle(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }
}
