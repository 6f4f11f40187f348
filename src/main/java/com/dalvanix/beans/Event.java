/*
 * Serializable event record holding a description, id, type and the tracker whose fired update
 * carries the server time and location. getEvent builds one from a positional row. shareEvent
 * formats an event into share text, and Route uses getEvent to merge events into a history.
 */
package com.dalvanix.beans;

import android.app.Activity;

import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.ShareUtils;

import java.io.Serializable;

public class Event implements Serializable {

    public final static String DRAW_EVENT = "DRAW_EVENT";
    public final static String EVENT_ID = "EVENT_ID";
    public final static String EVENT_KEY = "EVENT_KEY";
    public final static String SINGLE_EVENT = "SINGLE_EVENT";
    public final static String MULTIPLE_EVENT = "MULTIPLE_EVENT";

    private long id;
    private String desc;
    private String type;
    private EventTracker tracker;

    /**
     * Reads row indexes 1, 2, 4 and 5 only. The id, type and tracker name (imei and name) stay
     * unset. Latitude and longitude must be numeric text, or NumberFormatException escapes.
     */
    public static Event getEvent(Object[] obj) {
        Event returned = new Event();
        returned.setDesc(obj[1].toString());
        EventTracker tracker = new EventTracker();
        TrackerUpdate firedUpdate = new TrackerUpdate();
        TrackerLocation onLocation = new TrackerLocation();
        firedUpdate.setOnServer(obj[2].toString());
        onLocation.setLat(Double.parseDouble(obj[4].toString()));
        onLocation.setLng(Double.parseDouble(obj[5].toString()));
        firedUpdate.setOnLocation(onLocation);
        tracker.setFiredUpdate(firedUpdate);
        returned.setTracker(tracker);
        return returned;
    }

    /**
     * Needs a tracker, fired update and location that are all non-null. The subject is filled with
     * the tracker name. The body is filled with the description, name, speed, address and server
     * time, and then gets a map query link built from latitude and longitude, for example
     * "?q=10.5,-3.2".
     */
    public static void shareEvent(Activity act, Event event) {
        String subject
                = String.format(act.getString(R.string.share_event_title), event.getTracker().getName()),
                body = String.format(act.getString(R.string.share_event_description),
                        event.getDesc(), event.getTracker().getName(),
                        "" + event.getTracker().getFiredUpdate().getOnSpeed(),
                        event.getTracker().getFiredUpdate().getOnLocation().getAdd(),
                        event.getTracker().getFiredUpdate().getOnServer()) +
                        "\nhttps://maps.google.com/maps?q=" + (event.getTracker().getFiredUpdate()
                        .getOnLocation().getLat()) + "," + (event.getTracker().getFiredUpdate()
                        .getOnLocation().getLng());

        ShareUtils.shareText(act, subject, body);
    }

    public String getDesc() {
        return desc;
    }

    public long getId() {
        return id;
    }

    public EventTracker getTracker() {
        return tracker;
    }

    public String getType() {
        return type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTracker(EventTracker tracker) {
        this.tracker = tracker;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The string form is just the description, which can be null.
        return desc;
    }
}
