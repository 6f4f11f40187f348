/*
 * viewId lets one listener tell apart taps on different child views of a row.
 */
package com.dalvanix.extentions.views.RecyclerView;

/**
 * Receives the position of a tapped row and the id of the view that was tapped.
 */
public interface ItemClickListener {
    void onItemClick(int position, int viewId);
}
