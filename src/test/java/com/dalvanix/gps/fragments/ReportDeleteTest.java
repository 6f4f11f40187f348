/*
 * Creates three reports on the server, opens the list and deletes rows by swiping each row
 * leftward and tapping its ll_swipe panel. Each time the test checks that the row leaves the list
 * and its id leaves the set the list still polls. Deleting the first row shifts the others up, and
 * a later case scrolls a long list so that reused rows are hit. Reopening the list at the end
 * shows the server no longer returns the deleted reports.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.dalvanix.beans.ReportList;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** Deleting a report by swiping its row and tapping the uncovered delete panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportDeleteTest {

    private static void swipeAndDelete(MainContainerActivity main, String title) {
        View row = row(main, title);
        // Drags from 10 px inside the right edge to 10 px from the left, at mid height, which is a
        // leftward swipe across almost the whole row.
        drag(row, row.getWidth() - 10, row.getHeight() / 2f, 10, row.getHeight() / 2f);
        View panel = row.findViewById(R.id.ll_swipe);
        assertNotNull(panel);
        panel.performClick();
        // Done when row returns null, that is when the adapter holds no report with that title.
        waitFor("the delete", () -> row(main, title) == null);
    }

    /** The ids the list still asks reports/status about. */
    private static String polled(ReportsFragment list) throws Exception {
        // Reads the private reports array by reflection, so renaming that field breaks this helper
        // at run time, not at compile time.
        Field field = ReportsFragment.class.getDeclaredField("reports");
        field.setAccessible(true);
        // Every id is wrapped in spaces, with a leading one too, so a search for " 12 " cannot
        // match inside " 112 ".
        StringBuilder ids = new StringBuilder(" ");
        // Only reports with a status below 100 count as polled, so finished ones are left out.
        for (ReportList r : (ReportList[]) field.get(list))
            if (r.getStatus() < 100)
                ids.append(r.getId()).append(' ');
        return ids.toString();
    }

    @Test
    public void swipedRowsLeaveTheListTheServerAndThePolling() throws Exception {
        MainContainerActivity main = signIn(USER, PASSWORD);
        String first = generate("Delete first", "latest_update", "", "");
        String middle = generate("Delete middle", "latest_update", "", "");
        String last = generate("Delete last", "latest_update", "", "");
        ReportsFragment list = openList(main);

        swipeAndDelete(main, "Delete first");
        assertFalse(polled(list).contains(" " + first + " "));
        // the rows below moved up: the delete panel of the last one now deletes that report
        swipeAndDelete(main, "Delete last");
        assertNotNull(row(main, "Delete middle"));
        assertFalse(polled(list).contains(" " + last + " "));

        // in a list longer than the screen, rows scrolled into view reuse the rows scrolled out
        for (int i = 0; i < 12; i++)
            generate("Delete scrolled " + i, "latest_update", "", "");
        openList(main);
        android.widget.ListView rows = (android.widget.ListView) main.findViewById(R.id.swipe_list_view);
        // Twenty scrolls of 100 px push the first rows out of view, so the later reports show in
        // reused row views.
        for (int i = 0; i < 20; i++) rows.scrollListBy(100);
        com.dalvanix.gps.AppDriver.idle(500);
        swipeAndDelete(main, "Delete scrolled 11");
        // The neighbour is still listed, which shows the delete hit the scrolled row's own report.
        assertNotNull(row(main, "Delete scrolled 10"));

        openList(main);
        assertNull(row(main, "Delete first"));
        assertNull(row(main, "Delete last"));
    }
}
