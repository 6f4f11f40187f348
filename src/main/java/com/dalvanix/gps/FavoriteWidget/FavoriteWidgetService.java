/*
 * Supplies the cells of the favorites grid. Its factory reads the current user's favorite trackers
 * from App when created and on every data-set change. Each cell shows a tracker name with a
 * default icon. The real icon URL is App.imageUrl plus the tracker's icon; Picasso fetches it on
 * the main looper and the result goes into the service-wide bitmapCache. A new bitmap triggers a
 * refreshAction broadcast, the provider then notifies the grid, and the rebuilt cells draw cached
 * icons. Tapping a cell sends a fill-in intent with the tracker's imei into the provider's
 * template.
 */
package com.dalvanix.gps.FavoriteWidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.Logger;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the grid cells. Icon bitmaps are cached by full icon URL and live as long as this
 * service; cells are built on binder threads while icons load on the main thread.
 */
public class FavoriteWidgetService extends RemoteViewsService {

    /**
     * Synchronized because getViewAt reads it on a binder thread while onBitmapLoaded writes it on
     * the main thread.
     */
    private Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GridRemoteViewsFactory(this.getApplicationContext(), intent);
    }

    private class GridRemoteViewsFactory  implements RemoteViewsFactory {
        private final Context context;
        private ArrayList<Tracker> favorites;
        /**
         * getCount caps the grid here: 12 favorites show 8 cells, 3 show 3.
         */
        private final int maxItems = 8;

        /**
         * The intent is not kept, so whose favorites appear is decided by App at load time, not by
         * the widget id.
         */
        public GridRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
            Logger.logDebug("FavoriteWidgetProvider" + "GridRemoteViewsFactory");
        }

        @Override
        public void onCreate() {
            loadFavorites();
        }

        @Override
        public void onDataSetChanged() {
            // Runs after the provider's notifyAppWidgetViewDataChanged; rereading here picks up
            // favorites changed elsewhere in the app.
            loadFavorites();
        }

        @Override
        public void onDestroy() {
            // The cache is the service's, shared with the other widgets' factories.
            bitmapCache.clear();
        }

        @Override
        public int getCount() {
            // No user or no entry gives zero cells, matching the provider hiding the grid in those
            // cases.
            if (favorites == null) {
                return 0;
            } else if (favorites.size() <= this.maxItems) {
                return favorites.size();
            } else {
                return this.maxItems;
            }
        }

        @Override
        public RemoteViews getViewAt(final int position) {
            final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_favorite_grid_item);
            if (favorites != null) {
                rv.setTextViewText(R.id.tv_title, favorites.get(position).getName());
                rv.setImageViewResource(R.id.iv_icon, R.drawable.ic_units);

                // Dereferences the current user, which holds whenever favorites is non-null
                // because loadFavorites yields null without a user.
                App.updateServerUrls(context,App.getUser(getApplicationContext()).getUsername(),-1);
                final String iconUrl = App.imageUrl + favorites.get(position).getIcon();

                // once an icon is loaded it is cached and the widget is asked to refresh
                final  Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.logDebug("FavoriteWidgetProvider" +"onBitmapLoaded");
                        // Only the first load of a URL broadcasts, so the refresh does not repeat:
                        // the rebuilt cell finds the bitmap cached and skips Picasso.
                        if(!bitmapCache.containsKey(iconUrl)) {
                            bitmapCache.put(iconUrl, bitmap);
                            sendBroadcast(new Intent(FavoriteWidgetProvider.refreshAction).setClass(context, FavoriteWidgetProvider.class));
                       }
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                };

                if (!bitmapCache.containsKey(iconUrl) ) {
                    // Picasso's into(Target) must be called on the main thread, hence the post
                    // from the binder thread; the cell returned now keeps the default icon until
                    // the refresh.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logDebug("FavoriteWidgetProvider" +iconUrl);
                                Picasso.with(getApplicationContext())
                                        .load(iconUrl)
                                        .into(target);
                        }
                    });
                }else{
                    rv.setImageViewBitmap(R.id.iv_icon, bitmapCache.get(iconUrl));
                }

                Bundle extras = new Bundle();
                // On tap this extra is merged into the provider's MainContainerActivity template.
                extras.putString("imei",favorites.get(position).getImei());

                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                rv.setOnClickFillInIntent(R.id.ll_item, fillInIntent);

            }
            return rv;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Same lookup as the provider's onUpdate, so the cells and the provider's message choice
         * agree on null versus empty.
         */
        private void loadFavorites() {
            Logger.logDebug("FavoriteWidgetProvider" +"onCreate");
            HashMap<String, ArrayList<Tracker>> userFavorites = App.getFavoriteUser(getApplicationContext()).getUserFavorites();

            favorites = App.getUser(getApplicationContext())==null?null: userFavorites.get(App.getUser(getApplicationContext()).getUsername());

        }
    }
}
