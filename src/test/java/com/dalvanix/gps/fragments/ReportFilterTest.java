/*
 * Walks the report form's filter picker with an account that has seven units and four groups. rows
 * turns the visible picker rows into one "name:checked" string, so each step compares the whole
 * list at once. The picker is opened from the form's units or groups field, narrowed by the search
 * box, and toggled by row or by select all. It is closed with done (left_title) or with back
 * (left_img or the device key), and the form's "n selected" labels show which picks were kept.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.PASSWORD;
import static com.dalvanix.gps.AppDriver.USER;
import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.idle;
import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.signIn;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The filter picker of the new-report form: search, pick, select all; done tells the pick, back restores it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportFilterTest {

    /** The picker's rows as "name:checked" joined by commas. */
    private static String rows(MainContainerActivity activity) {
        // The pause lets the list lay out after a search or a click before its children are read.
        RecyclerView list = list(activity);
        idle(100);
        StringBuilder rows = new StringBuilder();
        // Only the children laid out now are read, so a row scrolled off screen would be missing
        // from the string.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText()).append(':')
                    .append(((CheckBox) list.getChildAt(i).findViewById(R.id.cb_reports)).isChecked() ? 1 : 0).append(',');
        return rows.toString();
    }

    /** The picker's own list (the side menu has one too). */
    private static RecyclerView list(MainContainerActivity activity) {
        return shown(activity).getView().findViewById(R.id.recycler_view);
    }

    /** The device's back key, pressed and released at once. */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    private static String title(Activity activity) {
        // The header title lives in the action bar's custom view, not in the fragment's view.
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickerSearchesPicksSelectsAllAndRestoresOnBack() {
        MainContainerActivity main = signIn(USER, PASSWORD);
        // a picker opened before the server's lists arrive is empty
        main.replaceFragment(new CreateReportFragment());
        main.findViewById(R.id.ll_report_groups).performClick();
        assertEquals("", rows(main));
        click(main, R.id.left_img);
        waitFor("the report types", () -> ((android.widget.Spinner) main.findViewById(R.id.sp_reports)).getCount() > 0);

        click(main, R.id.ll_mul_trackers);
        assertTrue(shown(main) instanceof ReportFilterFragment);
        com.dalvanix.gps.AppDriver.screenshot(main, "report-filter");
        assertEquals("Truck 01:1,Van 02:1,Car 07:1,Car 03:1,Bus 04:1,Bike 05:1,Pickup 06:1,", rows(main));
        ((TextView) shown(main).getView().findViewById(R.id.et_search)).setText("car");
        assertEquals("Car 07:1,Car 03:1,", rows(main));
        // While a search is active, select all acts only on the matching rows; both were checked,
        // so it clears the two cars and leaves the other five alone.
        click(main, R.id.btn_select_all); // clears the matches
        assertEquals("Car 07:0,Car 03:0,", rows(main));
        click(main, R.id.left_title); // done
        assertTrue(shown(main) instanceof CreateReportFragment);
        // Seven units with the two cars cleared leave 5 selected.
        assertEquals("5 selected", text(main, R.id.tv_mul_trackers));

        // picks made and then left by back are undone
        click(main, R.id.ll_mul_trackers);
        assertEquals("Truck 01:1,Van 02:1,Car 07:0,Car 03:0,Bus 04:1,Bike 05:1,Pickup 06:1,", rows(main));
        // The tap unchecks the first row, Truck 01, and select all then checks every row.
        list(main).getChildAt(0).findViewById(R.id.rl_parent).performClick();
        click(main, R.id.btn_select_all);
        assertEquals("Truck 01:1,Van 02:1,Car 07:1,Car 03:1,Bus 04:1,Bike 05:1,Pickup 06:1,", rows(main));
        // Back discards both changes: the count stays at 5, and the reopened picker shows the cars
        // still cleared and Truck 01 checked.
        click(main, R.id.left_img); // back
        assertEquals("5 selected", text(main, R.id.tv_mul_trackers));
        click(main, R.id.ll_mul_trackers);
        assertEquals("Truck 01:1,Van 02:1,Car 07:0,Car 03:0,Bus 04:1,Bike 05:1,Pickup 06:1,", rows(main));
        // the device's back key restores too, also while the search field has the focus
        list(main).getChildAt(0).findViewById(R.id.rl_parent).performClick();
        back(main);
        assertEquals("5 selected", text(main, R.id.tv_mul_trackers));
        click(main, R.id.ll_mul_trackers);
        TextView search = shown(main).getView().findViewById(R.id.et_search);
        // The focused search field must not keep the back key from closing the picker and
        // restoring the picks.
        search.requestFocus();
        search.setText("van");
        idle(100);
        // With "van" typed, the first row is Van 02, so this tap unchecks Van 02, and the back
        // that follows must undo it.
        list(main).getChildAt(0).findViewById(R.id.rl_parent).performClick();
        back(main);
        assertTrue(shown(main) instanceof CreateReportFragment);
        // The header reads Reports again, which confirms that the form, not the picker, is shown.
        assertEquals("Reports", title(main));
        click(main, R.id.ll_mul_trackers);
        assertEquals("Truck 01:1,Van 02:1,Car 07:0,Car 03:0,Bus 04:1,Bike 05:1,Pickup 06:1,", rows(main));
        click(main, R.id.left_img);

        // a group picks the units in it; none picked shows none
        click(main, R.id.ll_report_groups);
        assertEquals("Trucks:0,Cars:0,Buses:0,Night shift:0,", rows(main));
        // The first group is Trucks, and picking it gives 1 group and 2 units: Truck 01 and Pickup
        // 06, which are its members.
        list(main).getChildAt(0).findViewById(R.id.rl_parent).performClick();
        click(main, R.id.left_title);
        assertEquals("1 selected", text(main, R.id.tv_report_groups));
        assertEquals("2 selected", text(main, R.id.tv_mul_trackers));
        click(main, R.id.ll_mul_trackers);
        assertEquals("Truck 01:1,Van 02:0,Car 07:0,Car 03:0,Bus 04:0,Bike 05:0,Pickup 06:1,", rows(main));
    }
}
