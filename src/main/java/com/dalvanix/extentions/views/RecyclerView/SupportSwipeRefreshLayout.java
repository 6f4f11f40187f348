/*
 * Swipe-to-refresh layout that lets a pull start only when the RecyclerView given to
 * setInternalRecyclerView is already scrolled to its top, so scrolling back up inside the list
 * does not start a refresh.
 */
package com.dalvanix.extentions.views.RecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SupportSwipeRefreshLayout extends SwipeRefreshLayout {
    private RecyclerView internalRecyclerView = null;

    public SupportSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // canScrollVertically(-1) is true while content remains above. setInternalRecyclerView
        // must be called before the first touch, because the field starts null.
        if (internalRecyclerView.canScrollVertically(-1)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInternalRecyclerView(RecyclerView internalRecyclerView) {
        this.internalRecyclerView = internalRecyclerView;
    }
}
