/*
 * Hosts a sliding side menu, a custom action-bar header and a fragment container shared by the
 * app's screens, and keeps a socket link in step with network changes. onCreate builds the request
 * helper and restores the language. It adds the menu fragment and sliding setup only when a user
 * is stored, then calls setTitle, which inflates the header and caches its views. The header
 * setters that touch those views need that call first. Header text and icons are placed on
 * mirrored sides for Arabic. Request callbacks pass straight to responseHandler, and network
 * events arrive only between onResume and onPause.
 */
package com.dalvanix.gps;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvanix.gps.fragments.MenuFragment;
import com.dalvanix.gps.fragments.TrackMapFragment;
import com.dalvanix.services.NetworkChangeReceiver;
import com.dalvanix.services.RequestListener;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOClient;
import com.dalvanix.socketio.IOLoginData;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity
        implements NetworkChangeReceiver.NetworkChangeListener, RequestListener {
    /**
     * Header views stay null until the first setTitle call fills them from the inflated action-bar
     * layout, and each later setTitle call repoints them.
     */
    private TextView titleView;
    private TextView leftTitleView;
    private TextView rightTitleView;
    private ImageView rightImageView;
    private ImageView leftImageView;
    private int titleRes;
    /**
     * -1 marks textRes and backgroundRes as unset, so refreshHeaderViews leaves that slot empty.
     */
    private int textRes = -1;
    private int backgroundRes = -1;
    /**
     * iconRes starts at 0, not -1, so refreshHeaderViews applies it unless a caller sets -1, and a
     * 0 clears that image's background.
     */
    protected int iconRes;
    /**
     * Set to true only in handleBackNavigation and never cleared in this class.
     */
    protected boolean pendingExit = false;
    /**
     * Stays null when onCreate finds no stored user.
     */
    protected MenuFragment menuFragment;
    protected ActivityRequestHelper responseHandler;
    /**
     * Null until connectSocket runs; onDestroy and updateNetworkStatus act on it only when it is
     * set.
     */
    public IOClient socketClient;

    public BaseActivity() {
    }

    public BaseActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * Runs only from onCreate, and only when a user is stored. The secondary menu uses the same
     * act_base layout that onCreate sets as the behind view.
     */
    private void configureSlidingMenu() {
        // Configure the SlidingMenu
        setSlidingActionBarEnabled(true);
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeEnabled(true);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setSecondaryMenu(R.layout.act_base);
        sm.setSlidingEnabled(true);
        sm.setSelectorEnabled(true);
        sm.setSelectorDrawable(R.drawable.ic_drawer);
        // The mode is chosen per language, RIGHT for Arabic and LEFT otherwise, in step with the mirrored
        // header.
        if (LanguageUtils.isArabic(this)) {
            getSlidingMenu().setMode(SlidingMenu.RIGHT);
        } else {
            getSlidingMenu().setMode(SlidingMenu.LEFT);
        }
    }

    /**
     * Resolves the id and goes through setTitle(CharSequence), so the whole header is rebuilt on
     * every call.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Adds the fragment on top of what frame_container shows and names the back-stack entry after
     * its class, the name handleBackNavigation matches on. executePendingTransactions runs the
     * commit at once, so the fragment is attached when this returns.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame_container, fragment);
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Works like addFragment, but replace first removes the fragments already in frame_container.
     * The back-stack entry records that, so popping it brings them back.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, fragment);
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Failures and successes both go straight to responseHandler, which onCreate creates, so
     * neither callback may run before onCreate.
     */
    @Override
    public void failResponse(String requestName, Class responseType, RequestListener requestListener, Object request) {
        responseHandler.handleFailure(requestName, responseType, requestListener, request);
    }

    /**
     * Never calls super, so the default back action never runs; handleBackNavigation alone chooses
     * between popping and the exit dialog.
     */
    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Yes finishes the activity and then clears session data, while No has no listener and only
     * dismisses the dialog. Styling is applied to the dialog returned by show(), so it is already
     * on screen.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        builder.setTitle(R.string.logout_dialog_title);
        // Setting Dialog Message
        builder.setMessage(R.string.exit_dialog_msg);
        // Setting Positive "YES" Button
        builder.setPositiveButton(getString(R.string.general_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                App.clearSessionData(BaseActivity.this);
            }
        });
        // Setting Negative "NO" Button
        builder.setNegativeButton(getString(R.string.general_no), null);
        // Showing Alert Dialog
        AlertDialog alertDialog = builder.show();
        AppUtils.styleDialogTitle(this, alertDialog, true);
        TypefaceUtils.applyTypefaceToDialog(this, alertDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else here, so request callbacks always find a handler once
        // onCreate has run.
        responseHandler = new ActivityRequestHelper(this);
        setBehindContentView(R.layout.act_base);
        // Without a stored user, no menu fragment is added and configureSlidingMenu is skipped.
        if (App.getUser(this) != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            menuFragment = new MenuFragment();
            ft.replace(R.id.menu_frame, menuFragment);
            // commit() is asynchronous, so the menu fragment is attached later on the main thread,
            // not before this method returns.
            ft.commit();
            configureSlidingMenu();
        }
        LanguageUtils.restoreLanguage(this);
        // Builds the header; refreshHeaderViews, setIconBackground, setLeftText and setTitleText
        // all need this to have run.
        setTitle(titleRes);
    }

    /**
     * Needs a stored user, since getManagerId is called on App.getUser without a null check. A
     * managerId of 0 logs in as the user with an empty imeis array. Otherwise it logs in as the
     * manager with every tracker-map key. Example: managerId 7 and keys "a" and "b" give userId 7
     * and imeis {"a", "b"}, in the map's key iteration order.
     */
    public void connectSocket() {
        IOLoginData loginData = new IOLoginData();
        if (App.getUser(this).getManagerId() == 0) {
            loginData.setUserId(App.getUser(this).getId());
            loginData.setImeis(new String[]{});
        } else {
            loginData.setUserId(App.getUser(this).getManagerId());
            // Sized from the map before the loop fills it, one slot per key, with i counting the
            // slots filled so far.
            String[] imeis = new String[App.getTrackerMap().size()];
            int i = 0;
            for (String key : App.getTrackerMap().keySet()) {
                Logger.logDebug("KEY : " + key);
                imeis[i++] = key;
            }
            loginData.setImeis(imeis);
        }
        socketClient = IOClient.getInstance();
        socketClient.connect(loginData);
    }

    /**
     * popBackStack only schedules the pop, so getBackStackEntryCount still counts the entry being
     * removed, and the bound count - 1 leaves that top entry out. Example: with the stack
     * [TrackMapFragment, X], X is popped and the map is found at index 0, so pendingExit stays
     * false. With [X] alone, the loop does not run and, with no fragment tagged "map", pendingExit
     * is set.
     */
    public void handleBackNavigation() {
        FragmentManager fm = getSupportFragmentManager();
        // An empty back stack means nothing is left to pop, so back asks whether to exit instead
        // of finishing at once.
        if (fm.getBackStackEntryCount() < 1) {
            showExitDialog();
        } else {
            try {
                fm.popBackStack();
                // Mark a pending exit once no TrackMapFragment entry is left below the popped one
                // (the pop runs later) and the first screen is no map
                boolean containsMapFragment = fm.findFragmentByTag("map") != null;
                for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
                    // Each entry is named after the fragment it shows, matched on the exact class
                    // name, so a subclass of TrackMapFragment does not count.
                    if (TrackMapFragment.class.getName().equals(fm.getBackStackEntryAt(i).getName())) {
                        containsMapFragment = true;
                        break;
                    }
                }
                if (!containsMapFragment) {
                    pendingExit = true;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * For Arabic, textRes goes to the left title, backgroundRes to the left image and iconRes to
     * the right image; otherwise each goes to the opposite side. Both titles are cleared first, so
     * text set by setLeftText does not survive a refresh.
     */
    public void refreshHeaderViews() {
        titleView.setText(titleRes);
        if (LanguageUtils.isArabic(this)) {
            rightTitleView.setText("");
            leftTitleView.setText("");
            leftImageView.setBackgroundResource(0);
            if (textRes != -1) {
                leftTitleView.setText(textRes);
            }
            if (backgroundRes != -1) {
                leftImageView.setBackgroundResource(backgroundRes);
            }
            if (iconRes != -1) {
                rightImageView.setBackgroundResource(iconRes);
            }
        } else {
            rightTitleView.setText("");
            leftTitleView.setText("");
            rightImageView.setBackgroundResource(0);
            if (textRes != -1) {
                rightTitleView.setText(textRes);
            }
            if (backgroundRes != -1) {
                rightImageView.setBackgroundResource(backgroundRes);
            }
            if (iconRes != -1) {
                leftImageView.setBackgroundResource(iconRes);
            }
        }
    }

    /**
     * Only stored; the header shows it at the next refreshHeaderViews.
     */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Shows the image at once on the side refreshHeaderViews uses for iconRes, and stores it in
     * iconRes, so a later refresh puts it back on the same view.
     */
    public void setIconBackground(int backgroundRes) {
        this.iconRes = backgroundRes;
        if (LanguageUtils.isArabic(this)) {
            rightImageView.setBackgroundResource(backgroundRes);
        } else {
            leftImageView.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Only stored; refreshHeaderViews writes it to the title view.
     */
    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * Changes the shown title without storing it, so the next refreshHeaderViews puts titleRes
     * back.
     */
    public void setTitleText(int titleRes) {
        titleView.setText(titleRes);
    }

    /**
     * Only stored; shown on the image opposite the icon at the next refreshHeaderViews.
     */
    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only a client that connectSocket set up; an activity that never connected
        // skips this.
        if (socketClient != null) socketClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the add in onResume, so updateNetworkStatus arrives only while this activity
        // is resumed.
        NetworkChangeReceiver.removeNetworkChangeListener(this);
        // Tracker visibility is saved on every pause, not only when the activity is finishing.
        App.saveTrackerVisibility(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkChangeReceiver.addNetworkChangeListener(this);
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }

    /**
     * Writes to the same side that refreshHeaderViews uses for textRes, but without storing it, so
     * a refresh clears it unless setTextRes was called as well.
     */
    public void setLeftText(int textResource) {
        if (LanguageUtils.isArabic(BaseActivity.this)) {
            leftTitleView.setText(textResource);
        } else {
            rightTitleView.setText(textResource);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one; the keyboard hide and the menu toggle run 10 ms later on that thread.
     */
    public void toggleMenuDelayed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AppUtils.hideKeyboard(BaseActivity.this);
                getSlidingMenu().toggle();
            }
        }, 10);
    }

    /**
     * Each call inflates a fresh header, replaces the action bar's custom view and repoints the
     * header fields at the new views.
     */
    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.header_bg)));
        View customView = getLayoutInflater().inflate(R.layout.actionbar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tapping anywhere on the header hides the keyboard.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(BaseActivity.this);
            }
        });
        titleView = (TextView) customView.findViewById(R.id.title);
        TypefaceUtils.applyTypefaceToTextView(this, titleView);
        leftTitleView = (TextView) customView.findViewById(R.id.left_title);
        TypefaceUtils.applyTypefaceToTextView(this, leftTitleView);
        rightTitleView = (TextView) customView.findViewById(R.id.right_title);
        TypefaceUtils.applyTypefaceToTextView(this, rightTitleView);
        rightImageView = (ImageView) customView.findViewById(R.id.right_img);
        leftImageView = (ImageView) customView.findViewById(R.id.left_img);
        // refreshHeaderViews runs before the title is set, so the title passed in replaces the
        // titleRes text it writes.
        refreshHeaderViews();
        titleView.setText(title);
        actionBar.setCustomView(customView, layoutParams);
    }

    @Override
    public void successResponse(Object responseObject, String requestName, Class responseType) {
        responseHandler.handleResponse(responseObject, requestName, responseType);
    }

    /**
     * Reconnects only when connectSocket ran before. The new connectSocket call rebuilds the login
     * data, so tracker-map changes since the last connect are picked up. A lost connection is only
     * logged.
     */
    @Override
    public void updateNetworkStatus(boolean connected, int type) {
        Logger.logDebug("Connected: " + connected);
        if (connected) {
            if (socketClient != null) {
                socketClient.disconnect();
                connectSocket();
            }
        }
    }
}
