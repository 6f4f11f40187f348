/*
 * Drives CreateReportFragment through the ReportsDriver helpers, with dialogs() as the list of
 * messages shown. For each report type, submitting without its required input must give exactly
 * that type's one message. A latest_update form with no unit, no field and a bad email must give
 * three messages in a set order. A fresh event_comment form is then submitted, and the request the
 * app logs is parsed back to check its criteria. The report must then appear in ReportsFragment
 * and finish. The second test switches to Arabic and checks that the trip dates are sent in
 * western digits.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.PASSWORD;
import static com.dalvanix.gps.AppDriver.USER;
import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.idle;
import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.signIn;
import static com.dalvanix.gps.AppDriver.waitFor;
import static com.dalvanix.gps.fragments.ReportsDriver.dialogs;
import static com.dalvanix.gps.fragments.ReportsDriver.openForm;
import static com.dalvanix.gps.fragments.ReportsDriver.pickType;
import static com.dalvanix.gps.fragments.ReportsDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.LanguageUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/** Generate: each missing input is told by its dialog; a complete form sends reports/generate and the report appears in the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateReportTest {

    /** Taps the first row of the open picker whose name is given, then done. */
    private static void pick(MainContainerActivity main, int row, String name) {
        // Opens the picker through the form row, waits for layout, then clicks rl_parent on every
        // laid-out row whose title matches name. If nothing matches, as with the empty name used
        // below, nothing is chosen. The left title closes the picker as done.
        click(main, row);
        RecyclerView list = shown(main).getView().findViewById(R.id.recycler_view);
        idle(100);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(name))
                list.getChildAt(i).findViewById(R.id.rl_parent).performClick();
        click(main, R.id.left_title);
    }

    /** Types into the e-mail field through its input connection, as the keyboard does. */
    private static void type(MainContainerActivity main, String text) {
        View emails = main.findViewById(R.id.email_view);
        emails.requestFocus();
        // Commits one character at a time through an input connection, as a keyboard would, so the
        // field's own input handling sees each one. The inputs below end with a comma, and the
        // sent list holds the address without it.
        android.view.inputmethod.InputConnection keyboard = emails.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        for (char c : text.toCharArray())
            keyboard.commitText(String.valueOf(c), 1);
        idle(100);
    }

    /** The report request the form last sent, as the app logs it. */
    private static JsonObject sent() {
        // The last log entry with reportCriteria wins, so this reads the most recent submission.
        String json = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DALVANIX_GPS"))
            if (item.msg.startsWith("{") && item.msg.contains("reportCriteria"))
                json = item.msg;
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void missingInputsAreToldAndACompleteFormMakesTheReport() {
        MainContainerActivity main = signIn(USER, PASSWORD);
        openForm(main);
        String[][] missing = {
                {"stops", "Enter the minimum stop time"},
                {"overSpeed", "Enter the speed limit"},
                {"zones", "Choose a zone"},
                {"routes_visiting", "Choose at least one route"},
                {"events", "Choose at least one event"},
                {"user_login", "Choose at least one user"},
        };
        // Each type is submitted alone, and the assertion message names the type whose single
        // expected dialog differed.
        for (String[] type : missing) {
            pickType(main, type[0]);
            click(main, R.id.left_title);
            assertEquals(type[0], Collections.singletonList(type[1]), dialogs());
        }
        pickType(main, "sensors");
        Spinner sensors = (Spinner) main.findViewById(R.id.sp_custom1);
        // Waits for the four sensors, then selects the one at index 1 and leaves its from and to
        // values empty.
        waitFor("the sensors", () -> sensors.getCount() == 4);
        sensors.setSelection(1);
        idle(100);
        click(main, R.id.left_title);
        assertEquals(Collections.singletonList("Enter the sensor values from and to"), dialogs());

        // no unit, no field and a wrong address: one dialog each
        pickType(main, "latest_update");
        // The form starts with every unit chosen, so select all here leaves none, and the same
        // goes for the fields. That is why the no-unit and no-field messages appear.
        pick(main, R.id.ll_mul_trackers, "");
        click(main, R.id.ll_mul_trackers);
        click(main, R.id.btn_select_all);
        click(main, R.id.left_title);
        click(main, R.id.ll_report_fields);
        click(main, R.id.btn_select_all);
        click(main, R.id.left_title);
        // An address with no "@" before the comma, so it is not a valid email.
        type(main, "Fleet at example,");
        click(main, R.id.left_title);
        assertEquals(Arrays.asList("An email address is not valid", "Choose at least one field", "Choose at least one unit"), dialogs());

        // a new form starts with every unit again; a complete one is sent and the report made
        click(main, R.id.left_img);
        click(main, R.id.right_img);
        waitFor("the report types", () -> ((Spinner) main.findViewById(R.id.sp_reports)).getCount() > 0);
        pickType(main, "event_comment");
        ((Spinner) main.findViewById(R.id.sp_custom1)).setSelection(1);
        pick(main, R.id.ll_custom_multi, "Overspeed");
        type(main, "fleet@example.com,");
        // After this tap the request carries pdf false and excel true.
        click(main, R.id.bttn_pdf);
        click(main, R.id.left_title);
        assertEquals(Collections.emptyList(), dialogs());
        JsonObject request = sent(), criteria = request.getAsJsonObject("reportCriteria");
        assertEquals("event_comment", request.get("reportAction").getAsString());
        assertEquals("commented", criteria.get("eventCommentStatus").getAsString());
        assertEquals("[3]", criteria.get("events").toString());
        // All seven units from the fresh form are sent, along with seven days.
        assertEquals(7, criteria.getAsJsonArray("objects").size());
        assertEquals("[\"fleet@example.com\"]", criteria.get("emails").toString());
        assertEquals("false true 7", criteria.get("pdf") + " " + criteria.get("excel") + " " + criteria.getAsJsonArray("days").size());
        waitFor("the list", () -> shown(main) instanceof ReportsFragment);
        waitFor("the new report", () -> row(main, "Event comments") != null);
        // The progress view being gone is taken as the report reaching 100%.
        waitFor("the report at 100 %", () -> row(main, "Event comments").findViewById(R.id.rl_progress).getVisibility() == View.GONE);
    }

    @Test
    public void anArabicFormSendsItsDatesInWesternDigits() {
        MainContainerActivity main = signIn(USER, PASSWORD);
        // The language is set before the fragment is created, so the form is built in Arabic.
        LanguageUtils.setLanguage(main, "arabic", false);
        main.replaceFragment(new CreateReportFragment());
        waitFor("the report types", () -> ((Spinner) main.findViewById(R.id.sp_reports)).getCount() > 0);
        pickType(main, "trip");
        click(main, R.id.left_title);
        assertEquals(Collections.emptyList(), dialogs());
        JsonObject criteria = sent().getAsJsonObject("reportCriteria");
        // The two dates together must be 38 characters of only western digits, colons, spaces and
        // hyphens, such as two 19-character date-times. Any non-western digit fails the match.
        assertTrue(criteria.toString(), (criteria.get("sdt").getAsString() + criteria.get("edt").getAsString()).matches("[0-9: -]{38}"));
    }
}
