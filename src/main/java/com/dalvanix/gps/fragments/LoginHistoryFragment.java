/*
 * Shows the accounts saved in the login history and logs in again with the API key stored for the
 * tapped one. initViews loads the saved history map, fixes its keys into a list, and both are
 * handed to the adapter, so a row position picks a key. A tap records the position. On API 23+ it
 * goes through the authenticator callback, and on older versions it goes straight to
 * loginWithSavedKey, which sends the request. successResponse saves the returned user, refreshes
 * both widgets and opens the main screen.
 */
package com.dalvanix.gps.fragments;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvanix.beans.User;
import com.dalvanix.beans.UserLoginHistoryItem;
import com.dalvanix.gps.App;
import com.dalvanix.gps.DashboardWidget.DashboardWidgetProvider;
import com.dalvanix.gps.FavoriteWidget.FavoriteWidgetProvider;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.RequestConnection;
import com.dalvanix.services.request.LoginByApiKeyRequest;
import com.dalvanix.services.response.UserResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TouchIdAuthenticator;
import adapters.LoginHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private LoginHistoryAdapter adapter;
    private HashMap<String, UserLoginHistoryItem> historyItems;
    /**
     * Gives the map's keys a fixed order so a list position can be turned back into a history key;
     * the adapter receives this same list.
     */
    private ArrayList<String> historyKeys;
    private TouchIdAuthenticator touchIdAuthenticator;
    /**
     * Index into historyKeys, set on each tap and read later by loginWithSavedKey.
     */
    private int selectedPosition;

    public LoginHistoryFragment() {
        super(R.layout.frg_login_history, R.string.login_button_title, R.drawable.lancher, -1, -1);
    }

    private void loginWithSavedKey(){
        // The loading state shown here is cleared by updateLayoutState in successResponse.
        presenter.showLoading(UserResponse.class);
        UserLoginHistoryItem loginHistoryItem = historyItems.get(historyKeys.get(selectedPosition));
        // A key with no entry gets a fresh item, so the request is still built with whatever API
        // key that item returns.
        if (loginHistoryItem == null) {
            loginHistoryItem = new UserLoginHistoryItem();
        }
        LoginByApiKeyRequest request = new LoginByApiKeyRequest();
        request.setApiKey(loginHistoryItem.getApiKey());
        // The device is attached only when notifications are enabled in settings.
        if (App.getSettings().isShowNotifications())
            request.setDevice(App.loadUserDevice(getActivity()));
        // The server URLs switch to the chosen account's stored ones before the request is sent,
        // so the login goes to that account's server.
        App.updateServerUrls(getContext(), historyKeys.get(selectedPosition), -1);
        // This fragment is passed as the listener, so the reply arrives in successResponse.
        RequestConnection.makeRequest("users/login", UserResponse.class, this, request);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Casts the host to LoginActivity to switch to the regular login form.
            case R.id.btn_submit:
                ((LoginActivity)getActivity()).replaceFragment(new LoginFragment());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored because authentication finishes later, and loginWithSavedKey reads the position
        // from this field, in the callback or at once.
        selectedPosition=position;
        // On API 23+ the user is authenticated first; the callback performs the login
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            touchIdAuthenticator.startTouchIdAuth();
        }
        else
            loginWithSavedKey();
    }

    @Override
    public void successResponse(Object object, String method, Class<?> tClass) {
        super.successResponse(object, method, tClass);
        // Runs only after the base class has handled the reply and access was not denied.
        if (!isAccessDenied()) {
            try {
                if (object instanceof UserResponse) {
                    UserResponse userResponse = (UserResponse) object;

                    // Any message other than "success" skips the navigation, and the loading state
                    // is still cleared below.
                    if (userResponse.getMessage().equals("success")) {
                        User user = userResponse.getData();
                        // The user is marked SMS-verified before it is saved.
                        user.setSmsVerified(true);
                        App.saveUser(getActivity(), user);

                        // Both widgets are refreshed so they pick up the newly saved user; the
                        // dashboard one is sent with FromAlarm set to true.
                        getActivity().sendBroadcast(new Intent(FavoriteWidgetProvider.refreshAction).setClass(getActivity(), FavoriteWidgetProvider.class));
                        getActivity().sendBroadcast(new Intent(DashboardWidgetProvider.refreshAction).putExtra("FromAlarm", true).setClass(getActivity(), DashboardWidgetProvider.class));
                        Intent intent = new Intent(getActivity(), MainContainerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // An imei extra on the intent that opened this screen is passed on to the
                        // main screen.
                        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("imei")) {
                            intent.putExtra("imei", getActivity().getIntent().getExtras().getString("imei"));
                        }
                        startActivity(intent);
                        // Finishing the host activity removes the login screen from the back
                        // stack.
                        getActivity().finish();
                    }
                }
            } catch (Exception e) {
                // An exception is logged and swallowed, so the loading state below is still
                // cleared.
                Logger.logException(e);
            }
            presenter.updateLayoutState(false, UserResponse.class);
        }
    }

    @Override
    public void initViews() {
        findView(R.id.logoImg).setVisibility(View.INVISIBLE);
        bindClickListener(R.id.btn_submit);
        listView = (ListView) findView(R.id.swipe_list_view);
        listView.setOnItemClickListener(this);
        historyItems = App.getUserLoginHistory(getActivity()).getUserHistory();
        // The list order follows the HashMap's iteration order, not the order the accounts were
        // saved.
        historyKeys = new ArrayList<>(historyItems.keySet());
        adapter = new LoginHistoryAdapter(historyItems, historyKeys, getActivity());
        listView.setAdapter(adapter);
        // The authenticator exists only on API 23+, matching the guard in onItemClick; on older
        // versions touchIdAuthenticator stays null.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            touchIdAuthenticator = new TouchIdAuthenticator(getActivity());
            touchIdAuthenticator.setCallback(new TouchIdAuthenticator.AuthCallback() {
                @Override
                public void onResult(boolean isAuth) {
                    // A failed authentication does nothing: no login is sent and the list stays as
                    // it is.
                    if(isAuth){
                        loginWithSavedKey();
                    }
                }
            });
        }
    }
}
