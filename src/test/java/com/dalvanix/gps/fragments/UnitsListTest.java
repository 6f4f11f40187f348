/*
 * Drives the units list over several cases. It checks sections built from the favourites and the
 * unit groups, the rows of each section and opening a unit from a row. Pulling down replaces the
 * adapter and the trackers, and a moved unit gets its new address. The tests also cover search
 * with its section counts, hiding one unit or all of them and the effect on the map, and the flat
 * list when groups are off. The fields hold the current activity, the list fragment and its
 * RecyclerView. openList() must refresh them after any navigation before row() is used.
 * TrackerAdapter.groupTitles and groupStarts are static lists that describe the last list built.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.idle;
import static com.dalvanix.gps.AppDriver.screenshot;
import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvanix.beans.FavoriteUser;
import com.dalvanix.beans.Settings;
import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.SplashActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.TrackingServer;

import adapters.TrackerAdapter;
import app.sticky.header.StickyHeaderDecoration;

/** The units list (DevicesListFragment): sections, rows, pull to refresh, addresses, search, hide and show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitsListTest {
    /**
     * IMEIs of units in the stub account, looked up in App's tracker map by the tests.
     */
    static final String TRUCK = "351756051523999", VAN = "351756051524111", CAR7 = "351756051524222", BUS = "352094085212346";

    /**
     * Set by each test after sign-in, and replaced when the app is launched again.
     */
    private MainContainerActivity main;
    private DevicesListFragment list;
    /**
     * A back press can recreate the list's views. A test that keeps the fragment then has to look
     * the RecyclerView up again.
     */
    private RecyclerView rows;

    private void openList() {
        list = Screens.open(main, new DevicesListFragment());
        rows = list.getView().findViewById(R.id.recycler_view);
        // The adapter is attached only after the units are loaded. Passing needs an adapter with
        // at least one row.
        waitFor("the unit rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        idle(200);
    }

    private View row(String name) {
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            // A RecyclerView only binds rows near the screen. Each position is scrolled to and
            // given time to bind before its holder is read, because
            // findViewHolderForAdapterPosition returns null for an unbound position.
            rows.scrollToPosition(p);
            idle(50);
            if (text(row(p), R.id.tv_title).equals(name)) return row(p);
        }
        throw new AssertionError("no row " + name);
    }

    private View row(int position) {
        // Only valid for a bound position. An unbound one gives a NullPointerException.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unitsShowInSectionsWithTheirRowsAndARowOpensTheUnit() {
        main = Screens.signIn();
        // Van 02 is a favourite (as its info tab stores it), and I stand 1 km from it.
        FavoriteUser favourites = App.getFavoriteUser(main);
        // Makes Van 02 the user's only favourite, stored as the info tab would store it, before
        // the list is built.
        favourites.getUserFavorites().put(AppDriver.USER, new ArrayList<>(Arrays.asList(App.getTrackerMap().get(VAN))));
        App.saveFavoriteUser(main, favourites);
        // Grants location permission and feeds a fixed fix, so the rows can show a distance from
        // the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.9724);
        here.setLongitude(35.9113);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        openList();
        screenshot(main, "units-list");
        assertEquals(Arrays.asList("Favorites", "Trucks", "Cars", "Buses", "Night shift"), TrackerAdapter.groupTitles);
        // Each value is the running row count at the end of its section. Favorites holds row 0,
        // Trucks rows 1–2, Cars 3–5, Buses row 6 and Night shift rows 7–8, nine rows in all.
        assertEquals(Arrays.asList(1, 3, 6, 7, 9), TrackerAdapter.groupStarts);
        assertEquals(9, rows.getAdapter().getItemCount());

        View van = row(0);
        assertEquals("Van 02", text(van, R.id.tv_title));
        // Van 02 is row 0 because Favorites comes first. Its address and refresh time are filled
        // in.
        assertTrue(text(van, R.id.tv_address).startsWith("Abdali"));
        assertEquals("Near me: 0 km", text(van, R.id.tv_nearby));
        assertFalse(text(van, R.id.tv_refresh_time).isEmpty());
        View truck = row(1);
        assertEquals("Truck 01", text(truck, R.id.tv_title));
        // text() casts to TextView, so R.id.iv_type is a text view here and holds the speed.
        assertTrue(text(truck, R.id.iv_type).contains("km/h"));

        // The click is performed on the row's parent_layout, which opens the unit's
        // TrackingFragment.
        truck.findViewById(R.id.parent_layout).performClick();
        idle(200);
        assertTrue(shown(main) instanceof TrackingFragment);
    }
    @Test
    public void pullingReloadsTheUnitsWithTheirIconsAndMovedUnitsGetTheirAddress() {
        TrackingServer server = AppDriver.server();
        main = Screens.signIn();
        openList();
        Tracker before = App.getTrackerMap().get(VAN);
        RecyclerView.Adapter<?> shownBefore = rows.getAdapter();
        // Starts at 10 % of the list's height and drags 400 pixels down.
        Screens.drag(main, rows, 0.5f, 0.1f, 0, 400);
        // A reload installs a new adapter, so identity with the old one marks when it is done.
        waitFor("the reloaded units", () -> rows.getAdapter() != shownBefore);
        // The reload replaces the tracker objects in App's map rather than updating them, and
        // downloads their icons.
        assertNotSame(before, App.getTrackerMap().get(VAN));
        assertTrue(App.getTrackerMap().get(VAN).getDownloadedIcon() != null);
        assertEquals(9 - 1, rows.getAdapter().getItemCount());

        // Bus 04 drives on to Sahab; within a poll or two its row shows the address of its new place.
        server.moveUnit(BUS, 31.87, 36.005, 84, 90);
        waitFor("the new address", () -> App.getTrackerMap().get(BUS).getLastUpdate().getOnLocation().getAdd().startsWith("Sahab"));
        idle(200);
        // row() scrolls until it finds the bus by title, since it may not be bound near the top.
        assertTrue(text(row("Bus 04"), R.id.tv_address).startsWith("Sahab"));
    }

    @Test
    public void searchFiltersTheUnitsAndTheirSectionCounts() {
        main = Screens.signIn();
        openList();
        ((TextView) list.getView().findViewById(R.id.et_search)).setText("van");
        idle(200);
        screenshot(main, "units-search");
        // Reads the headers the sticky decoration has drawn, not just the adapter's lists, so the
        // drawn section headers are checked too.
        assertEquals(Arrays.asList("Cars"), headersDrawn());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Van 02", text(row(0), R.id.tv_title));
        assertEquals(Arrays.asList("Cars"), TrackerAdapter.groupTitles);
        assertEquals(Arrays.asList(1), TrackerAdapter.groupStarts);

        // a favourite unit that has left the account is not listed
        Tracker gone = new Tracker();
        gone.setImei("359999999999999");
        FavoriteUser favourites = App.getFavoriteUser(main);
        // The favourite list also holds a tracker whose IMEI is not in the account.
        favourites.getUserFavorites().put(AppDriver.USER, new ArrayList<>(Arrays.asList(App.getTrackerMap().get(VAN), gone)));
        App.saveFavoriteUser(main, favourites);
        main.onBackPressed();
        // Reopening the list rebuilds it from the stored favourites. Searching again must show Van
        // 02 once under Favorites and once under Cars, and the unknown favourite not at all.
        openList();
        ((TextView) list.getView().findViewById(R.id.et_search)).setText("van");
        idle(200);
        assertEquals(Arrays.asList("Favorites", "Cars"), TrackerAdapter.groupTitles);
        assertEquals(Arrays.asList(1, 2), TrackerAdapter.groupStarts);
    }

    @Test
    public void hidingOneOrAllUnitsFollowsOnTheMapAndIsKept() {
        main = Screens.signIn();
        Settings settings = Settings.loadSettings(main);
        // Clustering is off, so the map keeps one marker per unit and markerTitles can count them
        // by title.
        settings.setMapClustering(false);
        Settings.saveSettings(main, settings);
        openList();
        // With no favourites, row 0 is Truck 01, the first row under Trucks.
        row(0).findViewById(R.id.iv_hidden).performClick();
        idle(100);
        assertTrue(App.getTrackerMap().get(TRUCK).isHidden());
        // The right image in the action bar opens the map. Six markers stay, and none is titled
        // Truck 01.
        main.getActionBar().getCustomView().findViewById(R.id.right_img).performClick();
        idle(1000);
        TrackMapFragment map = shown(main);
        screenshot(main, "units-hidden-map");
        assertEquals(6, markerTitles(map).size());
        assertFalse(markerTitles(map).contains("Truck 01"));

        // Leaving the app keeps the choice; the next sign-in hides the truck again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        App.completeTutorial(main);
        AppDriver.server();
        AppDriver.launch(SplashActivity.class, new Intent(main, SplashActivity.class));
        // follow() returns the activity the splash screen moved on to, which is the main screen
        // here.
        main = (MainContainerActivity) AppDriver.follow();
        waitFor("the units", () -> shown(main) != null);
        assertTrue(App.getTrackerMap().get(TRUCK).isHidden());
        assertFalse(App.getTrackerMap().get(VAN).isHidden());

        openList();
        // With some units shown, the hide-all button hides every tracker in App's list, and the
        // map then shows no markers.
        list.getView().findViewById(R.id.btn_hide_all).performClick();
        idle(100);
        for (Tracker tracker : App.getTrackerList()) assertTrue(tracker.isHidden());
        main.replaceFragment(main.getMapFragment());
        idle(1000);
        assertEquals(0, markerTitles(shown(main)).size());
        main.onBackPressed();
        idle(200);
        // Pressed again while all units are hidden, the same button shows them all.
        list.getView().findViewById(R.id.btn_hide_all).performClick();
        for (Tracker tracker : App.getTrackerList()) assertFalse(tracker.isHidden());
    }

    /** The map under the list takes a unit hidden after a back press from a unit's screen. */
    @Test
    public void hidingAUnitAfterABackPressFollowsOnTheMapBehindTheList() {
        main = Screens.signIn();
        Settings settings = Settings.loadSettings(main);
        settings.setMapClustering(false);
        Settings.saveSettings(main, settings);
        // Opens the map before the list, so the map is the screen a back press from the list
        // returns to.
        TrackMapFragment map = MapProbe.openMap(main);
        openList();
        row(0).performClick();
        idle(500);
        assertTrue(shown(main) instanceof TrackingFragment);
        main.onBackPressed();
        idle(500);
        // The list's views were recreated after the back press from the unit's screen, so the
        // RecyclerView is looked up again.
        rows = list.getView().findViewById(R.id.recycler_view);
        row(0).findViewById(R.id.iv_hidden).performClick();
        main.onBackPressed();
        idle(1000);
        // The same map instance comes back, and the unit hidden from the list must already be gone
        // from it.
        assertSame(map, shown(main));
        assertFalse(markerTitles(map).contains("Truck 01"));
    }

    /** Groups off gives one flat list; a unit in no group gets its section after the favourites. */
    @Test
    public void flatListUngroupedSectionAndAReloadWithAUnitNewToTheApp() {
        main = Screens.signIn();
        FavoriteUser favourites = App.getFavoriteUser(main);
        favourites.getUserFavorites().put(AppDriver.USER, new ArrayList<>(Arrays.asList(App.getTrackerMap().get(VAN))));
        App.saveFavoriteUser(main, favourites);
        // Turned off in memory only. The list built next must show one Units section after
        // Favorites.
        App.getSettings().setUnitGroups(false);
        openList();
        assertEquals(Arrays.asList("Favorites", "Units"), TrackerAdapter.groupTitles);
        // The favourite row plus seven unit rows.
        assertEquals(1 + 7, rows.getAdapter().getItemCount());

        App.getSettings().setUnitGroups(true);
        // An empty group array puts Truck 01 in an Ungrouped section right after Favorites. Trucks
        // moves to the end with one row left, for a running total of 9.
        App.getTrackerMap().get(TRUCK).setGroupIds(new Integer[0]);
        main.onBackPressed();
        openList();
        assertEquals(Arrays.asList("Favorites", "Ungrouped", "Cars", "Buses", "Night shift", "Trucks"), TrackerAdapter.groupTitles);
        assertEquals(Arrays.asList(1, 2, 5, 6, 8, 9), TrackerAdapter.groupStarts);

        // Car 07 came to the account after the sign-in: a pull shows it.
        main.onBackPressed();
        // Car 07 is removed from the local map only. The pull must fetch it again from the
        // account.
        App.getTrackerMap().remove(CAR7);
        openList();
        RecyclerView.Adapter<?> shownBefore = rows.getAdapter();
        Screens.drag(main, rows, 0.5f, 0.1f, 0, 400);
        waitFor("the reloaded units", () -> rows.getAdapter() != shownBefore);
        assertTrue(App.getTrackerMap().containsKey(CAR7));
        // row() throws if no row has this title, so the call itself is the assertion.
        row("Car 07");
    }

    /** The section titles the sticky header decoration has drawn. */
    private List<String> headersDrawn() {
        try {
            // Reads the private header cache of StickyHeaderDecoration by reflection. The last
            // item decoration on the list is taken to be that decoration.
            Field field = StickyHeaderDecoration.class.getDeclaredField("headerCache");
            field.setAccessible(true);
            List<String> titles = new ArrayList<>();
            for (Object holder : ((Map<?, ?>) field.get(rows.getItemDecorationAt(rows.getItemDecorationCount() - 1))).values())
                titles.add(((TextView) ((RecyclerView.ViewHolder) holder).itemView).getText().toString());
            return titles;
        } catch (ReflectiveOperationException e) {
            // A reflection failure ends the test as an IllegalStateException rather than a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> markerTitles(TrackMapFragment map) {
        try {
            // Reads GoogleMap's private "markers" list by reflection and collects each marker's
            // title, so hidden units can be checked by name.
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            List<String> titles = new ArrayList<>();
            for (Marker marker : (List<Marker>) field.get(map.getMap())) titles.add(marker.getTitle());
            return titles;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
