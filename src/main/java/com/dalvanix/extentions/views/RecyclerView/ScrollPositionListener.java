package com.dalvanix.extentions.views.RecyclerView;

/**
 * Receives the horizontal and vertical deltas of each scroll step.
 */
public interface ScrollPositionListener {
    void onScrolled(int dx, int dy);
}
