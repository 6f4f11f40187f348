/*
 * Signs in, waits for DashboardFragment and reads its counters: the total, the two stopped arcs
 * (engine on and off) and the two moving arcs. The TrackingServer then pushes a position over the
 * socket, and one unit must move from the stopped arcs to moving with the engine on. A tap on that
 * arc opens a sheet listing those units, and its "Car 03" row opens TrackingFragment. After back,
 * a tap on the pie must list every online unit. The counts are read from the screen first, so only
 * the changes are fixed, not the starting split.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.idle;
import static com.dalvanix.gps.AppDriver.screenshot;
import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOClient;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.TrackingServer;

/** The dashboard (DashboardFragment): arcs and pie of the units, the units of a kind, live refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {
    /**
     * IMEI of the unit the test moves; its row in the sheet is then expected to read "Car 03".
     */
    static final String CAR3 = "352094085212345";

    /**
     * Parses the counter's text as an int, so a label with anything but digits throws
     * NumberFormatException.
     */
    private static int count(View dashboard, int id) {
        return Integer.parseInt(((TextView) dashboard.findViewById(id)).getText().toString());
    }

    /**
     * Takes the latest dialog, which is the sheet opened by the last tap, and requires it to be
     * showing. The idle lets the RecyclerView lay out its rows before callers count or search
     * them.
     */
    private static RecyclerView sheetRows() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView rows = sheet.findViewById(R.id.recycler_view);
        idle(100);
        return rows;
    }

    @Test
    public void theDashboardCountsTheUnitsFollowsLiveUpdatesAndOpensTheUnitsOfAKind() {
        TrackingServer server = AppDriver.server();
        MainContainerActivity main = Screens.signIn();
        waitFor("the dashboard", () -> shown(main) instanceof DashboardFragment && shown(main).getView() != null);
        idle(500);
        screenshot(main, "dashboard");
        // Fails if anything logged under the app tag while the dashboard loaded mentions "not
        // attached", getColor or getCurrentFocus.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DALVANIX_GPS"))
            assertFalse(item.msg, item.msg.contains("not attached") || item.msg.contains("getColor") || item.msg.contains("getCurrentFocus"));
        View dashboard = shown(main).getView();
        assertEquals("Total units: 7", ((TextView) dashboard.findViewById(R.id.tv_total_unit)).getText().toString());
        // stopped is the sum of both stopped arcs, and online adds both moving arcs. These are
        // baselines for the checks after the update.
        int stopped = count(dashboard, R.id.tv_stop_on) + count(dashboard, R.id.tv_stop_off);
        int movingOn = count(dashboard, R.id.tv_move_on);
        int online = stopped + movingOn + count(dashboard, R.id.tv_move_off);

        // Car 03 starts off: the pushed position moves it from the stopped arcs to moving, engine on.
        waitFor("the socket", () -> IOClient.getInstance().isConnected());
        // A one-element array lets the lambda keep the next resend time. The same position is
        // pushed again at most once a second until the moving, engine-on counter rises by one.
        long[] next = {0};
        waitFor("the live update", () -> {
            if (System.currentTimeMillis() > next[0]) {
                server.moveUnit(CAR3, 31.99, 35.82, 50, 90);
                next[0] = System.currentTimeMillis() + 1000;
            }
            return count(dashboard, R.id.tv_move_on) == movingOn + 1;
        });
        // The unit left the stopped arcs, so their sum must fall by exactly one, not just be
        // redistributed.
        assertEquals(stopped - 1, count(dashboard, R.id.tv_stop_on) + count(dashboard, R.id.tv_stop_off));

        dashboard.findViewById(R.id.ll_moving_engine_on).performClick();
        RecyclerView rows = sheetRows();
        assertEquals(movingOn + 1, rows.getAdapter().getItemCount());
        // Only rows already laid out as children are searched. If none is titled "Car 03", car
        // stays null and the click throws NullPointerException.
        View car = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals("Car 03")) car = rows.getChildAt(i);
        car.performClick();
        idle(500);
        assertTrue(shown(main) instanceof TrackingFragment);
        assertEquals("Car 03", ((TextView) shown(main).getView().findViewById(R.id.tv_title)).getText().toString());

        // Back on the dashboard, a tap on the online slice lists the units online: those of the four arcs.
        main.onBackPressed();
        idle(500);
        PieChart pie = shown(main).getView().findViewById(R.id.pie_chart);
        // r is 35% of the pie's smaller side, and the tap lands 0.7r right of and below the
        // centre. For a 400×400 pie, r = 140 and the tap falls at (298, 298), the point expected
        // to hit the online slice.
        float r = Math.min(pie.getWidth(), pie.getHeight()) * 0.35f;
        Screens.tap(pie, pie.getWidth() / 2f + r * 0.7f, pie.getHeight() / 2f + r * 0.7f);
        assertEquals(online, sheetRows().getAdapter().getItemCount());
    }
}
