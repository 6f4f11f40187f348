/*
 * Watches touches on a view and reports a press for the current marker through onLongPress.
 * ACTION_DOWN inside the view's bounds arms the press; ACTION_UP posts a runnable that runs 10 ms
 * later and calls onLongPress only if the press is still armed. A cancel, or any touch outside the
 * bounds, disarms it. Arming and disarming each re-show the marker's info window.
 */
package com.dalvanix.extentions.views.MapWrapper;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public abstract class LongPressTouchListener implements View.OnTouchListener {

  private Marker marker;

  private final Handler handler = new Handler();
  private boolean pressed = false;
  private final View view;

  private final Runnable longPressRunnable = new Runnable() {
    @Override
    public void run() {
      if (releasePress()) {
        onLongPress(view, marker);
      }
    }
  };

  public LongPressTouchListener(View view) {
    this.view = view;
  }

  private void armPress() {
    if (!pressed) {
      pressed = true;
      handler.removeCallbacks(longPressRunnable);
      if (marker != null)
        marker.showInfoWindow();
    }
  }

  private boolean releasePress() {
    if (pressed) {
      pressed = false;
      handler.removeCallbacks(longPressRunnable);
      if (marker != null)
        marker.showInfoWindow();
      return true;
    } else
      return false;
  }

  protected abstract void onLongPress(View view, Marker marker);

  public void setMarker(Marker marker) {
    this.marker = marker;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Bounds are measured against the view passed to the constructor, not the view delivering the
    // event.
    if (0 <= event.getX() && event.getX() <= this.view.getWidth() &&
        0 <= event.getY() && event.getY() <= this.view.getHeight()) {
      switch (event.getActionMasked()) {
        // DOWN pressed (arm lock)
        case MotionEvent.ACTION_DOWN:
          armPress();
          break;
        // UP pressed (click event)
        case MotionEvent.ACTION_UP:
          handler.postDelayed(longPressRunnable, 10);
          break;
        // CANCEL pressed (cancel event)
        case MotionEvent.ACTION_CANCEL:
          releasePress();
          break;
      }
    } else
      // pointer went outside
      releasePress();
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }

}
