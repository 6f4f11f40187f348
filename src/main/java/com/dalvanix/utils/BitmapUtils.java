/*
 * Builds map marker bitmaps. Each pad method draws a bitmap onto a new, larger ARGB_8888 bitmap,
 * and the added strip stays transparent. drawUnitNameLabel chains four pads to make room, then
 * draws the name in bold red over a white outline. rotateBitmap returns a rotated copy, and no
 * method changes its input bitmap.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvanix.gps.fragments.BaseMapFragment;
import com.dalvanix.snipergmtccgps.R;

public class BitmapUtils {
    /**
     * The image stays at the top left, so the clear strip ends up below it.
     */
    public static Bitmap padBottom(Bitmap bitmap, int bottom) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * Drawing at x = left shifts the image right and leaves the clear strip on the left.
     */
    public static Bitmap padLeft(Bitmap bitmap, int left) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + left, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, left, 0, null);
        return result;
    }

    public static Bitmap padRight(Bitmap bitmap, int right) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + right, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * Drawing at y = top puts the clear strip above the image.
     */
    public static Bitmap padTop(Bitmap bitmap, int top) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, top, null);
        return result;
    }

    /**
     * Pads 20 px above, 30 below and 70 on each side, so a 48 x 48 icon becomes 188 x 98. On any
     * exception, such as a null name, the bitmap from the last finished step is returned.
     */
    public static Bitmap drawUnitNameLabel(final Activity activity, Bitmap bitmap, String name) {
        try {
            bitmap = padBottom(bitmap, 30);
            bitmap = padTop(bitmap, 20);
            bitmap = padLeft(bitmap, 70);
            bitmap = padRight(bitmap, 70);
            int bitmapWidth = bitmap.getWidth();
            String text = name;
            Canvas canvas;
            Paint paint;

            Bitmap.Config bitmapConfig = bitmap.getConfig();

            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }

            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);
            canvas = new Canvas(bitmap);
            // The pixel dimension divided by density is its dp value, used here as the pixel text
            // size: 24 px at density 2 gives 12.
            final int textSize = (int) (activity.getResources().getDimension(R.dimen.map_unit_name_text_size) / activity.getResources().getDisplayMetrics().density);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setTextSize(textSize);
            int textLength = 15;
            // Names of 15 or more characters keep the first 14 and gain "..", so a 20-character
            // name shows as 16.
            if (name.length() >= textLength) {
                text = text.substring(0, textLength - 1) + "..";
            }
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // With a width of 188 and text 100 px wide, x is 44.
            int x = (bitmapWidth - bounds.width()) / 2;

            Paint outlinePaint = new Paint();
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(4);
            outlinePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            outlinePaint.setTextSize(textSize);
            outlinePaint.setColor(Color.WHITE);
            // The white outline is drawn first, shifted 3 px left, so the red fill lands on top of
            // it. Both baselines sit at mapIconSize + 45.
            canvas.drawText(text, x - 3, BaseMapFragment.mapIconSize + 40 + 5, outlinePaint);

            canvas.drawText(text, x, BaseMapFragment.mapIconSize + 40 + 5, paint);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        // createBitmap sizes the result to the rotated bounds, so a 90 degree turn makes 40 x 20
        // into 20 x 40.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
