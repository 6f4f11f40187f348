/*
 * Logs a user in with username and password. login validates both, applies the server URLs for the
 * spinner's selected index through App.updateServerUrls and posts "users/login". successResponse
 * saves the user and a login-history entry keyed by username, tells both home-screen widgets to
 * refresh, opens MainContainerActivity with any "imei" extra passed on, and finishes this
 * activity. A KeyboardWatcher created in initViews reports scrolling to onScrolled while the
 * fragment is resumed, which shifts the root layout up.
 */
package com.dalvanix.gps.fragments;

import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dalvanix.beans.User;
import com.dalvanix.beans.UserLoginHistory;
import com.dalvanix.beans.UserLoginHistoryItem;
import com.dalvanix.gps.App;
import com.dalvanix.gps.DashboardWidget.DashboardWidgetProvider;
import com.dalvanix.gps.FavoriteWidget.FavoriteWidgetProvider;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.request.LoginRequest;
import com.dalvanix.services.response.UserResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.keyboard.KeyboardWatcher;
import com.dalvanix.utils.keyboard.ScrollListener;
import adapters.SpinnerTextAdapter;

import java.util.HashMap;

public class LoginFragment extends BaseFragment implements ScrollListener {

    private EditText mobileInput;
    private EditText passwordInput;
    private KeyboardWatcher keyboardWatcher;
    private RelativeLayout rootLayout;
    /**
     * Its selected position picks the server URLs before login and is stored in the history entry
     * after success.
     */
    private Spinner urlSpinner;

    public LoginFragment() {
        super(R.layout.frg_login, R.string.login_button_title, R.drawable.lancher, -1, -1);
    }

    public void login(View v) {
        DialogUtils.hideKeyboard(getActivity(), mobileInput);
        DialogUtils.hideKeyboard(getActivity(), passwordInput);
        // The username is checked and sent trimmed; the password is sent exactly as typed.
        if (AppUtils.isEmptyEditText(mobileInput, true)) {
            DialogUtils.showMissingToast(getActivity(), R.string.login_username);
        } else if (AppUtils.isEmptyEditText(passwordInput, false)) {
            DialogUtils.showMissingToast(getActivity(), R.string.login_password);
        } else {
            // Done before the request is built, using the spinner's selected index.
            App.updateServerUrls(getContext(), null, urlSpinner.getSelectedItemPosition());
            LoginRequest request = new LoginRequest();
            request.setUsername(mobileInput.getText().toString().trim());
            request.setPassword(passwordInput.getText().toString());
            request.setDevice(App.loadUserDevice(getActivity()));
            sendRequest("users/login", UserResponse.class, this, request);
        }
    }

    @Override
    public void onScrolled(int top, int oldTop) {
        // Moves the layout up by the scroll amount; e.g. top 120 sets the layout's top to -120,
        // while zero or a negative value puts it back at 0.
        if (top > 0) {
            rootLayout.setTop(-top);
        } else {
            rootLayout.setTop(0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                login(v);
                break;
            case R.id.btn_forget_password:
                openForgetPassword(v);
                break;
            case R.id.iv_back:
                getContainer().handleBackNavigation();
                break;
            // Taps on the spinner or the empty background just hide the keyboard.
            case R.id.login_spinner_urls:
            case R.id.rl_parent:
                AppUtils.hideKeyboard(getActivity());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watcher is null if initViews never ran, so it is checked before closing.
        if (keyboardWatcher != null) {
            keyboardWatcher.close();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scroll callbacks while paused; onResume sets this fragment as the listener again.
        keyboardWatcher.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (keyboardWatcher != null) {
            keyboardWatcher.setListener(this);
        }
    }

    @Override
    public void successResponse(Object object, String url, Class<?> requestClass) {
        super.successResponse(object, url, requestClass);
        if (!isAccessDenied()) {
            try {
                if (object instanceof UserResponse) {
                    UserResponse response = (UserResponse) object;
                    // Any UserResponse is taken as a login reply; only the "success" message logs
                    // in, and every other message shows the login failure text.
                    if (response.getMessage().equals("success")) {
                        User user = response.getData();
                        user.setSmsVerified(true);
                        // now save user history so next time can be selected
                        UserLoginHistory loginHistory = App.getUserLoginHistory(getActivity());
                        HashMap<String, UserLoginHistoryItem> userHistory = loginHistory.getUserHistory();
                        // Replaces any earlier entry for the same username, keeping the selected
                        // spinner index with it.
                        userHistory.put(user.getUsername(),
                                UserLoginHistoryItem.fromUser(user, urlSpinner.getSelectedItemPosition()));
                        loginHistory.setUserHistory(userHistory);
                        App.saveUserLoginHistory(getActivity(), loginHistory);
                        App.saveUser(getActivity(), user);
                        // now update widget
                        getActivity().sendBroadcast(new Intent(FavoriteWidgetProvider.refreshAction)
                                .setClass(getActivity(), FavoriteWidgetProvider.class));
                        // The dashboard widget refresh carries FromAlarm set to true, unlike the
                        // favourite widget refresh.
                        getActivity().sendBroadcast(new Intent(DashboardWidgetProvider.refreshAction)
                                .putExtra("FromAlarm", true)
                                .setClass(getActivity(), DashboardWidgetProvider.class));
                        // now open container activity
                        Intent intent = new Intent(getActivity(), MainContainerActivity.class);
                        // new let's check if we have imei or no
                        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null
                                && getActivity().getIntent().getExtras().containsKey("imei")) {
                            // The "imei" extra, when the launching intent has one, is forwarded to
                            // the main screen.
                            intent.putExtra("imei", getActivity().getIntent().getExtras().getString("imei"));
                        }
                        startActivity(intent);
                        // Finishing removes the login activity from the back stack, so Back from
                        // the main screen does not return here.
                        getActivity().finish();
                    } else {
                        DialogUtils.showMessage(getActivity(), getString(R.string.login_fail));
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void initViews() {
        // hide logo and urls layout
        findView(R.id.logoImg).setVisibility(View.GONE);
        findView(R.id.login_layout_urls).setVisibility(View.GONE);
        ((RelativeLayout) findView(R.id.inputs_container)).setVerticalGravity(Gravity.BOTTOM);
        final ImageView backButton = (ImageView) findView(R.id.iv_back);
        final UserLoginHistory userHistory = App.getUserLoginHistory(getActivity());
        // The back button is hidden when the intent asked for the login screen with
        // "NavigateLogin" or when no user has logged in before; the extra is then removed, so it
        // takes effect only once.
        if ((getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().containsKey("NavigateLogin"))
                || userHistory.getUserHistory() == null || userHistory.getUserHistory().size() <= 0) {
            backButton.setVisibility(View.GONE);
            getActivity().getIntent().removeExtra("NavigateLogin");
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }
        bindClickListener(R.id.btn_submit);
        bindClickListener(R.id.btn_forget_password);
        mobileInput = (EditText) findView(R.id.et_mobile);
        passwordInput = (EditText) findView(R.id.et_password);
        rootLayout = (RelativeLayout) findView(R.id.rl_parent);
        // attach keyboard visibility adapter
        keyboardWatcher = new KeyboardWatcher(getActivity());
        // The watcher is started by posting to the root layout, so it runs only after the layout
        // is attached and measured.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                keyboardWatcher.start();
            }
        });
        rootLayout.setOnClickListener(this);

        String[] urls = getActivity().getResources().getStringArray(R.array.login_server_urls);
        urlSpinner = (Spinner) findView(R.id.login_spinner_urls);
        SpinnerTextAdapter urlAdapter = new SpinnerTextAdapter(getActivity(), urls, R.layout.spinner_text_transparent_bg, R.layout.spinner_text_white_bg);
        urlSpinner.setAdapter(urlAdapter);
        // Touching the spinner hides the keyboard for both boxes; returning false lets the spinner
        // still open.
        urlSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DialogUtils.hideKeyboard(LoginFragment.this.getActivity(), mobileInput);
                DialogUtils.hideKeyboard(LoginFragment.this.getActivity(), passwordInput);
                return false;
            }
        });
    }

    public void openForgetPassword(View v) {
        getContainer().replaceFragment(new ForgetPasswordRequestFragment());
    }
}
