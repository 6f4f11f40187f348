/*
 * Fragment activity that hands its lifecycle, its content views, key-up events and view lookups to
 * a SlidingActivityHelper that owns the sliding menu. The helper is created in onCreate and then
 * receives onPostCreate, the saving of state, the above view from setContentView and the behind
 * view from setBehindContentView. getSlidingMenu and setSlidingActionBarEnabled pass straight
 * through to it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Fragment activity that keeps a sliding menu behind its content.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	/**
	 * Null until onCreate, so every method here that uses it throws NullPointerException if called
	 * earlier.
	 */
	private SlidingActivityHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base activity's onCreate runs before the helper is created, so the helper exists before any later
		// lifecycle callback or setter below uses it.
		super.onCreate(savedInstanceState);
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after super.onPostCreate, once the content view has been set in onCreate.
		mHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Get the SlidingMenu attached to this Activity
	 * @return the SlidingMenu attached
	 */
	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The base state is written first, then the helper adds its own entries to the same bundle.
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	/**
	 * Sets the Behind View given a Layout ID, using DEFAULT layout params
	 * @param id the resource ID of the behind view
	 */
	public void setBehindContentView(int id) {
		// Inflated with a null parent, so layout attributes on the root are dropped and the
		// MATCH_PARENT params from setBehindContentView apply instead.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	/**
	 * Sets the Behind View given a View, using DEFAULT layout params
	 * @param v the behind view
	 */
	public void setBehindContentView(View v) {
		// Both behind-view overloads end in the three-argument one, which fills the space in both
		// directions.
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the behind view given a View and layout params
	 * @param v the behind view
	 * @param params the layout params for the view
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// This class hands the behind view only to the helper; unlike the content view, it never
		// goes through super.setContentView.
		mHelper.setBehindContentView(v, params);
	}

	@Override
	public void setContentView(int id) {
		// Both setContentView overloads end in the three-argument version, so the helper always sees the
		// final view and params.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		// The MATCH_PARENT params replace any layout params the view already carries.
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// The view is attached to the window before it is passed on to the helper.
		super.setContentView(v, params);
		mHelper.registerAboveContentView(v, params);
	}

	public void setSlidingActionBarEnabled(boolean enabled) {
		// Only forwards the flag; what it changes is left to the helper.
		mHelper.setSlidingActionBarEnabled(enabled);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper gets the key first; the activity's default handling runs only when the helper reports it
		// unhandled.
		boolean handled = mHelper.onKeyUp(keyCode, event);
		if (handled) return handled;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public View findViewById(int id) {
		// Views outside the activity's own hierarchy are looked up through the helper only when the normal
		// lookup returns null.
		View v = super.findViewById(id);
		if (v != null) return v;
		// The result is null only when neither the activity nor the helper knows the id.
		return mHelper.findViewById(id);
	}

}
