/*
 * Fills a tracker list row from a Tracker: name, last server time, icon, speed and status icons,
 * address, nearby distance and live tracking text, in either a compact or a normal layout.
 * initViews looks up the row's views into a TrackerViewHolder and loads the saved Settings. bind
 * then fills everything and attaches click listeners, while refresh rewrites only the time, icon,
 * address, status icons and visibility. The binder keeps one holder and one tracker in fields that
 * bind and refresh overwrite and that updateStatusIcons and updateViewVisibility read, so those
 * two act on whichever row was set last. Hiding or showing a tracker queues its IMEI with the map
 * fragment of the hosting MainContainerActivity.
 */
package com.dalvanix.extentions.views;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvanix.beans.Settings;
import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.LocationUtils;
import com.dalvanix.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import adapters.ArrayRecyclerAdapter;
import adapters.TrackerAdapter;

public class TrackerItemBinder {

    private Context context;
    private TrackerViewHolder holder;

    /**
     * When true, rows get a two-line address, a clickable parent layout, the hide toggle and the
     * nearby check; otherwise they get the arrows and the live tracking text.
     */
    private boolean compact;
    private TrackerAdapter adapter;
    private Tracker tracker;
    /**
     * Assigned only in initViews, which loads it from preferences; bind reads it for the nearby
     * check in compact mode, so initViews must run before bind.
     */
    private Settings settings;

    /**
     * Chooses the speed and signal icons from the last update's ACC value and speed. Only 0 and 1
     * are handled, so any other value leaves the icons a recycled row already had. A speed of 0 or
     * below shows the stop background with empty text; a speed of 45 shows a bold "45" above
     * "km/h" on the green speed background.
     */
    private void updateStatusIcons() {

        switch (tracker.getLastUpdate().getOnAcc()) {
            case 0:
                // With ACC value 0 the signal icon is hidden and the circle colour follows the
                // speed: blue when stopped, green when moving.
                holder.signalIcon.setVisibility(View.GONE);

                if (tracker.getLastUpdate().getOnSpeed() <= 0) {
                    holder.speedText.setBackgroundResource(R.drawable.ic_stop);
                    holder.speedText.setText("");
                    holder.statusCircleIcon.setBackgroundResource(R.drawable.blue_circle);
                } else {
                    holder.speedText.setBackgroundResource(R.drawable.ic_green_speed);
                    holder.speedText.setText(Html.fromHtml("<b>" + tracker.getLastUpdate().getOnSpeed() + "</b><br />km/h"));
                    holder.statusCircleIcon.setBackgroundResource(R.drawable.green_circle);
                }
                break;
            case 1:
                // With ACC value 1 the circle is green whatever the speed; only the speed text
                // changes.
                holder.signalIcon.setVisibility(View.VISIBLE);
                holder.signalIcon.setImageResource(R.drawable.ic_on_sensor);
                holder.statusCircleIcon.setBackgroundResource(R.drawable.green_circle);

                if (tracker.getLastUpdate().getOnSpeed() <= 0) {
                    holder.speedText.setBackgroundResource(R.drawable.ic_stop);
                    holder.speedText.setText("");
                } else {
                    holder.speedText.setBackgroundResource(R.drawable.ic_green_speed);
                    holder.speedText.setText(Html.fromHtml("<b>" + tracker.getLastUpdate().getOnSpeed() + "</b><br />km/h"));
                }
                break;
        }
        // Runs after the switch so that an empty ACC parameter overrides it: the no-ACC image is
        // shown even when ACC value 0 has just hidden the signal icon.
        if (AppUtils.isEmptyString(tracker.getAccParam(), true)) {
            holder.signalIcon.setVisibility(View.VISIBLE);
            holder.signalIcon.setImageResource(R.drawable.ic_no_acc);
        }
    }

    private TrackerAdapter.TrackerClickListener listener;

    /**
     * The click handler reads this field when the click happens, so a listener set after bind
     * still takes effect.
     */
    public void setItemListener(TrackerAdapter.TrackerClickListener itemListener) {
        this.listener = itemListener;
    }

    public TrackerItemBinder(Context context, boolean compact, TrackerAdapter adapter) {
        this.context = context;
        this.compact = compact;
        this.adapter = adapter;
    }

    /**
     * Does nothing when tracker is null, leaving the row's previous contents in place. position is
     * captured by the compact click listener and passed back together with the adapter and the
     * clicked view's id.
     */
    public void bind(final TrackerViewHolder holder, final Tracker tracker, final int position) {
        this.tracker = tracker;
        this.holder = holder;
        if (tracker != null) {

            // update title
            holder.titleText.setText(tracker.getName());
            // update last update
            holder.lastUpdateText.setText(
                    DateUtils.isEmptyDateTime(tracker.getLastUpdate().getOnServer()) ?
                            context.getString(R.string.units_empty) : tracker.getLastUpdate().getOnServer());

            // update icon
            holder.iconImage.setImageBitmap(tracker.getDownloadedIcon());

            // update nearby
            holder.nearbyText.setVisibility(View.GONE);

            // update hidden icon
            if (tracker.isHidden())
                holder.hiddenIcon.setImageResource(R.drawable.ic_hidden2);
            else
                holder.hiddenIcon.setImageResource(R.drawable.ic_visible);

            // Must come after the two field assignments above, because it reads the fields rather
            // than the parameters.
            updateStatusIcons();

            // update tracker refresh time
            holder.refreshTimeText.setText(DateUtils.durationBetween(DateUtils.nowString(), tracker.getLastUpdate().getOnServer()));

            // check if tracker in compact or normal modes and bind click listener
            if (compact) {
                // parentLayout is looked up only when initViews runs in compact mode, which
                // matches this branch.
                holder.addressText.setSingleLine(false);
                holder.addressText.setLines(2);
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onTrackerClicked(adapter, position, v.getId());
                    }
                });
            } else {
                holder.addressText.setSelected(true);
                holder.addressText.setLines(1);
                holder.addressText.setSingleLine(true);
            }
            // bind address field
            holder.addressText.setText(tracker.getLastUpdate().getOnLocation().getAdd());

            // implement on hidden icon listener
            holder.hiddenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cast requires the binder's context to be a MainContainerActivity; any
                    // other context throws ClassCastException on the first click.
                    MainContainerActivity mpActivity = (MainContainerActivity) context;
                    tracker.setHidden(!tracker.isHidden());

                    // The flag is read after the hidden state flips but before the map fragment is
                    // told. If it differs once the add or remove is queued, the app settings are
                    // marked as updated.
                    boolean oldValue = Settings.isExceededMaxVisibleUnits();
                    if (tracker.isHidden()) {
                        // Hiding marks a removal as pending and queues the tracker's IMEI for
                        // removal from the map; showing does the same for an add.
                        mpActivity.getMapFragment().setRemovePending(true);
                        holder.hiddenIcon.setImageResource(R.drawable.ic_hidden2);
                        mpActivity.getMapFragment().queueTrackerRemove(tracker.getImei());
                    } else {
                        mpActivity.getMapFragment().setAddPending(true);
                        holder.hiddenIcon.setImageResource(R.drawable.ic_visible);
                        mpActivity.getMapFragment().queueTrackerAdd(tracker.getImei());
                    }

                    if (oldValue != Settings.isExceededMaxVisibleUnits())
                        App.getSettings().setSettingUpdated(true);

                    // Rebinds every visible row so each one reflects the new hidden state.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });

            // Runs after the listeners are attached and uses the tracker field set at the top of
            // bind.
            updateViewVisibility();

            // check for nearby
            if (compact && settings.isNearByLocation()) {
                // getting last known location.
                LatLng loc = LocationUtils.getLastKnownLatLng((Activity) context);
                // Without a last known location bind ends here, and the nearby text stays hidden
                // from earlier in this method.
                if (loc == null) return;
                double ditanceKm = LocationUtils.distanceKm(
                        tracker.getLastUpdate().getOnLocation().getLat(),
                        tracker.getLastUpdate().getOnLocation().getLng(),
                        loc.latitude,
                        loc.longitude
                );

                // The distance is truncated for display: 3.8 km with a 5 km limit shows the
                // near-me text, then "3", then the km label.
                if (ditanceKm <= settings.getNearByKm()) {
                    holder.nearbyText.setVisibility(View.VISIBLE);
                    holder.nearbyText.setText(context.getString(R.string.units_near_me) + " " + (int) ditanceKm + " " + context.getString(R.string.general_km));
                } else {
                    holder.nearbyText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Must run once per holder before bind or refresh, since those write to the views found here.
     * Settings are reloaded from preferences on each call, and a new default Settings is saved
     * when none is stored.
     */
    public void initViews(TrackerViewHolder holder, View itemView) {
        this.holder = holder;
        holder.titleText = (TextView) itemView.findViewById(R.id.tv_title);
        holder.iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
        holder.lastUpdateText = (TextView) itemView.findViewById(R.id.tv_last_update);
        holder.hiddenIcon = (ImageView) itemView.findViewById(R.id.iv_hidden);
        holder.speedText = (TextView) itemView.findViewById(R.id.iv_type); // just renamed as Text View
        holder.signalIcon = (ImageView) itemView.findViewById(R.id.iv_signal);
        holder.refreshTimeText = (TextView) itemView.findViewById(R.id.tv_refresh_time);
        holder.addressText = (TextView) itemView.findViewById(R.id.tv_address);
        holder.liveTrackingText = (TextView) itemView.findViewById(R.id.tv_live_tracking);

        holder.arrowUpIcon = (ImageView) itemView.findViewById(R.id.iv_arrowUp);
        holder.arrowDownIcon = (ImageView) itemView.findViewById(R.id.iv_arrowDown);
        holder.statusCircleIcon = (ImageView) itemView.findViewById(R.id.iv_circle);
        holder.nearbyText = (TextView) itemView.findViewById(R.id.tv_nearby);

        // In normal mode parentLayout stays null.
        if (compact) {
            holder.parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
        }

        SavePrefs<Settings> prefs = new SavePrefs<>(context, Settings.class);
        settings = prefs.load();
        if (settings == null) {
            settings = new Settings();
            prefs.save(settings);
        }
    }

    /**
     * Compact rows hide the arrows and the live tracking text and show the hide toggle; normal
     * rows do the reverse.
     */
    public void updateViewVisibility() {
        if (compact) {
            holder.arrowUpIcon.setVisibility(View.GONE);
            holder.arrowDownIcon.setVisibility(View.GONE);
            holder.liveTrackingText.setVisibility(View.GONE);
            holder.hiddenIcon.setVisibility(View.VISIBLE);
        } else {
            holder.arrowUpIcon.setVisibility(View.VISIBLE);
            holder.arrowDownIcon.setVisibility(View.VISIBLE);
            holder.hiddenIcon.setVisibility(View.GONE);
            // Live tracking text is shown only when a tracker is bound and its data is not the
            // empty string.
            if (tracker != null && !tracker.getLiveTrackingData().equals("")) {
                holder.liveTrackingText.setVisibility(View.VISIBLE);
                holder.liveTrackingText.setText(tracker.getLiveTrackingData());
            } else
                holder.liveTrackingText.setVisibility(View.GONE);
        }
    }


    /**
     * Lighter update for a row that is already bound: the title, hidden icon, listeners and nearby
     * text stay as they were. It writes into the holder from the last bind or initViews on this
     * binder.
     */
    public void refresh(Tracker tracker) {
        this.tracker = tracker;
        if (tracker != null) {
            updateViewVisibility();
            // update time
            holder.lastUpdateText.setText(
                    DateUtils.isEmptyDateTime(tracker.getLastUpdate().getOnServer()) ?
                            context.getString(R.string.units_empty) : tracker.getLastUpdate().getOnServer());
            // update icon
            holder.iconImage.setImageBitmap(tracker.getDownloadedIcon());

            // update tracker refresh time
            holder.refreshTimeText.setText(DateUtils.durationBetween(DateUtils.nowString(), tracker.getLastUpdate().getOnServer()));

            // bind address field
            holder.addressText.setText(tracker.getLastUpdate().getOnLocation().getAdd());

            updateStatusIcons();
        }
    }

    /**
     * All views are filled by initViews; parentLayout is filled only in compact mode.
     */
    public static class TrackerViewHolder extends ArrayRecyclerAdapter.RecyclerHolder {

        // common properties  compact//normal
        public TextView titleText;
        public ImageView iconImage;
        public TextView lastUpdateText;
        public ImageView hiddenIcon;
        public TextView speedText;
        public ImageView signalIcon;
        public TextView refreshTimeText;
        public TextView addressText;
        public TextView nearbyText;
        public TextView liveTrackingText;
        public ImageView arrowUpIcon;
        public ImageView arrowDownIcon;
        public ImageView statusCircleIcon;
        // only in compact mode
        public RelativeLayout parentLayout;


        public TrackerViewHolder(View itemView) {
            super(itemView);

        }
    }
}
