/*
 * Drives EventsFragment against the TrackingServer's events in two tests. The first checks paging
 * in tens, pull to refresh, loading the next page at the end of the list, search and clearing it.
 * The second marks all events read from the action bar, then uses a swipe panel to mark one row
 * unread and a tap to open it on the map. The read state is checked in the list and in the event
 * configuration's read/unread map. openEvents sets the shared fields, so it must run before row()
 * or text() are used.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.idle;
import static com.dalvanix.gps.AppDriver.screenshot;
import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.beans.Event;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The events (EventsFragment): pages, pull to refresh, search, read all, a row on the map, swipe read and unread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {
    private MainContainerActivity main;
    private EventsFragment fragment;
    private ListView list;

    /**
     * Waits for exactly ten rows, the size of the first page; a non-null adapter is assumed from
     * the start.
     */
    private void openEvents() {
        main = Screens.signIn();
        fragment = Screens.open(main, new EventsFragment());
        list = fragment.getView().findViewById(R.id.swipe_list_view);
        waitFor("the first events", () -> list.getAdapter().getCount() == 10);
        idle(200);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of the list at position, brought into view. */
    private View row(int position) {
        // ListView children are only the rows on screen, so the child index is the position minus
        // the first visible one. If rows 3 to 9 are visible, row(7) is child 4. The result is null
        // if the row never came into view.
        list.setSelection(position);
        idle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void eventsComeTenAtATimeAndReloadOnPullAndSearch() {
        openEvents();
        ListAdapter first = list.getAdapter();
        // A 400 px downward drag from near the top pulls to refresh. A new adapter instance shows
        // the list was reloaded rather than kept.
        Screens.drag(main, list, 0.5f, 0.1f, 0, 400);
        waitFor("the reloaded events", () -> list.getAdapter() != first && list.getAdapter().getCount() == 10);

        // Scrolling to the end of the list brings the next ten (the fling may go on into them).
        waitFor("the end of the list", () -> {
            // Drags up by half the list's height from near its bottom until the tenth row, index
            // 9, is on screen; that is what triggers the next page.
            if (list.getLastVisiblePosition() < 9) Screens.drag(main, list, 0.5f, 0.9f, 0, -list.getHeight() * 0.5f);
            return list.getLastVisiblePosition() >= 9;
        });
        waitFor("the next page", () -> list.getAdapter().getCount() == 20);
        // After the page is appended, the list must not have jumped back to the top.
        assertTrue(list.getFirstVisiblePosition() > 0);

        EditText search = fragment.getView().findViewById(R.id.et_search);
        search.setText("overspeed");
        // The clear button appears as soon as there is text, before the search is submitted.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.btn_clear_search).getVisibility());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the events found", () -> list.getAdapter().getCount() == 10);
        // Every one of the ten hits must be an Overspeed event.
        for (int i = 0; i < 10; i++) assertTrue(((Event) list.getItemAtPosition(i)).getDesc().startsWith("Overspeed"));
        screenshot(main, "events-search");

        fragment.getView().findViewById(R.id.btn_clear_search).performClick();
        // Both the search result and the full list hold ten rows, so a first row that is not
        // Overspeed is what tells the cleared list apart.
        waitFor("all events", () -> list.getAdapter().getCount() == 10 && !((Event) list.getItemAtPosition(0)).getDesc().startsWith("Overspeed"));
    }

    @Test
    public void readAllARowOnTheMapAndASwipeToggleTheReadState() {
        openEvents();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_unread).getVisibility());
        // The right title in the action bar's custom view is the read-all action; all ten rows
        // must then lose the unread mark.
        main.getActionBar().getCustomView().findViewById(R.id.right_title).performClick();
        idle(100);
        for (int i = 0; i < 10; i++) assertEquals(View.GONE, row(i).findViewById(R.id.iv_unread).getVisibility());

        // A swipe uncovers the panel of a row; its button marks the event unread again.
        View second = row(7);
        // After read-all, the row's swipe button offers "Unread".
        assertEquals("Unread", text(second, R.id.tv_read_unread));
        // A leftward drag of 60% of the row's width, starting at 80% across, uncovers ll_swipe.
        // The zero-length drag on the panel after it acts as a tap.
        Screens.drag(main, second, 0.8f, 0.5f, -second.getWidth() * 0.6f, 0);
        screenshot(main, "events-swiped");
        View panel = second.findViewById(R.id.ll_swipe);
        Screens.drag(main, panel, 0.5f, 0.5f, 0, 0);
        assertEquals(View.VISIBLE, row(7).findViewById(R.id.iv_unread).getVisibility());
        long id = ((Event) list.getItemAtPosition(7)).getId();
        // The map stores 1 for unread. A size of 1 shows that read-all left no entry in it, and
        // only this event was added.
        assertEquals(Integer.valueOf(1), App.getEventConfiguration(main).getReadUnreadMap().get(id));
        assertEquals(1, App.getEventConfiguration(main).getReadUnreadMap().size());

        // A tap on it opens it on the map and marks it read.
        Screens.drag(main, row(7), 0.3f, 0.5f, 0, 0);
        idle(500);
        assertTrue(shown(main) instanceof TrackMapFragment);
        assertEquals(Integer.valueOf(0), App.getEventConfiguration(main).getReadUnreadMap().get(id));
    }
}
