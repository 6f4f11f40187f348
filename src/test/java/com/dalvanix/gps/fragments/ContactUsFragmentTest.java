package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.type;
import static com.dalvanix.gps.AppDriver.waitFor;
import static com.dalvanix.gps.fragments.LoginFragmentTest.alert;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.MainContainerActivityTest;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Contact us: the user's details filled in, empty fields told, the message sent. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest {

    @Test
    public void tellsAnEmptyFieldThenSendsTheMessage() {
        MainContainerActivity main = MainContainerActivityTest.signInWithoutUnits();
        MenuFragmentTest.choose(main, R.string.contact_us_title);
        assertEquals("omar@fleet.test", ((TextView) main.findViewById(R.id.et_email)).getText().toString());
        assertEquals("Khalil", ((TextView) main.findViewById(R.id.et_lname)).getText().toString());
        SettingsFragmentTest.save(main);
        assertEquals(main.getString(R.string.general_missing) + " " + main.getString(R.string.contact_us_msg_title).toLowerCase(),
                ShadowToast.getTextOfLatestToast());

        type(main, R.id.et_title, "Fuel readings");
        type(main, R.id.et_message, "Truck 03 reports no fuel level since Monday.");
        SettingsFragmentTest.save(main);
        waitFor("the reply", () -> main.getString(R.string.contact_us_success).equals(alert()));
    }
}
