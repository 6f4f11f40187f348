/*
 * Opens an event on the live map in two ways and checks the same result for both. In the first
 * test, a push of type "events" is fed to FcmMessagingService. The notification whose intent
 * carries MULTIPLE_EVENT gives the expected event through its DRAW_EVENT list, and the signed-in
 * activity is closed and a fresh one is launched with that intent. In the second, the first row of
 * EventsFragment is clicked. Both wait for a TrackMapFragment with an event marker and check it
 * through assertEventShown. The push path also checks that the notification entry was removed; the
 * list path checks the zoom.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.beans.Event;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.FcmMessagingService;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Events on the live map, opened from a push notification or from the events list: the event's
 * marker with the address where it fired, and the camera on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsOnMapTest {

    /**
     * Finds the first marker whose object-cache entry is an Event. It returns null until one is
     * drawn, which is what the waitFor conditions poll on.
     */
    private static Marker eventMarker(TrackMapFragment map) {
        for (Marker marker : MapProbe.markers(map.getMap())) {
            if (App.getObjectCache().get(marker) instanceof Event) return marker;
        }
        return null;
    }

    /** The event's marker, its info window, and the address looked up for where it fired. */
    private static void assertEventShown(TrackMapFragment map, Event event) {
        Marker marker = eventMarker(map);
        // The expected point is the location in the event's fired update, not wherever the tracker
        // is now.
        double lat = event.getTracker().getFiredUpdate().getOnLocation().getLat();
        double lng = event.getTracker().getFiredUpdate().getOnLocation().getLng();
        // A 1e-9 tolerance means the marker and the camera target must sit on that point up to
        // double rounding.
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        assertEquals(lng, marker.getPosition().longitude, 1e-9);
        assertEquals(lat, map.getMap().getCameraPosition().target.latitude, 1e-9);
        assertEquals(lng, map.getMap().getCameraPosition().target.longitude, 1e-9);
        // Tapping the marker opens its info window. Its second line must end with the coordinates
        // as Java prints doubles; for lat 31.97 and lng 35.88 it must end with "(31.97, 35.88)".
        MapProbe.tap(map, marker);
        View window = MapProbe.infoWindow(map);
        assertEquals(event.getDesc(), ((TextView) window.findViewById(R.id.tv_marker_desc)).getText().toString());
        String address = ((TextView) window.findViewById(R.id.tv_marker_desc2)).getText().toString();
        assertTrue(address, address.endsWith("(" + lat + ", " + lng + ")"));
    }

    @Test
    public void notificationOpensTheMapOnItsEvents() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        Bundle push = new Bundle();
        push.putString("type", "events");
        // The event's fired-update location here is what assertEventShown later expects for the
        // marker and the camera.
        push.putString("message", "{\"id\":91,\"desc\":\"Overspeed\",\"type\":\"overspeed\",\"tracker\":{\"imei\":\"352094085212345\","
                + "\"name\":\"Car 03\",\"firedUpdate\":{\"onServer\":\"2024-05-01 10:00:00\",\"onTracker\":\"2024-05-01 10:00:00\","
                + "\"onSpeed\":95,\"onLocation\":{\"lat\":31.97,\"lng\":35.88}}}}");
        // Builds the service with the messaging intent whose extras are the push bundle, then
        // delivers it through create and startCommand.
        Robolectric.buildService(FcmMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(push))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = null;
        // If several notifications carry MULTIPLE_EVENT, the last one wins. If none does, tapped
        // stays null and the cast below fails with NullPointerException.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            if (intent.hasExtra(Event.MULTIPLE_EVENT)) tapped = intent;
        }
        // DRAW_EVENT holds a serialized ArrayList of Event; its first element is the event the map
        // must show. The cast is unchecked.
        Event event = ((java.util.ArrayList<Event>) tapped.getSerializableExtra(Event.DRAW_EVENT)).get(0);

        // The first activity is closed so the notification's intent starts a new
        // MainContainerActivity, as a tap from outside the app would.
        AppDriver.close(main);
        MainContainerActivity opened = AppDriver.launch(MainContainerActivity.class, tapped);
        AppDriver.waitFor("the map", () -> AppDriver.shown(opened) instanceof TrackMapFragment);
        TrackMapFragment map = AppDriver.shown(opened);
        AppDriver.waitFor("the event", () -> map.getMap() != null && eventMarker(map) != null);
        AppDriver.idle(600);
        assertEventShown(map, event);
        // EVENT_KEY names the entry in the notification units, and opening the event must have
        // removed it.
        assertFalse("its notification entry is gone", App.getNotificationUnits(opened).getUnits().containsKey(tapped.getStringExtra(Event.EVENT_KEY)));
    }

    @Test
    public void eventsListRowShowsItsEventOnTheMap() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        main.replaceFragment(new EventsFragment());
        ListView list = (ListView) main.findViewById(R.id.swipe_list_view);
        AppDriver.waitFor("the events", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Event event = (Event) list.getAdapter().getItem(0);

        // Fires position 0 through the list's item click with no view and id 0; position 0 is the
        // event read above.
        list.performItemClick(null, 0, 0);
        TrackMapFragment map = AppDriver.shown(main);
        AppDriver.waitFor("the event", () -> map.getMap() != null && eventMarker(map) != null);
        AppDriver.idle(600);
        assertEventShown(map, event);
        // The zoom of 15 is checked only on this path, with no tolerance.
        assertEquals(15, map.getMap().getCameraPosition().zoom, 0);
    }
}
