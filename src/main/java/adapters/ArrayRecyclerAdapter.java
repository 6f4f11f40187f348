/*
 * Base RecyclerView adapter that keeps a full copy of its items beside the list it shows, and
 * narrows the shown list with a case-insensitive substring search. Subclasses make the row holder,
 * look up its child views once when a row is created, and then fill it for each position. setItems
 * replaces both lists, and filter rebuilds only the shown list from the full copy, so filtering
 * never loses items. Every row is inflated from the one layout id given at construction.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ArrayRecyclerAdapter<T> extends RecyclerView.Adapter<ArrayRecyclerAdapter.RecyclerHolder> {

    public static class RecyclerHolder extends RecyclerView.ViewHolder {

        public RecyclerHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Only stored here; subclasses decide when to call it.
     */
    protected com.dalvanix.extentions.views.RecyclerView.ItemClickListener itemClickListener;

    /**
     * Rows currently shown. filter clears and refills this list, and both getItems and filter
     * return this same list, not a copy.
     */
    protected ArrayList<T> items;
    /**
     * Full list, filled only by setItems; filter reads it and never changes it.
     */
    protected ArrayList<T> allItems;
    protected Activity activity = null;

    private final int layoutId;

    @SuppressWarnings("unchecked")
    public ArrayRecyclerAdapter(int layoutId, Activity activity, ArrayList<T> items) {
        // The list becomes an array so that both constructors share setItems.
        this(layoutId, activity, (T[]) items.toArray());
    }

    protected abstract void bindItem(T item, RecyclerHolder holder, int position);

    protected abstract RecyclerHolder createViewHolder(View view);

    protected abstract void bindViews(View view, RecyclerHolder holder);

    public T getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same item gets a new id once filter moves it.
        return position;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        T item = getItem(position);
        bindItem(item, holder, position);
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(layoutId, parent, false);

        // The row was inflated with attachToRoot false and has no parent yet, so getRootView
        // returns the row itself and the typeface is applied to its whole tree.
        TypefaceUtils.applyTypefaceToView(activity, view.getRootView());

        // createViewHolder runs before bindViews, so the subclass fills the fields of the holder
        // it has just made.
        RecyclerHolder holder = createViewHolder(view);
        bindViews(view, holder);

        return holder;
    }

    public void setOnItemClickListener(com.dalvanix.extentions.views.RecyclerView.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ArrayRecyclerAdapter(int layoutId, Activity activity, T[] items) {
        this.layoutId = layoutId;
        this.activity = activity;
        setItems(items);
    }

    public void setItems(T[] items) {
        this.items = new ArrayList<>();
        allItems = new ArrayList<>();
        for (T item : items) {
            this.items.add(item);
            allItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract String[] getSearchableStrings(T item);

    public ArrayList<T> filter(String query) {

        // An empty query restores every item. Otherwise each item is added at most once, on the
        // first of its strings that contains the query. For example, "Car" becomes "car" and
        // matches both "My car" and "CARGO".
        query = query.toLowerCase(Locale.getDefault());
        items.clear();

        if (query.length() == 0) {
            items.addAll(allItems);
        } else {
            for (T item : allItems) {
                String[] keywords = getSearchableStrings(item);
                for (String term : keywords) {
                    if (term.toLowerCase().contains(query)) {
                        items.add(item);
                        break;
                    }
                }
            }
        }

        notifyDataSetChanged();
        return items;
    }

}
