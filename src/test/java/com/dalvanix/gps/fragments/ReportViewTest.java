/*
 * Generates a trip report and taps its row while it is still being made, to show that nothing
 * starts. After the progress view is gone, a second tap yields the intent for ReportsViewActivity.
 * The test builds that activity from the intent and checks that the WebView's URL carries the api
 * key and report id as JSON. It then fetches the page over HTTP to see it render, and recreates
 * the activity to check the same URL is loaded again.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.PASSWORD;
import static com.dalvanix.gps.AppDriver.USER;
import static com.dalvanix.gps.AppDriver.signIn;
import static com.dalvanix.gps.AppDriver.waitFor;
import static com.dalvanix.gps.fragments.ReportsDriver.drag;
import static com.dalvanix.gps.fragments.ReportsDriver.generate;
import static com.dalvanix.gps.fragments.ReportsDriver.http;
import static com.dalvanix.gps.fragments.ReportsDriver.openList;
import static com.dalvanix.gps.fragments.ReportsDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.ReportsViewActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** A tap on a finished report opens ReportsViewActivity, whose WebView shows reports/viewer for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportViewTest {

    @Test
    public void finishedReportOpensInTheViewerAlsoAfterTurningTheDevice() {
        MainContainerActivity main = signIn(USER, PASSWORD);
        String id = generate("Viewed trips", "trip", "2026-01-05 00:00:00", "2026-01-05 23:59:00");
        openList(main);
        // a report still being made does not open
        View row = row(main, "Viewed trips");
        // A drag whose start and end are equal is a tap at x 50 in the middle of the row.
        drag(row, 50, row.getHeight() / 2f, 50, row.getHeight() / 2f);
        // No activity may start yet, because the report is not finished.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The progress view going away is what marks the report as done.
        waitFor("the report at 100 %", () -> row(main, "Viewed trips").findViewById(R.id.rl_progress).getVisibility() == View.GONE);
        View done = row(main, "Viewed trips");
        drag(done, 50, done.getHeight() / 2f, 50, done.getHeight() / 2f);
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(id, next.getStringExtra("reportId"));
        ActivityController<ReportsViewActivity> viewer = Robolectric.buildActivity(ReportsViewActivity.class, next).setup();

        String url = shadowOf((WebView) viewer.get().findViewById(R.id.webView)).getLastLoadedUrl();
        String apiKey = App.getUser(main).getApiKey();
        // The JSON is appended to the URL as it stands, after "&data=", and is not URL-encoded.
        assertEquals(App.apiUrl + "reports/viewer&data={\"apiKey\":\"" + apiKey + "\",\"reportId\":\"" + id + "\"}", url);
        String page = http(url, null);
        assertTrue(page, page.contains("<h2>Viewed trips</h2>") && page.contains("<th>Distance</th>"));

        // turning the device makes the screen anew: it shows the report again
        viewer.recreate();
        // After recreate, the new WebView has loaded the same URL, with the same report id.
        assertEquals(url, shadowOf((WebView) viewer.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
