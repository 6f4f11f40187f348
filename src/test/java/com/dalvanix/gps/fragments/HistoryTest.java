/*
 * Drives the history tab through its UI under Robolectric. openYesterday opens a unit's tracking
 * screen, switches to history and waits for two loads; the test then checks the rows' time order
 * and the totals, and taps one drive, one stop and one event, checking what TrackingFragment's map
 * draws for each. The steps must run in this order because each tap replaces what the map shows.
 * The last step clicks the route summary, which draws everything at once. The time-order check
 * compares each row's time string, so it relies on those strings sorting the same way as the times
 * they hold.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.beans.Drive;
import com.dalvanix.beans.Event;
import com.dalvanix.beans.Route;
import com.dalvanix.beans.RouteStop;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.TrackingMapDrawer;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import adapters.HistoryAdapter;

/**
 * The unit's history tab (TrackingHistoryFragment): a picked day's drives, stops and events with
 * their totals; a row shows its drive, stop or event on the map; the summary shows the whole route.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
    static final String IMEI = "351756051523999";

    /** Opens the history tab and picks yesterday, once today has loaded; returns its list. */
    static RecyclerView openYesterday(MainContainerActivity main, String imei) {
        TrackingTest.openUnit(main, imei);
        AppDriver.click(main, R.id.historyBttn);
        View view = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The first load must finish before the click, or the second wait below could pass on
        // today's list while yesterday's is still loading.
        AppDriver.waitFor("today's history", () -> view.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        view.findViewById(364).performClick();
        RecyclerView rows = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Both conditions are needed: the adapter must be set and the loading view hidden again.
        AppDriver.waitFor("yesterday's history", () -> rows.getAdapter() != null && view.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return rows;
    }

    static void tapRow(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list scrolls first and idles to let layout run.
        rows.scrollToPosition(position);
        AppDriver.idle(50);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle(50);
    }

    /**
     * Returns the index of the first item of the given type. A day with no such item fails with an
     * AssertionError naming the type, not a bad index.
     */
    private static int first(HistoryAdapter adapter, Class<?> type) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) return i;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Gives each row kind's time string. Anything that is neither a Drive nor a RouteStop is cast
     * to Event, so any other item type throws ClassCastException.
     */
    private static String time(Object item) {
        if (item instanceof Drive) return ((Drive) item).getStartDate();
        if (item instanceof RouteStop) return ((RouteStop) item).getStart();
        return ((Event) item).getTracker().getFiredUpdate().getOnServer();
    }

    /** The marker shown for the item, its address where it is, and the camera on it. */
    private static void assertShownWithAddress(TrackingFragment tracking, Object item, double lat, double lng) {
        // Waits for exactly one marker and for the object cache to map that marker to this very
        // item (compared with ==), so a marker left over from the previous row cannot pass.
        AppDriver.waitFor("its marker", () -> MapProbe.markers(tracking.getMap()).size() == 1
                && App.getObjectCache().get(MapProbe.markers(tracking.getMap()).get(0)) == item);
        Marker marker = MapProbe.markers(tracking.getMap()).get(0);
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        // The camera zoom must be exactly 15.
        assertEquals(15, tracking.getMap().getCameraPosition().zoom, 0);
        MapProbe.tap(tracking, marker);
        // Events put their address in tv_marker_desc2; stops and drives use tv_marker_desc.
        int id = item instanceof Event ? R.id.tv_marker_desc2 : R.id.tv_marker_desc;
        String address = ((TextView) MapProbe.infoWindow(tracking).findViewById(id)).getText().toString();
        // The coordinates are printed with Java's double formatting, so lat 31.5 and lng 35.25
        // must end the text as "(31.5, 35.25)".
        assertTrue(address, address.endsWith("(" + lat + ", " + lng + ")"));
    }

    @Test
    public void pickedDayListedAndShownOnTheMap() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        RecyclerView rows = openYesterday(main, IMEI);
        TrackingFragment tracking = AppDriver.shown(main);
        HistoryAdapter adapter = (HistoryAdapter) rows.getAdapter();
        // Starting at 1 compares each row with the one before it; a result of 0 lets two rows
        // share a time.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            assertTrue("in time order", time(adapter.getItem(i - 1)).compareTo(time(adapter.getItem(i))) <= 0);
        }
        // The distance must be digits and dots followed directly by km, for example "12.4km".
        assertTrue(((TextView) main.findViewById(R.id.tv_total_distance)).getText().toString().matches("[0-9.]+km"));
        assertTrue(((TextView) main.findViewById(R.id.tv_total_drive)).getText().length() > 0);

        int drive = first(adapter, Drive.class);
        tapRow(rows, drive);
        AppDriver.waitFor("the drive", () -> !MapProbe.polylines(tracking.getMap()).isEmpty());
        assertNotNull(MapProbe.marker(tracking.getMap(), "Start"));
        assertNotNull(MapProbe.marker(tracking.getMap(), "End"));
        assertTrue(MapProbe.polylines(tracking.getMap()).get(0).getPoints().size() >= 2);
        // A drive whose window holds no route point still shows its start and end.
        Route noPoints = new Route();
        // Calls drawHistoryRoute directly on a new TrackingMapDrawer for this unit, with an empty
        // point array and the drive from the list, bypassing the row tap; only the two end markers
        // may appear.
        noPoints.setRoute(new Object[0][]);
        new TrackingMapDrawer(main, tracking, App.getTrackerMap().get(IMEI)).drawHistoryRoute(noPoints, (Drive) adapter.getItem(drive));
        AppDriver.waitFor("the drive's ends", () -> MapProbe.markers(tracking.getMap()).size() == 2);
        AppDriver.idle(200);

        RouteStop stop = (RouteStop) adapter.getItem(first(adapter, RouteStop.class));
        tapRow(rows, first(adapter, RouteStop.class));
        assertShownWithAddress(tracking, stop, stop.getLat(), stop.getLng());
        // The time line must end with ": " followed by the stop's end time.
        assertTrue(((TextView) MapProbe.infoWindow(tracking).findViewById(R.id.tv_marker_time)).getText().toString().endsWith(": " + stop.getEnd()));

        Event event = (Event) adapter.getItem(first(adapter, Event.class));
        tapRow(rows, first(adapter, Event.class));
        assertShownWithAddress(tracking, event, event.getTracker().getFiredUpdate().getOnLocation().getLat(),
                event.getTracker().getFiredUpdate().getOnLocation().getLng());

        int stopsAndEvents = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!(adapter.getItem(i) instanceof Drive)) stopsAndEvents++;
        }
        // Each stop and each event gets a marker, plus 2 for Start and End. For example, 3 stops
        // and 2 events give 7 markers, with the route drawn as a single polyline.
        int markers = stopsAndEvents + 2;
        main.findViewById(R.id.route_info_layout).performClick();
        AppDriver.waitFor("the whole route", () -> MapProbe.markers(tracking.getMap()).size() == markers
                && MapProbe.polylines(tracking.getMap()).size() == 1);
    }
}
