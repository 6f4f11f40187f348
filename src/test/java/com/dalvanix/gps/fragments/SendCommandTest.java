/*
 * Drives sending a command from a unit's info tab and reads back the dialog the app shows. send()
 * taps the command's row, checks that the confirmation names the command and presses its positive
 * button. It then waits for a later dialog that is not a progress dialog and returns its message.
 * The tests cover success on an online unit, failure and an unsupported command on an offline
 * unit, and a limited user who gets a permission message instead of a confirmation.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sending a command from the unit's info tab: the confirmation, userTrackers/sendCommand and the
 * answer shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendCommandTest {

    /**
     * The message comes from the Robolectric shadow, because AlertDialog has no public getter for
     * it.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps the command's row, confirms, and returns the answer the app shows. */
    private static String send(MainContainerActivity main, String imei, String command) {
        UnitInfoTest.openInfo(main, imei);
        UnitInfoTest.tapRow(main, command);
        // The latest dialog right after the tap must be the confirmation. The next line checks
        // this against the confirmation string formatted with the command's name.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.tracking_info_commands_confirmation, command), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition needs both parts: ProgressDialog is a subclass of AlertDialog, so the
        // "sending" progress dialog shown meanwhile would otherwise be taken for the answer.
        AppDriver.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void commandSentAfterConfirmation() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // On the online unit, the answer to the command is the success string.
        assertEquals(main.getString(R.string.tracking_info_commands_success), send(main, "351756051523999", "Locate now"));
    }

    @Test
    public void failedAndUnsupportedCommands() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // an offline unit, whose protocol has no engine commands
        assertEquals(main.getString(R.string.tracking_info_commands_fail), send(main, "860906040012345", "Set interval 30 s"));
        // The same unit gives a different answer when its protocol has no such command.
        assertEquals(main.getString(R.string.tracking_info_commands_not_supported), send(main, "860906040012345", "Engine off"));
    }

    @Test
    public void engineCommandsNeedSmsUse() {
        MainContainerActivity limited = AppDriver.signIn(AppDriver.LIMITED_USER, AppDriver.LIMITED_PASSWORD);
        UnitInfoTest.openInfo(limited, "352094085212345");
        // Captured before the tap, so assertNotSame can prove the tap opened a new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        UnitInfoTest.tapRow(limited, "Engine on");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, shown);
        // For the limited user, tapping an engine command shows the SMS permission message
        // directly, with no confirmation step.
        assertEquals(limited.getString(R.string.tracking_info_command_sms_permission), message(shown));
    }
}
