/*
 * Lists tracker events in swipeable rows, each with a panel that switches the event between read
 * and unread. An event counts as read when it fired on or before the last date in the stored event
 * configuration, unless the configuration's map from event id to 0 or 1 holds a choice for it.
 * generateView builds a row once and wires the panel's tap. fillValues fills the row for a
 * position and tags it with that position, so a tap acts on the event last shown there. A tap
 * stores the choice, saves the configuration and rebinds the list, while filter narrows the shown
 * events by description or tracker name.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.beans.Event;
import com.dalvanix.beans.EventConfiguration;
import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SwipeEventAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

    private Activity activity;
    /**
     * A copy taken at construction, so later changes to the caller's list are not seen here.
     */
    private ArrayList<Event> allEvents;
    /**
     * This is the caller's own list; filter clears and refills it.
     */
    private ArrayList<Event> events;

    public SwipeEventAdapter(ArrayList<Event> events, Activity activity) {
        this.events = events;
        this.allEvents = new ArrayList<>(events);
        this.activity = activity;
    }

    private boolean isRead(Event event) {
        try {
            // With a stored last date of 10:00, an event at 9:59 or 10:00 counts as read and one
            // at 10:01 does not. An empty stored date means every event counts as unread.
            String lastEventDate = App.getEventConfiguration(activity).getLastDate();
            if (!lastEventDate.equals("")) {
                Date eventDate = DateUtils.parseDateTime(event.getTracker().getFiredUpdate().getOnServer());
                Date lastDate = DateUtils.parseDateTime(lastEventDate);
                return eventDate.before(lastDate) || eventDate.getTime() == lastDate.getTime();
            }
        } catch (Exception exp) {
            // A parse failure or a missing configuration value is logged, and the event counts as
            // unread.
            Logger.logException(exp);
        }
        return false;
    }

    /**
     * The panel label names the state a tap will store. With the label events_read, a tap stores
     * 0, and fillValues then hides iv_unread. A read event therefore gets ic_unread and
     * events_unread.
     */
    private void updateReadState(Event event, ImageView unreadImage, TextView unreadText) {
        EventConfiguration configuration = App.getEventConfiguration(activity);
        HashMap<Long, Integer> readUnreadMap = configuration.getReadUnreadMap();
        if (isRead(event)) {
            unreadImage.setImageResource(R.drawable.ic_unread);
            unreadText.setText(activity.getString(R.string.events_unread));
        } else {
            unreadImage.setImageResource(R.drawable.ic_read);
            unreadText.setText(activity.getString(R.string.events_read));
        }
        // A stored choice for this event takes precedence over the date check
        if (readUnreadMap != null && readUnreadMap.get(event.getId()) != null) {
            if (readUnreadMap.get(event.getId()) == 0) {
                unreadImage.setImageResource(R.drawable.ic_unread);
                unreadText.setText(activity.getString(R.string.events_unread));
            } else {
                unreadImage.setImageResource(R.drawable.ic_read);
                unreadText.setText(activity.getString(R.string.events_read));
            }
        } else {
            if (isRead(event)) {
                unreadImage.setImageResource(R.drawable.ic_unread);
                unreadText.setText(activity.getString(R.string.events_unread));
            } else {
                unreadImage.setImageResource(R.drawable.ic_read);
                unreadText.setText(activity.getString(R.string.events_read));
            }
        }
    }

    @Override
    public void fillValues(int pos, View v) {
        final Event event = events.get(pos);

        TextView title = (TextView) v.findViewById(R.id.tv_title);
        ImageView unreadImage = (ImageView) v.findViewById(R.id.iv_icon);
        TextView trackerName = (TextView) v.findViewById(R.id.tv_name);
        TextView lastUpdate = (TextView) v.findViewById(R.id.tv_last_update);

        ImageView unread = (ImageView) v.findViewById(R.id.iv_unread);

        // The live tracker from the map kept by App, found by IMEI, supplies the icon and name.
        // The event's own tracker name is used when no live tracker is found.
        Tracker tracker = App.getTrackerMap().get(event.getTracker().getImei());
        if (tracker != null) {
            if (tracker.getDownloadedIcon() != null) {
                unreadImage.setImageBitmap(tracker.getDownloadedIcon());
            }
        }
        title.setText(event.getDesc());
        trackerName.setText(tracker == null ? event.getTracker().getName() : tracker.getName());
        // An empty on-tracker time shows the units_empty string. Otherwise the on-server time is
        // shown.
        lastUpdate.setText(DateUtils.isEmptyDateTime(event.getTracker().getFiredUpdate().getOnTracker()) ?
                activity.getString(R.string.units_empty) : event.getTracker().getFiredUpdate().getOnServer());

        EventConfiguration configuration = App.getEventConfiguration(activity);
        HashMap<Long, Integer> readUnreadMap = configuration.getReadUnreadMap();
        // iv_unread is hidden when isRead is true or the stored value is 0, and shown otherwise;
        // a stored value overrides the date check.
        if (isRead(event)) {
            unread.setVisibility(View.GONE);
        } else {
            unread.setVisibility(View.VISIBLE);
        }
        if (readUnreadMap != null && readUnreadMap.get(event.getId()) != null) {
            if (readUnreadMap.get(event.getId()) == 0) {
                unread.setVisibility(View.GONE);
            } else {
                unread.setVisibility(View.VISIBLE);
            }
        } else {
            if (isRead(event)) {
                unread.setVisibility(View.GONE);
            } else {
                unread.setVisibility(View.VISIBLE);
            }
        }
        // A row made for one event may be shown again for another: its panel follows this one.
        v.setTag(pos);
        updateReadState(event, (ImageView) v.findViewById(R.id.iv_read_unread), (TextView) v.findViewById(R.id.tv_read_unread));
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // The position and event here are those of the item this row is first made for. Later taps
        // use the tag set by fillValues instead.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.item_event, null);
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        final Event event = events.get(position);
        // In Arabic, only the left swipe is on, and ll_swipe is added as the view dragged from the
        // left edge. Otherwise only the right swipe is on.
        if (LanguageUtils.isArabic(activity)) {
            swipeLayout.setLeftSwipeEnabled(true);
            swipeLayout.setRightSwipeEnabled(false);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, convertView.findViewById(R.id.ll_swipe));
        } else {
            swipeLayout.setLeftSwipeEnabled(false);
            swipeLayout.setRightSwipeEnabled(true);
        }
        final ImageView unreadImage = (ImageView) convertView.findViewById(R.id.iv_read_unread);
        final TextView unreadText = (TextView) convertView.findViewById(R.id.tv_read_unread);
        updateReadState(event, unreadImage, unreadText);
        convertView.findViewById(R.id.ll_swipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventConfiguration configuration = App.getEventConfiguration(activity);
                HashMap<Long, Integer> readUnreadMap = configuration.getReadUnreadMap();
                // A new map only reaches the configuration through setReadUnreadMap in the
                // branches below.
                if (readUnreadMap == null) {
                    readUnreadMap = new HashMap<>();
                }
                // The label is compared with the localized strings. If neither matches, nothing is
                // stored and the unchanged configuration is still saved.
                if (unreadText.getText().toString().equals(activity.getString(R.string.events_read))) {
                    // The row's tag is the position it was last filled for.
                    readUnreadMap.put(events.get((Integer) convertView.getTag()).getId(), 0);
                    configuration.setReadUnreadMap(readUnreadMap);
                    swipeLayout.close();
                } else if (unreadText.getText().toString().equals(activity.getString(R.string.events_unread))) {
                    readUnreadMap.put(events.get((Integer) convertView.getTag()).getId(), 1);
                    configuration.setReadUnreadMap(readUnreadMap);
                    swipeLayout.close();
                }
                // The configuration is saved on every tap, so the choice lasts beyond this
                // adapter.
                App.saveEventConfiguration(activity, configuration);
                updateReadState(events.get((Integer) convertView.getTag()), unreadImage, unreadText);
                // Rebinding the list makes fillValues apply the new stored value to iv_unread.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public ArrayList<Event> filter(String query) {

        // Same rules as ArrayRecyclerAdapter.filter: an empty query restores every event, and
        // otherwise each event is added once on its first matching string.
        query = query.toLowerCase(Locale.getDefault());
        events.clear();

        if (query.length() == 0) {
            events.addAll(allEvents);
        } else {
            for (Event event : allEvents) {
                String[] keywords = getSearchableStrings(event);
                for (String term : keywords) {
                    if (term.toLowerCase().contains(query)) {
                        events.add(event);
                        break;
                    }
                }
            }
        }

        notifyDataSetChanged();
        return events;
    }


    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int location) {
        return events.get(location);
    }

    /**
     * Search covers the description and the event's own tracker name, not the live tracker's name.
     */
    public String[] getSearchableStrings(Event event) {
        return new String[] {
                event.getDesc(), event.getTracker().getName()
        };
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, looked up in generateView().
        return R.id.swipe;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
