/*
 * Drives the reports list from sign-in to a finished report and a pull to refresh. A report is
 * generated and the list is opened. Its row must show the start and end of its range and a
 * progress of one or two digits while the empty text stays hidden. The test then waits for that
 * row's progress block to disappear. A second report is generated, and a downward drag on the
 * refresh layout must bring its row in. Each wait looks the row up again by title instead of
 * reusing the view found first.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.PASSWORD;
import static com.dalvanix.gps.AppDriver.USER;
import static com.dalvanix.gps.AppDriver.signIn;
import static com.dalvanix.gps.AppDriver.waitFor;
import static com.dalvanix.gps.fragments.ReportsDriver.drag;
import static com.dalvanix.gps.fragments.ReportsDriver.generate;
import static com.dalvanix.gps.fragments.ReportsDriver.openList;
import static com.dalvanix.gps.fragments.ReportsDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The reports list: each report with its title, dates and progress, polled until done; pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsListTest {

    @Test
    public void listShowsReportsPollsTheirProgressAndRefreshes() {
        MainContainerActivity main = signIn(USER, PASSWORD);
        generate("Morning stops", "stops", "2026-01-05 08:00:00", "2026-01-05 18:30:00");
        openList(main);
        View row = row(main, "Morning stops");
        // The server's year-first timestamps are shown day first, without seconds, with start and
        // end joined by " / ".
        assertEquals("05-01-2026 08:00 / 05-01-2026 18:30", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_progress).getVisibility());
        // The pattern allows only one or two digits, so 0 % to 99 % pass and 100 % fails: the
        // report must still be running when the list first shows it.
        assertTrue(((TextView) row.findViewById(R.id.tv_progress)).getText().toString().matches("\\d{1,2}%"));
        // With at least one report in the list, the empty-list text must be gone.
        assertEquals(View.GONE, main.findViewById(R.id.tv_empty).getVisibility());

        // reports/status every five seconds brings the report to 100 %, which hides its progress
        waitFor("the report at 100 %", () -> row(main, "Morning stops").findViewById(R.id.rl_progress).getVisibility() == View.GONE);

        // a report made meanwhile appears when the list is pulled down
        generate("Evening stops", "stops", "2026-01-05 18:00:00", "2026-01-05 23:00:00");
        ((android.widget.ListView) main.findViewById(R.id.swipe_list_view)).setSelection(0);
        // Scrolls back to row 0 and lets the list settle, so the drag below starts with the list
        // at its top.
        com.dalvanix.gps.AppDriver.idle(100);
        View refresh = main.findViewById(R.id.refresh_layout);
        // ReportsDriver.drag gets the refresh layout itself and a downward move from 10 to 400.
        drag(refresh, 100, 10, 100, 400);
        // Passes only once row() finds a row titled with the second report's name.
        waitFor("the new report", () -> row(main, "Evening stops") != null);
    }
}
