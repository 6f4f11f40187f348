// Stand-in for jfeinstein10's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
// which is not served here: a menu view lies behind the content, and the content slides aside to
// show it (by toggle, or by a horizontal drag when sliding is enabled).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    /**
     * The library's TOUCHMODE_FULLSCREEN (1) has no constant here, and canStartDrag treats any
     * value other than these two as full screen.
     */
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private View content;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private boolean slidingEnabled = true;
    /**
     * Fading starts off in this stub, while the library's SlidingMenu enables fading by default
     * with a degree of 0.33.
     */
    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean selectorEnabled;
    private Drawable selectorDrawable;
    private boolean menuShowing;
    private final int touchSlop;
    private final int marginWidth;
    private float downX, downY, startTranslation;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        menu = new FrameLayout(context);
        secondaryMenu = new FrameLayout(context);
        addView(menu);
        addView(secondaryMenu);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (48 * getResources().getDisplayMetrics().density);
        updateBehind(0);
    }

    /** Puts the given view in the menu behind the content. */
    public void setMenu(View view, ViewGroup.LayoutParams params) {
        menu.removeAllViews();
        menu.addView(view, params);
    }

    /** Inflates the menu shown on the right in LEFT_RIGHT mode. */
    public void setSecondaryMenu(int res) {
        secondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, secondaryMenu, true);
    }

    /** Moves the first child of parent (the activity's window or content) above the menu. */
    public void attachTo(ViewGroup parent) {
        content = parent.getChildAt(0);
        parent.removeView(content);
        if (content.getBackground() == null) {
            // The window background no longer lies under the content, so it gets its own.
            android.content.res.TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    new int[] {android.R.attr.windowBackground});
            content.setBackground(a.getDrawable(0));
            a.recycle();
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindOffsetRes(int res) {
        behindOffset = getResources().getDimensionPixelSize(res);
        requestLayout();
    }

    public void setShadowWidthRes(int res) {
        shadowWidth = getResources().getDimensionPixelSize(res);
        invalidate();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setSelectorEnabled(boolean selectorEnabled) {
        this.selectorEnabled = selectorEnabled;
        invalidate();
    }

    public void setSelectorDrawable(int res) {
        selectorDrawable = getResources().getDrawable(res, getContext().getTheme());
        invalidate();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        slideTo(mode == RIGHT ? -menuWidth() : menuWidth(), true);
    }

    public void showContent() {
        slideTo(0, true);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(float x, boolean animate) {
        menuShowing = x != 0;
        if (content == null) return;
        if (!animate || getWidth() == 0) {
            content.setTranslationX(x);
            updateBehind(x);
            return;
        }
        updateBehind(content.getTranslationX());
        // Every slide takes a fixed 250 ms here, while the library's scroller times the slide from
        // its distance and the fling speed.
        content.animate().translationX(x).setDuration(250)
                .setUpdateListener(a -> updateBehind(content.getTranslationX())).start();
    }

    /** Shows the menu on the side the content has moved away from, faded by how far it is open. */
    private void updateBehind(float x) {
        View left = mode == RIGHT ? null : menu;
        View right = mode == LEFT ? null : mode == RIGHT ? menu : secondaryMenu;
        menu.setVisibility(menu == left && x > 0 || menu == right && x < 0 ? VISIBLE : INVISIBLE);
        secondaryMenu.setVisibility(secondaryMenu == right && x < 0 ? VISIBLE : INVISIBLE);
        float open = menuWidth() == 0 ? 0 : Math.min(1f, Math.abs(x) / menuWidth());
        // Fades by lowering the menus' alpha, while the library draws a black overlay over the
        // menu.
        float alpha = fadeEnabled ? 1f - fadeDegree * (1f - open) : 1f;
        menu.setAlpha(alpha);
        secondaryMenu.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int behind = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menu.measure(behind, exactHeight);
        secondaryMenu.measure(behind, exactHeight);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuLeft = mode == RIGHT ? width - menuWidth() : 0;
        // The menus stay in place here, while the library also scrolls the menu by its behind
        // scroll scale as the content moves.
        menu.layout(menuLeft, 0, menuLeft + menuWidth(), height);
        secondaryMenu.layout(width - menuWidth(), 0, width, height);
        if (content != null) {
            content.layout(0, 0, width, height);
            if (menuShowing) {
                // Keeps an open menu open at the new size.
                content.setTranslationX(mode == RIGHT || content.getTranslationX() < 0 ? -menuWidth() : menuWidth());
            }
            updateBehind(content.getTranslationX());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (content == null || content.getTranslationX() == 0) return;
        // The shadow and the selector sit on the content's edge next to the open menu.
        float x = content.getTranslationX();
        int edge = (int) (x > 0 ? x : getWidth() + x);
        // Draws a fixed dark gradient whenever a width is set, while the library draws a shadow
        // only after a shadow drawable has been set.
        if (shadowWidth > 0) {
            GradientDrawable shadow = new GradientDrawable(
                    x > 0 ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {0x66000000, 0x00000000});
            shadow.setBounds(x > 0 ? edge - shadowWidth : edge, 0, x > 0 ? edge : edge + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
        if (selectorEnabled && selectorDrawable != null) {
            int w = selectorDrawable.getIntrinsicWidth();
            int h = selectorDrawable.getIntrinsicHeight();
            // Centres the selector vertically, while the library draws it only beside the view
            // passed to setSelectedView.
            int top = (getHeight() - h) / 2;
            selectorDrawable.setBounds(x > 0 ? edge - w : edge, top, x > 0 ? edge : edge + w, top + h);
            selectorDrawable.draw(canvas);
        }
    }

    private boolean onContent(float x) {
        float left = content.getTranslationX();
        return x >= left && x < left + getWidth();
    }

    /** Whether a drag may start at x: on the open content, or from the edge the mode allows. */
    private boolean canStartDrag(float x) {
        if (!slidingEnabled || content == null) return false;
        if (menuShowing) return onContent(x);
        if (touchModeAbove == TOUCHMODE_NONE) return false;
        if (touchModeAbove != TOUCHMODE_MARGIN) return true;
        return mode != RIGHT && x < marginWidth || mode != LEFT && x > getWidth() - marginWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = content == null ? 0 : content.getTranslationX();
                dragging = false;
                // While the menu is open the content takes no touches; a tap on it closes the menu.
                return slidingEnabled && menuShowing && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (canStartDrag(downX) && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canStartDrag(downX)) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) dragging = true;
                if (dragging) {
                    float min = mode == LEFT ? 0 : -menuWidth();
                    float max = mode == RIGHT ? 0 : menuWidth();
                    float x = Math.max(min, Math.min(max, startTranslation + dx));
                    content.setTranslationX(x);
                    updateBehind(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float x = content.getTranslationX();
                // Settles by distance alone, while the library also opens or closes on a fast
                // enough fling.
                if (dragging && Math.abs(x) > menuWidth() / 2f) {
                    slideTo(x < 0 ? -menuWidth() : menuWidth(), true);
                } else {
                    slideTo(0, true);
                }
                dragging = false;
                break;
        }
        return true;
    }
}
