package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.MainContainerActivityTest;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About us: the details from site/aboutUs; tapping e-mail, phone or website opens them. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    @Test
    public void showsTheDetailsAndOpensEmailPhoneAndWebsite() {
        MainContainerActivity main = MainContainerActivityTest.signInWithoutUnits();
        MenuFragmentTest.choose(main, R.string.about_us_title);
        TextView email = (TextView) main.findViewById(R.id.tv_email);
        waitFor("the details", () -> email.getText().toString().equals("support@fleet.test"));
        assertEquals("0790000100", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals("http://fleet.test", ((TextView) main.findViewById(R.id.tv_website)).getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        click(main, R.id.ly_email);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@fleet.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(main, R.id.ly_phone);
        assertEquals("tel:065000100", shadowOf(app).getNextStartedActivity().getDataString());
        click(main, R.id.ly_website);
        assertEquals("http://fleet.test", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
