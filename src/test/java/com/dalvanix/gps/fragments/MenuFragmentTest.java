/*
 * Drives the side menu the way a user does: the header's left icon slides the menu open, the row
 * with a title is scrolled into view and tapped, and the test checks which screen then shows and
 * that the menu closed. items reads the titles from the menu adapter, so tests can count entries
 * and find positions, and other tests use choose to reach a screen. The full account sees ten
 * entries, and the limited account sees eight.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.fragments.LoginFragmentTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.beans.MenuItem;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.frgs.helpComponent.HelpActivity;
import com.dalvanix.snipergmtccgps.R;

import adapters.MenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The side menu: each item opens its screen, as the user's permissions allow. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /**
     * Searches only inside the fragment in menu_frame, because another screen may hold a
     * recycler_view of its own and a search of the whole activity could return that one instead.
     */
    private static RecyclerView list(MainContainerActivity main) {
        return (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.recycler_view);
    }

    /** The titles the side menu holds, in order. */
    static List<String> items(MainContainerActivity main) {
        List<String> titles = new ArrayList<>();
        for (MenuItem item : ((MenuAdapter) list(main).getAdapter()).getItems()) {
            titles.add(item.getName());
        }
        return titles;
    }

    /** Opens the menu from the header's menu icon and taps the item. */
    public static void choose(MainContainerActivity main, int title) {
        main.getActionBar().getCustomView().findViewById(R.id.left_img).performClick();
        AppDriver.idle(100);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        // indexOf gives -1 for a title the menu lacks, so the holder lookup below finds nothing
        // and the tap throws a NullPointerException rather than pressing another row.
        int position = items(main).indexOf(main.getString(title));
        list(main).scrollToPosition(position);
        AppDriver.idle(100);
        // findViewHolderForAdapterPosition returns a holder only for a row that is laid out, which
        // is why the scroll and the pause come first.
        list(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle(100);
    }

    private static void opens(MainContainerActivity main, int title, Class<? extends Fragment> screen) {
        choose(main, title);
        assertEquals(screen, shown(main).getClass());
        assertTrue(!main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void eachItemOpensItsScreen() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        assertEquals(10, items(main).size());
        opens(main, R.string.track_map_title, TrackMapFragment.class);
        opens(main, R.string.units_title, DevicesListFragment.class);
        opens(main, R.string.reports_title, ReportsFragment.class);
        opens(main, R.string.notifications_title, EventsFragment.class);
        opens(main, R.string.settings_title, SettingsFragment.class);
        opens(main, R.string.about_us_title, AboutUsFragment.class);
        opens(main, R.string.contact_us_title, ContactUsFragment.class);
        opens(main, R.string.dashboard_title, DashboardFragment.class);
        choose(main, R.string.help_title);
        // Help starts a separate activity instead of replacing a fragment, so it is checked
        // through the activity AppDriver.follow returns rather than with opens.
        assertEquals(HelpActivity.class, AppDriver.follow().getClass());
        choose(main, R.string.menu_logout);
        // Logout only asks for confirmation here; the dialog's message is compared and nothing is
        // confirmed.
        assertEquals(main.getString(R.string.logout_dialog_msg), alert());
    }

    @Test
    public void permissionsHideTheDashboardAndReports() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.LIMITED_USER, AppDriver.LIMITED_PASSWORD);
        List<String> items = items(main);
        // Ten entries less the dashboard and reports leave eight, and the notifications check
        // shows the other items stay.
        assertEquals(8, items.size());
        assertTrue(!items.contains(main.getString(R.string.dashboard_title)));
        assertTrue(!items.contains(main.getString(R.string.reports_title)));
        assertTrue(items.contains(main.getString(R.string.notifications_title)));
    }
}
