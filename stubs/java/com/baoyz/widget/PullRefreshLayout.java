// Stand-in for baoyz's PullRefreshLayout (com.baoyz.widget.PullRefreshLayout), which is not served
// here: a layout around one scrolling child; pulling the child down from its top past a threshold
// calls the OnRefreshListener, and a spinner above the child shows while it is refreshing.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar indicator;
    private final int indicatorSpace;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorSpace = (int) (64 * getResources().getDisplayMetrics().density);
        // A plain indeterminate ProgressBar is the only indicator here, whereas the library draws
        // one of several styles chosen with setRefreshStyle.
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(INVISIBLE);
        int size = indicatorSpace / 2;
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (indicatorSpace - size) / 2;
        // Added first, so the child is drawn over it and uncovers it when pulled down.
        addView(indicator, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        indicator.setVisibility(refreshing ? VISIBLE : INVISIBLE);
        View target = getTarget();
        if (target != null) {
            target.animate().translationY(refreshing ? indicatorSpace : 0).setDuration(200).start();
        }
    }

    private View getTarget() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (target == null || refreshing || !isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward pull while the child is scrolled to its top starts a refresh pull.
                if (ev.getY() - downY > touchSlop && !target.canScrollVertically(-1)) {
                    pulling = true;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!pulling || target == null) return false;
        float offset = Math.max(0, Math.min((ev.getY() - downY) / 2, indicatorSpace * 1.5f));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                target.setTranslationY(offset);
                indicator.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= indicatorSpace;
                setRefreshing(refresh);
                if (refresh && listener != null) {
                    listener.onRefresh();
                }
                break;
        }
        return true;
    }
}
