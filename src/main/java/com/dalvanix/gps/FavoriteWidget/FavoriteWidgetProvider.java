/*
 * Drives the home-screen widget that lists the signed-in user's favorite trackers. onUpdate builds
 * one RemoteViews per widget id. It wires the grid to FavoriteWidgetService, chooses between the
 * grid and a message (a login prompt or an empty-list note), and installs a click template that
 * opens MainContainerActivity. onReceive handles two kinds of broadcast: the login-prompt tap
 * opens LoginActivity, and every other action, including the refresh the service sends once an
 * icon loads, reruns onUpdate for all placed widgets and tells their grids the data changed.
 * Favorites are looked up by the username App reports.
 */
package com.dalvanix.gps.FavoriteWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteWidgetProvider extends AppWidgetProvider {

    /**
     * Broadcast by the service after it caches a new icon; onReceive handles it in its redraw
     * branch like any action other than the click.
     */
    public static String refreshAction =  "refreshWidget";
    public static String buttonClickAction =  "button_click";

    /**
     * Request code 0 and only the immutable flag, so each call with the same action resolves to
     * the same broadcast back to this provider.
     */
    protected PendingIntent createPendingIntent(Context context, String action) {
        Intent onClickIntent = new Intent(context, FavoriteWidgetProvider.class);
        onClickIntent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The click action is matched first; everything else falls through to the redraw branch.
        if(intent.getAction().equals(buttonClickAction)) {
            Intent loginIntent = new Intent(context,LoginActivity.class);
            // A receiver context is not an activity, so the login screen must start in a new task.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);

        }else {
            Logger.logDebug("FavoriteWidgetProvider" + "refresh");
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            ComponentName widgetComponent = new ComponentName(context.getApplicationContext(), FavoriteWidgetProvider.class);
            // Ids come from the manager rather than the intent, so one refresh reaches every
            // placed copy of this widget.
            int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
            if (widgetIds != null && widgetIds.length > 0) {
                this.onUpdate(context, widgetManager, widgetIds);
                // onUpdate reattaches the adapter, but this notification is what makes the
                // service's factory run onDataSetChanged and rebuild its cells, which is how a
                // newly cached icon gets drawn.
                widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.grid_view);//ID of widgets GridViews

                Logger.logDebug("FavoriteWidgetProvider" + "refreshUpdate");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {

            Intent intent = new Intent(context, FavoriteWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent comparison ignores extras, so a data URI unique to each widget id keeps the
            // service intents distinct and gives each widget its own factory.
            intent.setData(Uri.fromParts("content", String.valueOf(appWidgetId), null));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.item_favorite_widget);
            views.setRemoteAdapter(appWidgetId, R.id.grid_view, intent);

            views.setTextViewText(R.id.tv_app_name, context.getString(R.string.app_name) + " - Favorite Units");
            HashMap<String, ArrayList<Tracker>> userFavorites = App.getFavoriteUser(context).getUserFavorites();

            // Null either when nobody is signed in or when the user has no entry in the map; the
            // branches below separate these by checking the user again.
            ArrayList<Tracker> favorites = App.getUser(context)==null?null: userFavorites.get(App.getUser(context).getUsername());
            // Defaults are reset first, with the message's click cleared, so a view reused after
            // sign-in does not keep the login action.
            views.setViewVisibility(R.id.grid_view, View.VISIBLE);
            views.setViewVisibility(R.id.btn_show_more, View.GONE);
            views.setViewVisibility(R.id.tv_msg, View.GONE);
            views.setOnClickPendingIntent(R.id.tv_msg, null);
            // Three outcomes: no user shows the tappable login prompt, a missing or empty list
            // shows the empty message, and otherwise the grid stays visible.
            if (App.getUser(context)==null){
                views.setViewVisibility(R.id.grid_view, View.GONE);
                views.setViewVisibility(R.id.tv_msg, View.VISIBLE);
                views.setTextViewText(R.id.tv_msg, context.getString(R.string.favorite_unit_widget_login));
                views.setOnClickPendingIntent(R.id.tv_msg, createPendingIntent(context, buttonClickAction));
            }else

            if (favorites != null) {
                if (favorites.size() == 0) {
                    views.setViewVisibility(R.id.grid_view, View.GONE);
                    views.setViewVisibility(R.id.tv_msg, View.VISIBLE);
                    views.setTextViewText(R.id.tv_msg, context.getString(R.string.favorite_unit_widget_empty));
                } else if (favorites.size() > 4) {
                    views.setViewVisibility(R.id.btn_show_more, View.GONE);
                }
            } else {
                views.setTextViewText(R.id.tv_msg, context.getString(R.string.favorite_unit_widget_empty));
                views.setViewVisibility(R.id.tv_msg, View.VISIBLE);
                views.setViewVisibility(R.id.grid_view, View.GONE);
            }

            Intent appIntent = new Intent(context, MainContainerActivity.class);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data comes from the per-widget service intent and the request code below is the
            // widget id, so each widget keeps its own PendingIntent and FLAG_UPDATE_CURRENT
            // touches only that one.
            appIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Each cell's fill-in intent, which carries "imei", is merged into this template on
            // tap, so the template must be mutable.
            views.setPendingIntentTemplate(R.id.grid_view, PendingIntent.getActivity(context, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            appWidgetManager.updateAppWidget(appWidgetId, views);

        }
    }
}
