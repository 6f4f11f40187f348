/*
 * Walks the forgot-password flow against the TrackingServer. It starts from the splash screen with
 * the tutorial done and follows it to LoginActivity. An unknown mobile number gets an alert. A
 * known user causes a RECEIVE_SMS permission request, and granting it leads to the reset step.
 * That step must survive recreating the activity. The SMS the server recorded is then broadcast as
 * a PDU, and SmsReceiver must fill in the code. A wrong code gets the invalid-code alert; the
 * right one signs in to MainContainerActivity, where every tracker must have a downloaded icon.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.type;
import static com.dalvanix.gps.AppDriver.waitFor;
import static com.dalvanix.gps.fragments.LoginFragmentTest.alert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.widget.TextView;

import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.SplashActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

import stubserver.TrackingServer;

/** Forgot password: the code by SMS, read by SmsReceiver, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    /**
     * Used for the dialog strings and the shadow calls: the next started activity, permissions and
     * the SMS broadcast.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An SMS-DELIVER PDU (GSM 03.40) from an international number, in the 7-bit alphabet. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // Drops the "+" and pads with F when the digit count is odd; an even string length with
        // the "+" means an odd number of digits. For "+123" the digits become "123F".
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // The address length counts the real digits, not the padding, so "+123" writes 3.
        pdu.write(from.length() - 1);
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair of digits is written swapped, one digit per nibble: "12" becomes 0x21 and
            // "3F" becomes 0xF3.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // 7-bit alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x51, 0x01, 0x00, 0x00, 0x00}, 0, 7); // 2026-12-15 10:00
        // The user data length counts septets, one per character.
        pdu.write(text.length());
        int bits = 0, septets = 0;
        for (char c : text.toCharArray()) {
            // Each character's low 7 bits go above the bits still pending, and each full byte is
            // written low first. With two characters nothing is written after the first (7 bits).
            // After the second, bits is 14, so one byte goes out and 6 bits stay pending.
            septets |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, septets >>= 8) pdu.write(septets & 0xff);
        }
        // Any bits left over after the last character go out as a final byte.
        if (bits > 0) pdu.write(septets);
        return pdu.toByteArray();
    }

    @Test
    public void requestsTheCodeReadsItFromTheSmsAndResetsThePassword() {
        TrackingServer server = AppDriver.server();
        App.completeTutorial(app);
        AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class));
        LoginActivity login = (LoginActivity) AppDriver.follow();
        click(login, R.id.btn_forget_password);
        assertTrue(shown(login) instanceof ForgetPasswordRequestFragment);
        type(login, R.id.et_mobile, "0799999999");
        click(login, R.id.btn_submit);
        // alert(), shared from LoginFragmentTest, gives the message of the dialog now showing.
        waitFor("unknown username", () -> app.getString(R.string.forget_password_username_not_found).equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(login, R.id.et_mobile, AppDriver.USER);
        click(login, R.id.btn_submit);
        // The permission request shows up as a started activity whose extra lists exactly
        // RECEIVE_SMS. Granting it lets the flow go on to the reset step.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        waitFor("the reset screen", () -> shown(login) instanceof ForgetPasswordResetFragment);
        // turned: the screen is made anew from its saved state; back returns to the reset step
        LoginActivity turned = AppDriver.recreate(login);
        turned.onBackPressed();
        AppDriver.idle(50);
        assertTrue(shown(turned) instanceof ForgetPasswordResetFragment);
        assertEquals(AppDriver.USER, ((TextView) turned.findViewById(R.id.et_username)).getText().toString());
        String sms = server.lastSms(AppDriver.USER);
        // The code is every digit in the SMS, and the endsWith check requires them all to sit at
        // the end after ": ". "Your code: 1234" gives "1234".
        String code = sms.replaceAll("[^0-9]", "");
        assertTrue(sms, sms.endsWith(": " + code));
        // The platform SMS parser reads the "pdus" and "format" extras; "3gpp" matches the
        // GSM-style PDU built above.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("+15555550100", sms)}).putExtra("format", "3gpp"));
        AppDriver.idle(100);
        assertEquals(code, ((TextView) turned.findViewById(R.id.et_code)).getText().toString());

        // Types a code that is surely wrong: "0000", or "0001" when the real code is "0000".
        type(turned, R.id.et_code, code.equals("0000") ? "0001" : "0000");
        type(turned, R.id.et_new_password, AppDriver.PASSWORD);
        type(turned, R.id.et_new_repassword, AppDriver.PASSWORD);
        click(turned, R.id.btn_submit);
        waitFor("wrong code", () -> app.getString(R.string.general_verify_code_invalid).equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(turned, R.id.et_code, code);
        click(turned, R.id.btn_submit);
        MainContainerActivity main = (MainContainerActivity) AppDriver.follow();
        waitFor("the units", () -> shown(main) != null);
        // The assertion message is the IMEI, so a missing icon names its tracker.
        for (Tracker tracker : App.getTrackerMap().values()) {
            assertNotNull(tracker.getImei(), tracker.getDownloadedIcon());
        }
    }
}
