/*
 * Helpers shared by the report tests. They create reports by calling the server directly over
 * HTTP, open the report list and form the way the app does, find rows by report title, fake
 * touches and read alert dialogs. Each helper waits or pauses after acting, so the caller can
 * inspect the screen right away. generate needs a signed-in user, because it takes the api key
 * from App.getUser.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.idle;
import static com.dalvanix.gps.AppDriver.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalvanix.beans.ReportList;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the reports tests share: the reports screens reached as the side menu reaches them, rows, touches, dialogs. */
final class ReportsDriver {
    private ReportsDriver() {
    }

    /** Generates a report for the signed-in user on the server, as another of the user's sessions would; returns its id. */
    static String generate(String title, String action, String sdt, String edt) {
        // The request carries apiKey, reportName and reportAction, plus reportCriteria holding sdt
        // and edt, which may be empty strings.
        JsonObject req = new JsonObject(), criteria = new JsonObject();
        req.addProperty("apiKey", App.getUser(RuntimeEnvironment.getApplication()).getApiKey());
        req.addProperty("reportName", title);
        req.addProperty("reportAction", action);
        criteria.addProperty("sdt", sdt);
        criteria.addProperty("edt", edt);
        req.add("reportCriteria", criteria);
        // The JSON is URL-encoded as the single form field data. The reply must be JSON with
        // data.id, or parsing throws.
        JsonObject reply = JsonParser.parseString(http(App.apiUrl + "reports/generate",
                "data=" + URLEncoder.encode(req.toString(), StandardCharsets.UTF_8))).getAsJsonObject();
        return reply.getAsJsonObject("data").get("id").getAsString();
    }

    /** GET (body null) or POST a form to the server; returns the reply's text. */
    static String http(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // With a null body the request stays a GET; with a body, setDoOutput and the write
            // turn it into a POST.
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws on HTTP error statuses, and that ends in the
            // IllegalStateException below, so a failed server call fails the test.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped in an unchecked one, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the reports list as the side menu's Reports entry does. */
    static ReportsFragment openList(MainContainerActivity main) {
        ReportsFragment list = new ReportsFragment();
        main.replaceFragment(list);
        // getView is checked first, so ll_loading is looked up only once the fragment's view
        // exists.
        waitFor("the reports", () -> list.getView() != null && main.findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
        return list;
    }

    /** The list's row of the report with the given title, scrolled into view, or null. */
    static View row(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.swipe_list_view);
        // A missing list or adapter ends the loop, so the result is null rather than an exception.
        for (int p = 0; list != null && list.getAdapter() != null && p < list.getAdapter().getCount(); p++)
            if (title.equals(((ReportList) list.getAdapter().getItem(p)).getTitle())) {
                // A row outside the visible range has no child view; setSelection brings it on
                // screen, and the pause lets the list lay it out.
                if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) {
                    list.setSelection(p);
                    idle(100);
                }
                // Children are indexed from the first visible position, so adapter position 14
                // with first visible position 10 is child 4.
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        return null;
    }

    /** The new-report form, opened from the list's add button, once its report types are loaded. */
    static CreateReportFragment openForm(MainContainerActivity main) {
        openList(main);
        com.dalvanix.gps.AppDriver.click(main, R.id.right_img);
        // Ready once the type spinner holds entries and frame_container is visible.
        waitFor("the report types", () -> ((Spinner) main.findViewById(R.id.sp_reports)).getCount() > 0
                && main.findViewById(R.id.frame_container).getVisibility() == View.VISIBLE);
        return com.dalvanix.gps.AppDriver.shown(main);
    }

    /** Picks the report type with the given action in the form's type spinner. */
    static void pickType(Activity activity, String action) {
        Spinner types = (Spinner) activity.findViewById(R.id.sp_reports);
        // Every matching position is selected in turn, so with duplicates the last one wins, and
        // an unknown action leaves the selection as it was.
        for (int i = 0; i < types.getCount(); i++)
            if (((com.dalvanix.beans.Report) types.getItemAtPosition(i)).getAction().equals(action))
                types.setSelection(i);
        idle(200);
    }

    /** A finger moving over the view from (x0, y0) to (x1, y1); a tap when they are equal. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // All events share downTime t; the moves come at 10 ms steps and the up at 50 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The four moves land at quarter steps, so going from x 990 to 10 gives 745, 500, 255 and
        // 10.
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(300);
    }

    /** The messages of the alert dialogs still showing, oldest first; dismisses them. */
    static List<String> dialogs() {
        idle(100);
        List<String> messages = new ArrayList<>();
        // Progress dialogs are skipped even though they subclass AlertDialog, and only dialogs
        // still showing count.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
                messages.add(String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(d)).getMessage()));
                // A dismissed dialog no longer shows, so it is left out of the next call's result.
                d.dismiss();
            }
        return messages;
    }
}
