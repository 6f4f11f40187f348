/*
 * Tests the About us and Contact us screens for a user with no units, both reached from the menu.
 * About us fills its details from the server. Tapping a row starts a mail, dial or browse intent,
 * and a long press copies the value instead. Contact us is pre-filled from the user, names a
 * missing field in a toast, and shows the server's success alert once title and message are given.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.type;
import static com.dalvanix.gps.AppDriver.waitFor;
import static com.dalvanix.gps.fragments.LoginFragmentTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.MainContainerActivityTest;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** About us (the details; tapping e-mail, phone or website opens them, a long press copies) and contact us. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndContactUsTest {

    @Test
    public void aboutUsShowsTheDetailsAndOpensEmailPhoneAndWebsite() {
        MainContainerActivity main = MainContainerActivityTest.signInWithoutUnits();
        MenuFragmentTest.choose(main, R.string.about_us_title);
        TextView email = (TextView) main.findViewById(R.id.tv_email);
        // The details arrive asynchronously, so the test waits for the e-mail before reading the
        // other fields.
        waitFor("the details", () -> email.getText().toString().equals("support@fleet.test"));
        assertEquals("0790000100", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals("http://fleet.test", ((TextView) main.findViewById(R.id.tv_website)).getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        click(main, R.id.ly_email);
        // Each click starts one activity, which is taken in turn from the shadow's queue of
        // started intents.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("support@fleet.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(main, R.id.ly_phone);
        // The dial intent carries a different number from the mobile shown above.
        assertEquals("tel:065000100", shadowOf(app).getNextStartedActivity().getDataString());
        click(main, R.id.ly_website);
        assertEquals("http://fleet.test", shadowOf(app).getNextStartedActivity().getDataString());

        // a long press copies and opens nothing
        View row = main.findViewById(R.id.ly_email);
        // A hand-made press: down at time 0, then one second of idling so the long-press timeout
        // passes, then up at 1000 ms with matching event times.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppDriver.idle(1000);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle(50);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@fleet.test", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The long press must copy the e-mail without queuing any intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void contactUsTellsAnEmptyFieldThenSendsTheMessage() {
        MainContainerActivity main = MainContainerActivityTest.signInWithoutUnits();
        MenuFragmentTest.choose(main, R.string.contact_us_title);
        assertEquals("omar@fleet.test", ((TextView) main.findViewById(R.id.et_email)).getText().toString());
        assertEquals("Khalil", ((TextView) main.findViewById(R.id.et_lname)).getText().toString());
        // Sends with the title and message still empty. The toast joins general_missing and the
        // lower-cased message-title label with a space.
        SettingsFragmentTest.save(main);
        assertEquals(main.getString(R.string.general_missing) + " " + main.getString(R.string.contact_us_msg_title).toLowerCase(),
                ShadowToast.getTextOfLatestToast());

        type(main, R.id.et_title, "Fuel readings");
        type(main, R.id.et_message, "Truck 03 reports no fuel level since Monday.");
        SettingsFragmentTest.save(main);
        // The send is answered asynchronously, so the test waits for the success alert.
        waitFor("the reply", () -> main.getString(R.string.contact_us_success).equals(alert()));
    }
}
