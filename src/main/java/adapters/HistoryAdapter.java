/*
 * Shows a mixed history of drives, route stops and events in one row layout that holds a section
 * for each kind. Each bind hides all three sections and shows only the one that matches the item's
 * runtime type, filling in its times and figures. Durations, speed and distance have single
 * characters drawn at 80% size using spans. The holder looks up every section's views once when
 * the row is created, and reports row taps with the adapter position to the listener kept by the
 * base adapter.
 */
package adapters;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.beans.Drive;
import com.dalvanix.beans.Event;
import com.dalvanix.beans.RouteStop;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DateUtils;

import java.util.ArrayList;

/**
 * The element type is Object because the array mixes Drive, Event and RouteStop items.
 */
public class HistoryAdapter extends ArrayRecyclerAdapter<Object> {

    public HistoryAdapter(Object[] items, Activity activity) {
        super(R.layout.history_item, activity, items);
    }

    @Override
    public String[] getSearchableStrings(Object item) {
        return new String[]{item.toString()};
    }

    @Override
    protected void bindItem(Object item, RecyclerHolder rholder, int position) {

        HistoryHolder holder = (HistoryHolder) rholder;

        // All three are hidden first because rows are reused. An item of any other type leaves all
        // three hidden, which gives an empty row.
        holder.driveLayout.setVisibility(View.GONE);
        holder.stopLayout.setVisibility(View.GONE);
        holder.eventLayout.setVisibility(View.GONE);

        if (item instanceof Drive) {

            Drive drive = (Drive) item;
            String startDate = drive.getStartDate();
            String duration = DateUtils.formatSeconds(drive.getDuration());
            // Each returned index marks one character. A span covers that index up to the next one
            // and draws it at 0.8 of the normal size, with no span flags.
            ArrayList<Integer> positions = AppUtils.nonDigitIndexes(duration);
            SpannableString spannableString = new SpannableString(duration);
            for (int i = 0; i < positions.size(); i++)
                spannableString.setSpan(new RelativeSizeSpan(0.8f), positions.get(i), positions.get(i) + 1, 0);
            holder.driveDuration.setText(spannableString);

            // The unit text is appended before the indexes are taken, so its characters can also
            // get the smaller size.
            String speed = drive.getSpeed() + "km/h";
            positions = AppUtils.nonDigitIndexes(speed);
            spannableString = new SpannableString(speed);
            for (int i = 0; i < positions.size(); i++)
                spannableString.setSpan(new RelativeSizeSpan(0.8f), positions.get(i), positions.get(i) + 1, 0);
            holder.driveSpeed.setText(spannableString);

            String distance = drive.getDistance() + "km";
            positions = AppUtils.nonDigitIndexes(distance);
            spannableString = new SpannableString(distance);
            for (int i = 0; i < positions.size(); i++)
                spannableString.setSpan(new RelativeSizeSpan(0.8f), positions.get(i), positions.get(i) + 1, 0);
            holder.driveDistance.setText(spannableString);

            holder.driveTime.setText(DateUtils.formatTimeHm(startDate));

            holder.driveLayout.setVisibility(View.VISIBLE);

        } else if (item instanceof Event) {

            Event event = (Event) item;
            // An event's time is the on-server time of its tracker's fired update.
            String eventDate = event.getTracker().getFiredUpdate().getOnServer();

            holder.eventName.setText(event.getDesc());
            holder.eventTime.setText(DateUtils.formatTimeHm(eventDate));

            holder.eventLayout.setVisibility(View.VISIBLE);

        } else if (item instanceof RouteStop) {

            RouteStop stop = (RouteStop) item;
            String startDate = stop.getStart();

            holder.stopTime.setText(DateUtils.formatTimeHm(startDate));

            // The end time is passed first and the start time second.
            String duration = DateUtils.durationBetween(stop.getEnd(), stop.getStart());
            ArrayList<Integer> positions = AppUtils.nonDigitIndexes(duration);
            SpannableString spannableString = new SpannableString(duration);
            for (int i = 0; i < positions.size(); i++)
                spannableString.setSpan(new RelativeSizeSpan(0.8f), positions.get(i), positions.get(i) + 1, 0);
            holder.stopDuration.setText(spannableString);

            holder.stopLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void bindViews(View view, RecyclerHolder rholder) {
        // This cast holds because createViewHolder returns a HistoryHolder and the base class
        // calls it before bindViews.
        HistoryHolder holder = (HistoryHolder) rholder;
        holder.driveLayout = (LinearLayout) view.findViewById(R.id.driveLayout);
        holder.stopLayout = (LinearLayout) view.findViewById(R.id.stopLayout);
        holder.eventLayout = (LinearLayout) view.findViewById(R.id.eventLayout);
        holder.driveDuration = (TextView) view.findViewById(R.id.tv_drive_duration);
        holder.driveSpeed = (TextView) view.findViewById(R.id.tv_drive_speed);
        holder.driveDistance = (TextView) view.findViewById(R.id.tv_drive_distance);
        holder.driveTime = (TextView) view.findViewById(R.id.tv_drive_time);
        holder.eventName = (TextView) view.findViewById(R.id.tv_event_name);
        holder.eventTime = (TextView) view.findViewById(R.id.tv_event_time);
        holder.stopTime = (TextView) view.findViewById(R.id.tv_stop_time);
        holder.stopDuration = (TextView) view.findViewById(R.id.tv_stop_duration);
    }

    @Override
    protected RecyclerHolder createViewHolder(View view) {
        return new HistoryHolder(view);
    }

    /**
     * This is an inner class, not a static one, so the tap handler reads the adapter's
     * itemClickListener at tap time. A listener set after rows exist is therefore still used.
     */
    public class HistoryHolder extends RecyclerHolder {

        public LinearLayout driveLayout;
        public LinearLayout stopLayout;
        public LinearLayout eventLayout;
        public TextView driveDuration;
        public TextView driveSpeed;
        public TextView driveDistance;
        public TextView driveTime;
        public TextView eventName;
        public TextView eventTime;
        public TextView stopTime;
        public TextView stopDuration;

        public HistoryHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder. getAdapterPosition is read on each tap, so it
            // follows whatever position the row was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener != null) {
                        // Passes the adapter position and the clicked view's id.
                        itemClickListener.onItemClick(getAdapterPosition(), view.getId());
                    }
                }
            });
        }
    }


}
