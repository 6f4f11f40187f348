/*
 * Exercises the remembered-accounts list that LoginActivity shows once an account is stored.
 * login() starts the server and a fresh LoginActivity and checks that the history fragment is
 * shown; row() finds a visible row by its username text. The first test stores two accounts by
 * signing in twice, swipes one away, signs in from the kept one, and finally swipes the last away,
 * after which the form returns. The second stores twelve accounts and checks that a row reused
 * after scrolling removes the account it now shows.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.launch;
import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.beans.UserLoginHistory;
import com.dalvanix.beans.UserLoginHistoryItem;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remembered accounts: add one, pick one to sign in with its key, swipe one away. */
@RunWith(RobolectricTestRunner.class)
public class LoginHistoryFragmentTest {

    /**
     * Each call launches a new LoginActivity, so the list is rebuilt from the stored history.
     */
    private static LoginActivity login() {
        AppDriver.server();
        // the map of the last main screen asked for the location
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertTrue(shown(login) instanceof LoginHistoryFragment);
        return login;
    }

    /** The row of the remembered account with this username. */
    private static View row(LoginActivity login, String username) {
        // Searches only the rows laid out now; a username scrolled out of view ends in an
        // AssertionError.
        ListView list = (ListView) login.findViewById(R.id.swipe_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (username.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_username)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + username);
    }

    @Test
    public void addsAnAccountSignsInWithAKeptOneAndForgetsThem() {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD).finish();
        LoginActivity login = login();
        // Submitting from the history screen opens the form for another account.
        click(login, R.id.btn_submit);
        assertTrue(shown(login) instanceof LoginFragment);
        type(login, R.id.et_mobile, AppDriver.LIMITED_USER);
        type(login, R.id.et_password, AppDriver.LIMITED_PASSWORD);
        click(login, R.id.btn_submit);
        // The main screen opened by the second sign-in is finished at once; both usernames must
        // now be stored.
        AppDriver.follow().finish();
        assertEquals(2, App.getUserLoginHistory(login).getUserHistory().size());

        login = login();
        ListView list = (ListView) login.findViewById(R.id.swipe_list_view);
        assertEquals(2, list.getCount());
        // Pressing ll_swipe removes the account straight away, so the list drops to one row.
        row(login, AppDriver.LIMITED_USER).findViewById(R.id.ll_swipe).performClick();
        assertEquals(1, list.getCount());
        AppDriver.idle(100);
        View kept = row(login, AppDriver.USER);
        // Clicking the kept row signs in with its stored key; no password is typed.
        list.performItemClick(kept, list.getPositionForView(kept), 0);
        MainContainerActivity main = (MainContainerActivity) AppDriver.follow();
        assertEquals(AppDriver.USER, App.getUser(main).getUsername());
        main.finish();

        login = login();
        // Removing the last account empties the history, and the form replaces the list.
        row(login, AppDriver.USER).findViewById(R.id.ll_swipe).performClick();
        AppDriver.idle(100);
        assertTrue(shown(login) instanceof LoginFragment);
        assertTrue(App.getUserLoginHistory(login).getUserHistory().isEmpty());
    }

    @Test
    public void forgetsTheAccountItsRowShowsAfterScrolling() {
        UserLoginHistory history = App.getUserLoginHistory(RuntimeEnvironment.getApplication());
        // Stores the twelve usernames "0790000010" to "0790000021", so 11 must remain after one is
        // removed.
        for (int i = 10; i < 22; i++) {
            history.getUserHistory().put("07900000" + i, new UserLoginHistoryItem());
        }
        // Saved through SavePrefs before the launch, so LoginActivity reads them when it builds
        // the list.
        new SavePrefs<UserLoginHistory>(RuntimeEnvironment.getApplication(), UserLoginHistory.class).save(history);
        LoginActivity login = login();
        ListView list = (ListView) login.findViewById(R.id.swipe_list_view);
        // The number of rows laid out before scrolling is also the position of the first account
        // that started off screen.
        int rows = list.getChildCount();
        list.scrollListBy(list.getHeight());
        AppDriver.idle(100);
        // the first account scrolled into view, on a row the list made for another one
        String shown = (String) list.getItemAtPosition(rows);
        // The row now shows that account, so that account must be removed and not the one the row
        // was first made for.
        row(login, shown).findViewById(R.id.ll_swipe).performClick();
        assertEquals(11, App.getUserLoginHistory(login).getUserHistory().size());
        assertFalse(App.getUserLoginHistory(login).getUserHistory().containsKey(shown));
    }
}
