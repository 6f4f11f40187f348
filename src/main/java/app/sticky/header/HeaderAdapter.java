/*
 * Contract a sticky-header decoration uses to create, bind and group header views. Positions
 * sharing a header id share one header.
 */
package app.sticky.header;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderAdapter<T extends RecyclerView.ViewHolder> {

    T onCreateHeaderViewHolder(final ViewGroup viewGroup);

    void onBindHeaderViewHolder(final T viewHolder, final int position);

    long getHeaderId(final int position);
}
