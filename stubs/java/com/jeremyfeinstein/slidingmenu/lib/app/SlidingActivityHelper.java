// Stand-in for SlidingMenu's SlidingActivityHelper, with the members that
// com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (in src/main) calls:
// it keeps the activity's SlidingMenu and puts the menu behind the activity's window or content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String KEY_OPEN = "SlidingActivityHelper.open";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private View viewBehind;
    private boolean slidingActionBarEnabled;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** Makes the sliding menu. */
    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    /**
     * Slides the whole window (action bar included) when the sliding action bar is
     * enabled, else only the content; reopens a menu that was open when the state was saved.
     */
    public void onPostCreate(Bundle savedInstanceState) {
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

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the open flag is saved, while the library also saves whether the secondary menu was
        // showing.
        outState.putBoolean(KEY_OPEN, slidingMenu.isMenuShowing());
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        viewBehind = view;
        slidingMenu.setMenu(view, params);
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        viewAbove = view;
    }

    /** Takes effect in onPostCreate. */
    public void setSlidingActionBarEnabled(boolean enabled) {
        // Makes no check here, while the library throws if this is called after onPostCreate.
        slidingActionBarEnabled = enabled;
    }

    /** Back closes an open menu. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }

    /** Looks in the menu, for views not yet in the activity's window. */
    public View findViewById(int id) {
        return slidingMenu == null ? null : slidingMenu.findViewById(id);
    }
}
