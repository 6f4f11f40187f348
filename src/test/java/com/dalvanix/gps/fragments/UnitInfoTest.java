/*
 * Covers a unit's info tab: the titles and rows of its groups, the favourite toggle, the share
 * text and dialling the SIM from the Phone row. It also covers reloading sensors on their own, an
 * empty parameter string, reopening the tab from cached data, a calibration point below the curve
 * and a limited user's groups. groups() flattens the adapter into ordered title-to-rows pairs for
 * the assertions. tapRow() finds a row by its title and clicks it as the list would. openInfo()
 * goes through TrackingTest.openUnit and then waits until the sensors and commands have loaded.
 * SendCommandTest reuses tapRow() and openInfo().
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.beans.Info;
import com.dalvanix.beans.Sensor;
import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The unit's info tab (TrackingInfoFragment): its groups filled from the unit, its sensors and
 * the user's commands; favourite on and off; the share link; dialling the SIM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitInfoTest {
    /**
     * The unit whose groups and link are checked in the main test. The limited-user test uses
     * another IMEI.
     */
    private static final String IMEI = "351756051523999";

    static ExpandableListView infoList(MainContainerActivity main) {
        return (ExpandableListView) main.findViewById(R.id.info_expandable_lst);
    }

    /** Each group's title and its rows as "key=value", as the list shows them. */
    static Map<String, List<String>> groups(MainContainerActivity main) {
        // Reads the adapter, not the views, so rows of collapsed groups are included too.
        ExpandableListAdapter adapter = infoList(main).getExpandableListAdapter();
        // LinkedHashMap keeps the adapter's group order, which the assertion on keySet() depends
        // on. Two groups with the same title would collapse into one entry.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> rows = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Every child is cast to Info. A child of another type would fail here with a
                // ClassCastException.
                Info info = (Info) adapter.getChild(g, c);
                rows.add(info.getKey() + "=" + info.getValue());
            }
            groups.put(adapter.getGroup(g).toString(), rows);
        }
        return groups;
    }

    /** Taps the row of the info list with the given title, as the user does. */
    static void tapRow(MainContainerActivity main, String title) {
        ExpandableListView list = infoList(main);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // A fresh row view is built with no convertView, just to read its title. That view
                // is also the one passed to performItemClick.
                View row = adapter.getChildView(g, c, false, null, list);
                if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
                    // The group is expanded first, so its child has a position in the flat list
                    // that performItemClick can use.
                    list.expandGroup(g);
                    list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    AppDriver.idle(100);
                    return;
                }
            }
        }
        // A missing title fails the test with the title in the message, rather than doing nothing.
        throw new AssertionError("no row " + title);
    }

    /** Opens the unit's screen once its sensors and commands are in the info list. */
    static void openInfo(MainContainerActivity main, String imei) {
        TrackingTest.openUnit(main, imei);
        // The sensors and commands arrive separately from the unit's screen. The wait needs both
        // on the tracker and the Sensors group in the list before rows can be tapped or read.
        AppDriver.waitFor("the sensors and commands", () -> App.getTrackerMap().get(imei).getSensors() != null
                && App.getTrackerMap().get(imei).getCommands() != null && groups(main).containsKey("Sensors"));
    }

    @Test
    public void groupsFavouriteShareAndDial() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        openInfo(main, IMEI);
        Tracker tracker = App.getTrackerMap().get(IMEI);
        Map<String, List<String>> groups = groups(main);
        // The group order of the whole tab, as the adapter returns it.
        assertEquals(List.of("Hardware", "Counters", "Parameters", "Sensors", "Commands", "Last message", "Address",
                "Satellites", "Altitude"), new ArrayList<>(groups.keySet()));
        assertEquals(List.of("Device type=GT06N", "Phone=" + tracker.getSimNumber(), "ID=" + IMEI), groups.get("Hardware"));
        // Mileage is shown with "km" and engine hours with "h", both taken from the tracker's
        // totals.
        assertEquals(List.of("Mileage=" + tracker.getTotalOdometer() + " km", "Engine hours=" + tracker.getTotalEngineHours() + " h"), groups.get("Counters"));
        assertTrue("hours, from seconds", tracker.getTotalEngineHours() >= 900);
        // Only the first five parameters are checked, in the order the list shows them.
        assertEquals(List.of("sat=9", "gsm=4", "fuel=312", "temp=245", "door=0"), groups.get("Parameters").subList(0, 5));
        // fuel 312 * 0.5 on the calibration curve; temperature 245 / 10
        assertEquals(List.of("Fuel level=163.20 l", "Temperature=24.50 C", "Door=Closed"), groups.get("Sensors").subList(1, 4));
        // engine on and off, then the commands of the unit's protocol
        assertEquals(List.of("Engine on=", "Engine off=", "Engine stop=", "Engine resume=", "Locate now="), groups.get("Commands"));
        // The Satellites group holds one row.
        assertEquals(List.of("Satellites=9"), groups.get("Satellites"));

        // The first tap on the favourite area stores the unit under the signed-in user's key.
        AppDriver.click(main, R.id.ll_favorite);
        assertEquals(IMEI, App.getFavoriteUser(main).getUserFavorites().get(AppDriver.USER).get(0).getImei());
        // the icon alone shows the state, with nothing left behind it
        ImageView star = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.iv_icon);
        // No background may remain behind the star. The drawable must come from
        // R.drawable.ic_favorite.
        assertNull(star.getBackground());
        assertEquals(R.drawable.ic_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The second tap removes the unit, leaving the user's favourite list empty, not missing.
        AppDriver.click(main, R.id.ll_favorite);
        assertTrue(App.getFavoriteUser(main).getUserFavorites().get(AppDriver.USER).isEmpty());

        AppDriver.click(main, R.id.ll_share);
        // Sharing starts a chooser. The text sits in the wrapped intent under EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text contains the IMEI as converted by AppUtils.decimalToHex.
        assertTrue(text, text.contains("http://share.example/" + AppUtils.decimalToHex(IMEI)));

        // Tapping the Phone row opens the dialler with the tracker's SIM number, without placing a
        // call.
        tapRow(main, "Phone");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + tracker.getSimNumber(), dial.getDataString());
    }

    @Test
    public void sensorsLoadedAloneShownEmptyParametersListedAndTabOpenedAgain() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        openInfo(main, IMEI);
        // The commands stay cached while the sensors are asked for again; the last message has
        // no parameters.
        Tracker tracker = App.getTrackerMap().get(IMEI);
        // With no sensors on the tracker, a new open of the tab has to fetch them. Clearing the
        // parameters checks that an empty parameter string gives no Parameters group.
        tracker.setSensors(null);
        tracker.getLastUpdate().setParams("");
        AppDriver.click(main, R.id.infoBttn);
        AppDriver.waitFor("the sensors", () -> groups(main).containsKey("Sensors"));
        // Parameters is left out, while Counters, which needs no parameters, stays.
        assertFalse(groups(main).containsKey("Parameters"));
        assertTrue(groups(main).containsKey("Counters"));
        // opened again over itself, from what is cached
        AppDriver.click(main, R.id.infoBttn);
        // The second open waits only 100 ms, not on a condition: the Sensors group must come from
        // what the first reload cached.
        AppDriver.idle(100);
        assertTrue(groups(main).containsKey("Sensors"));
    }

    @Test
    public void calibrationBelowItsFirstPointGivesThatPointsValue() {
        // A calibration curve through (10, 500) and (20, 600), parsed by Gson into the app's
        // Sensor.
        Sensor sensor = new Gson().fromJson("{\"param\":\"fuel\",\"resultType\":\"value\",\"units\":\"l\","
                + "\"calibration\":[{\"x\":10,\"y\":500},{\"x\":20,\"y\":600}]}", Sensor.class);
        // The input 5 is below the first point's x of 10, so the value is that point's y, 500. It
        // is formatted with two decimals and the unit as the "str" entry.
        assertEquals("500.00 l", Sensor.getSensorValue(Map.of("fuel", "5"), sensor).get("str"));
    }

    @Test
    public void limitedUserGetsNoParameters() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.LIMITED_USER, AppDriver.LIMITED_PASSWORD);
        // The limited user's own unit. It still has the Hardware group but never a Parameters
        // group.
        openInfo(main, "352094085212345");
        Map<String, List<String>> groups = groups(main);
        assertTrue(groups.containsKey("Hardware"));
        assertFalse(groups.containsKey("Parameters"));
    }
}
