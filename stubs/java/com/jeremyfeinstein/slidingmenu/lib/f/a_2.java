// Stand-in for SlidingMenu's SlidingActivityHelper, under the name and member names that
// com.jeremyfeinstein.slidingmenu.lib.f.b_2 (the sliding activity in src/main) calls it by:
// it keeps the activity's SlidingMenu and puts the menu behind the activity's window or content.
package com.jeremyfeinstein.slidingmenu.lib.f;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class a_2 {

    private static final String KEY_OPEN = "SlidingActivityHelper.open";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private View viewBehind;
    private boolean slidingActionBarEnabled;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** onCreate: makes the sliding menu. */
    public void d(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    /**
     * onPostCreate: slides the whole window (action bar included) when the sliding action bar is
     * enabled, else only the content; reopens a menu that was open when the state was saved.
     */
    public void f(Bundle savedInstanceState) {
        if (viewBehind == null || viewAbove == null) {
            throw new IllegalStateException(
                    "Both setBehindContentView must be called in onCreate in addition to setContentView.");
        }
        ViewGroup parent = slidingActionBarEnabled
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        slidingMenu.attachTo(parent);
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN)) {
            slidingMenu.showMenu();
        }
    }

    /** getSlidingMenu */
    public SlidingMenu c() {
        return slidingMenu;
    }

    /** onSaveInstanceState */
    public void g(Bundle outState) {
        outState.putBoolean(KEY_OPEN, slidingMenu.isMenuShowing());
    }

    /** setBehindContentView */
    public void i(View view, ViewGroup.LayoutParams params) {
        viewBehind = view;
        slidingMenu.setMenu(view, params);
    }

    /** registerAboveContentView */
    public void h(View view, ViewGroup.LayoutParams params) {
        viewAbove = view;
    }

    /** setSlidingActionBarEnabled; takes effect in onPostCreate. */
    public void j(boolean enabled) {
        slidingActionBarEnabled = enabled;
    }

    /** onKeyUp: back closes an open menu. */
    public boolean e(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }

    /** findViewById in the menu, for views not yet in the activity's window. */
    public View b(int id) {
        return slidingMenu == null ? null : slidingMenu.findViewById(id);
    }
}
