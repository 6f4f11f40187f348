/*
 * Draws the theme's list divider drawable after each child of a RecyclerView. getItemOffsets
 * reserves a gap after every item, sized by the drawable's intrinsic height for vertical lists or
 * its intrinsic width for horizontal ones. onDrawOver then paints the drawable into that gap, on
 * top of the children. The orientation passed to the constructor picks both the gap side and the
 * draw routine, so the two stay in step.
 */
package com.dalvanix.extentions.views.RecyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private final Drawable divider;

    // 0 = horizontal list, 1 = vertical list
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Index 0 of the returned array matches the single listDivider slot in ATTRS.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray goes back to the system once the drawable has been taken, so it must not
        // be read after this.
        styledAttributes.recycle();
        // Going through setOrientation means any value other than HORIZONTAL or VERTICAL throws
        // during construction.
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            // Space is added only on the bottom edge, so every item, the last one included, gets a
            // gap below it as tall as the drawable.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            // Vertical lists need lines running across the width, which drawHorizontal paints.
            // Horizontal lists need upright lines from drawVertical.
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just past the child's right margin, inside the gap getItemOffsets
            // reserved. For example, right 300, margin 8 and drawable width 2 give bounds 308 to
            // 310.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin and spans the parent's padded
            // width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
