/*
 * Tests the new-report form, running in Robolectric's native graphics mode. It covers the report
 * types from the server, the inputs each type shows, the sensors loaded per unit, and the start
 * date chosen in the date-time picker. ReportsDriver opens the form and picks a type. inputs()
 * then renders the visible inputs and labels as one string, which is compared with each type's
 * expected value.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.PASSWORD;
import static com.dalvanix.gps.AppDriver.USER;
import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.idle;
import static com.dalvanix.gps.AppDriver.signIn;
import static com.dalvanix.gps.AppDriver.waitFor;
import static com.dalvanix.gps.fragments.ReportsDriver.openForm;
import static com.dalvanix.gps.fragments.ReportsDriver.pickType;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.dalvanix.beans.Sensor;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The new-report form: report types from the server, each type's inputs, sensors per unit, dates from the picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateReportTest {
    /**
     * Id names in a fixed order that sets the order in the rendered string. Each name must exist
     * as an id, since inputs() calls isShown on whatever findViewById returns.
     */
    private static final String[] INPUTS = {"ll_mul_trackers", "sp_trackers", "ll_report_groups", "ll_custom_multi",
            "sp_custom1", "sp_custom2", "et_custom1", "et_custom2", "sw_interval", "cd_date"};

    /** The inputs shown, with the labels of the first spinner or multi row and the first field. */
    private static String inputs(Activity activity) {
        // Builds, for example, "ll_mul_trackers ll_report_groups et_custom1 cd_date Minimum stop
        // time (minutes);".
        StringBuilder shown = new StringBuilder();
        for (String name : INPUTS) {
            // getIdentifier resolves the name to an id at run time in the app's package.
            View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            // isShown needs the view and all its ancestors to be visible, so inputs inside a
            // hidden container are skipped too.
            if (!view.isShown())
                continue;
            shown.append(name);
            // A spinner also shows its item count, as in sp_custom1(3).
            if (view instanceof Spinner)
                shown.append('(').append(((Spinner) view).getCount()).append(')');
            shown.append(' ');
        }
        // Appends the first spinner label and the first field label, each ending in ';', only when
        // visible.
        for (int label : new int[]{R.id.tv_custom_sp1, R.id.tv_custom_et1})
            if (activity.findViewById(label).isShown())
                shown.append(((TextView) activity.findViewById(label)).getText()).append(';');
        // trim drops the trailing space left when no label follows.
        return shown.toString().trim();
    }

    /**
     * Depth-first search from the root itself for the first view of the given class, returning
     * null when none exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void eachReportTypeShowsItsInputs() {
        MainContainerActivity main = signIn(USER, PASSWORD);
        openForm(main);
        // Fifteen entries: the fourteen types listed below plus sensors.
        assertEquals(15, ((Spinner) main.findViewById(R.id.sp_reports)).getCount());
        // Most types share the two multi-unit rows; latest_update shows no date and user_login
        // shows no unit rows.
        String units = "ll_mul_trackers ll_report_groups ";
        String[][] types = {
                {"latest_update", "ll_mul_trackers ll_report_groups"},
                {"stops", units + "et_custom1 cd_date Minimum stop time (minutes);"},
                {"Idle", units + "et_custom1 cd_date Minimum stop time (minutes);"},
                {"zones", units + "ll_custom_multi cd_date Zones;"},
                {"routes", units + "ll_custom_multi cd_date Routes;"},
                {"routes_visiting", units + "ll_custom_multi cd_date Routes;"},
                {"events", units + "ll_custom_multi cd_date Events;"},
                {"event_comment", units + "ll_custom_multi sp_custom1(3) cd_date Status;"},
                {"customer_visits", units + "sp_custom1(3) cd_date Customer;"},
                {"overSpeed", units + "et_custom1 cd_date Speed limit (km/h);"},
                {"underSpeed", units + "et_custom1 cd_date Speed limit (km/h);"},
                {"trip", units + "et_custom1 et_custom2 cd_date Minimum trip time (minutes);"},
                {"round_trip", units + "sp_custom1(3) sp_custom2(3) cd_date Between zones;"},
                {"user_login", "ll_custom_multi cd_date Users;"},
        };
        for (String[] type : types) {
            pickType(main, type[0]);
            // The type name is the assertion message, so a mismatch names the type.
            assertEquals(type[0], type[1], inputs(main));
        }

        // sensors: one unit, its sensors from trackerSensors/list; on/off for a logic sensor, from/to for a value
        pickType(main, "sensors");
        Spinner sensors = (Spinner) main.findViewById(R.id.sp_custom1);
        waitFor("the sensors", () -> sensors.getCount() == 4);
        // Sensors use the single-unit spinner with its seven units, and offer the interval switch.
        assertEquals("sp_trackers(7) sp_custom1(4) sw_interval cd_date Sensor;", inputs(main));
        // The first sensor gives on/off. Selecting index 1, the Fuel level value sensor, hides it
        // and shows from instead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_on).getVisibility());
        sensors.setSelection(1);
        idle(100);
        assertEquals("Fuel level", ((Sensor) sensors.getSelectedItem()).getName());
        assertEquals(View.GONE, main.findViewById(R.id.bt_on).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.et_from).getVisibility());
        ((SwitchButton) main.findViewById(R.id.sw_interval)).setChecked(true);
        // Checking the interval switch reveals the minimum field.
        assertEquals(View.VISIBLE, main.findViewById(R.id.et_min).getVisibility());
        ((Spinner) main.findViewById(R.id.sp_trackers)).setSelection(2);
        // The third unit, at index 2, has five sensors, so changing the unit reloads the sensor
        // list.
        waitFor("the third unit's sensors", () -> sensors.getCount() == 5);

        // the start date comes from the date-time picker
        click(main, R.id.et_start_date);
        // The picker is a DialogFragment found by its tag, and find() digs the date and time
        // widgets out of its dialog.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // DatePicker months are zero-based, so 0 shows as 01 in the expected text.
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 0, 5);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // The hour is set in 24-hour form: 14:30 appears as 02:30 PM in the field.
        time.setHour(14);
        time.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("2026-01-05 02:30 PM", ((TextView) main.findViewById(R.id.et_start_date)).getText().toString());
    }
}
