// Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout), which is not served
// here. The last child is the surface, the first child the bottom panel, which lies under the
// surface at its drag edge (right unless addDrag gives another). A horizontal swipe on the surface
// towards the far side uncovers the panel (when swiping to that edge is enabled); close() covers it.
// A tap on a row that is not swiped counts as a click on the row of the list holding it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /**
     * Only two edges exist in this stub; the library's DragEdge also has Top and Bottom.
     */
    public enum DragEdge {
        Left,
        Right
    }

    private final boolean[] swipeEnabled = {true, true};
    private DragEdge edge = DragEdge.Right;
    private View bottom;
    private final int touchSlop;
    private float downX, downY, startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        swipeEnabled[DragEdge.Left.ordinal()] = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        swipeEnabled[DragEdge.Right.ordinal()] = enabled;
    }

    /** Makes child the panel uncovered from the given edge. */
    public void addDrag(DragEdge dragEdge, View child) {
        // Only one edge and one panel are kept, so a later call replaces the earlier one, whereas
        // the library keeps a panel per edge.
        edge = dragEdge;
        bottom = child;
        requestLayout();
    }

    public void open() {
        // Only the surface moves and the panel stays still, as in the library's LayDown mode. No
        // swipe listeners are told of opening or closing, unlike the library.
        getSurface().animate().translationX(openTranslation()).setDuration(200).start();
    }

    public void close() {
        getSurface().animate().translationX(0).setDuration(200).start();
    }

    private View getSurface() {
        return getChildAt(getChildCount() - 1);
    }

    private View getPanel() {
        return bottom != null ? bottom : getChildAt(0);
    }

    private float openTranslation() {
        int width = getPanel().getWidth();
        return edge == DragEdge.Left ? width : -width;
    }

    private boolean isOpen() {
        return getSurface().getTranslationX() != 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottomEdge) {
        super.onLayout(changed, left, top, right, bottomEdge);
        // The panel keeps its own width, against the edge it is uncovered from.
        View panel = getPanel();
        int width = panel.getMeasuredWidth();
        int x = edge == DragEdge.Left ? 0 : right - left - width;
        panel.layout(x, panel.getTop(), x + width, panel.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = getSurface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (swipeEnabled[edge.ordinal()] && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && swipeEnabled[edge.ordinal()] && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    float open = openTranslation();
                    float x = startTranslation + dx;
                    getSurface().setTranslationX(open > 0 ? Math.max(0, Math.min(open, x)) : Math.min(0, Math.max(open, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (Math.abs(getSurface().getTranslationX()) > Math.abs(openTranslation()) / 2) {
                        open();
                    } else {
                        close();
                    }
                } else if (isOpen()) {
                    close();
                } else {
                    performRowClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) close();
                dragging = false;
                return true;
        }
        return true;
    }

    /** Hands a tap to the enclosing list as a click on this row. */
    private void performRowClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
