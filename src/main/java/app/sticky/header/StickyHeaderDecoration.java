/*
 * Draws group headers over a RecyclerView. It reserves space above the first item of each group
 * and pins the topmost visible group's header to the top until the next group's header pushes it
 * up. getItemOffsets and onDrawOver both get headers through getHeaderHolder, which creates,
 * binds, measures and lays out one holder per header id and keeps it in headerCache. A later
 * request for the same id returns the cached holder without rebinding. In floating mode the header
 * height counts as zero, so no space is reserved and headers overlay the items.
 */
package app.sticky.header;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sticky header decoration for RecyclerView.
 * Supports sticky headers and floating headers.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private HeaderAdapter adapter;
    /**
     * Keyed by the value getHeaderId returns, so every position with the same id reuses one
     * measured holder.
     */
    private Map<Long, RecyclerView.ViewHolder> headerCache;
    private boolean floating;

    /**
     * The header is never attached to the parent, so it is measured and laid out by hand. Its
     * width is fixed to the parent's measured width less horizontal padding, adjusted by its own
     * width param, and its height is unconstrained. The header's layout params must be non-null
     * because they are read directly.
     */
    private RecyclerView.ViewHolder getHeaderHolder(RecyclerView parent, int position) {
        long key = this.adapter.getHeaderId(position);
        if (headerCache.containsKey(key)) {
            return headerCache.get(key);
        } else {
            RecyclerView.ViewHolder holder = this.adapter.onCreateHeaderViewHolder(parent);
            View header = holder.itemView;
            this.adapter.onBindHeaderViewHolder(holder, position);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laid out at the origin; onDrawOver positions it by translating the canvas instead.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            this.headerCache.put(key, holder);
            return holder;
        }
    }

    private int getHeaderHeight(View header) {
        // if header option is floating, use zero height.
        return floating ? 0 : header.getHeight();
    }

    /**
     * Normally returns the child's top minus the header height, so the header fills the space
     * reserved above the child. For the first visible child the header sticks at zero. If a later
     * visible child starts a different group whose header would overlap, it returns a negative
     * offset instead. Example: headerHeight 40, next group's item at y=60 with a 40-high header
     * gives 60 - 80 = -20, so the sticky header is drawn 20px above the top.
     */
    private int getHeaderOffset(RecyclerView parent, View child, View header, int childAdapterPosition, int childPosition) {
        int headerHeight = getHeaderHeight(header);
        int offset = (int) child.getY() - headerHeight;
        if (childPosition == 0) {
            int childCount = parent.getChildCount();
            long currentGroupHeaderId = adapter.getHeaderId(childAdapterPosition);
            for (int i = 1; i < childCount; i++) {
                final int adapterPosition = parent.getChildAdapterPosition(parent.getChildAt(i));
                // Children with no adapter position are skipped rather than treated as a group
                // change.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    continue;
                }
                final long nextGroupHeaderId = adapter.getHeaderId(adapterPosition);
                if (nextGroupHeaderId != currentGroupHeaderId) {
                    final View next = parent.getChildAt(i);
                    final int nextOffset = (int) next.getY() - (headerHeight + getHeaderHolder(parent, adapterPosition).itemView.getHeight());
                    if (nextOffset < 0) {
                        return nextOffset;
                    } else {
                        // Only the first differing group can push, so the scan stops at it.
                        break;
                    }
                }
            }
            // A first child scrolled partly off screen gives a negative offset. For example y=-100
            // with height 40 gives -140, which is clamped to 0 to keep the header pinned.
            offset = Math.max(0, offset);
        }
        return offset;
    }

    private boolean isHeaderPosition(int pos) {
        // A NO_ID header id marks a position that has no header.
        return adapter.getHeaderId(pos) != RecyclerView.NO_ID;
    }

    private boolean isFirstOfGroup(int pos) {
        // Position 0 has no predecessor, so it always starts a group.
        if (pos == 0)
            return true;
        return adapter.getHeaderId(pos - 1) != adapter.getHeaderId(pos);
    }

    /**
     * Create a new sticky header decoration for supplied recyclerview adapter.
     *
     * @param adapter adapter
     */
    public StickyHeaderDecoration(HeaderAdapter adapter) {
        this(adapter, false);
    }

    /**
     * Create a new sticky header decoration for supplied recyclerview adapter.
     *
     * @param adapter  adapter
     * @param floating floating headers enabled, otherwise sticky headers. disabled by default in constructor {@link #StickyHeaderDecoration(HeaderAdapter)}
     */
    public StickyHeaderDecoration(HeaderAdapter adapter, boolean floating) {
        this.adapter = adapter;
        this.headerCache = new HashMap<>();
        this.floating = floating;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        int top = 0;
        // Only the first item of a group that has a header gets top space, equal to the header
        // height, or 0 when floating. This call also creates and caches the header before any
        // draw.
        if (position != RecyclerView.NO_POSITION && isHeaderPosition(position) && isFirstOfGroup(position)) {
            top = getHeaderHeight(getHeaderHolder(parent, position).itemView);
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView.NO_ID is -1, and such positions are skipped below, so this sentinel never
        // equals a real header id and the first header is always drawn.
        long previousHeaderId = -1;
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int adapterPosition = parent.getChildAdapterPosition(child);
            if (adapterPosition == RecyclerView.NO_POSITION || !isHeaderPosition(adapterPosition))
                continue;
            final long id = adapter.getHeaderId(adapterPosition);
            // Child 0 always gets a header even when it is mid-group, which makes it sticky. Later
            // children get one only where the id changes from the previous drawn child.
            if (id != previousHeaderId) {
                final View header = getHeaderHolder(parent, adapterPosition).itemView;
                // save/restore keeps each header's translation from carrying over to the next one.
                c.save();
                final int left = child.getLeft();
                final int top = getHeaderOffset(parent, child, header, adapterPosition, i);
                c.translate(left, top);
                header.setTranslationX(left);
                header.setTranslationY(top);
                header.draw(c);
                c.restore();
                previousHeaderId = id;
            }
        }
    }
}
