/*
 * Shows and saves the settings screen: map, marker, dashboard timer, nearby-location, language and
 * fingerprint lock options. initViews binds the controls, then populate fills them from three
 * SavePrefs stores (Settings, Language, TouchId) and from the user's map options, and setupTouchId
 * wires the fingerprint switch to what the device supports. The save title buttons call
 * saveSettings, which copies control state back into the same objects, stores them locally, posts
 * them to users/updateSettings and refreshes the dashboard widget. successResponse then stores the
 * returned user and applies a changed language.
 */
package com.dalvanix.gps.fragments;

import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.dalvanix.beans.Language;
import com.dalvanix.beans.Settings;
import com.dalvanix.beans.TouchId;
import com.dalvanix.beans.User;
import com.dalvanix.gps.App;
import com.dalvanix.gps.DashboardWidget.DashboardWidgetProvider;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.services.request.UpdateSettingRequest;
import com.dalvanix.services.response.UserResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TouchIdAuthenticator;
import adapters.TextSpinnerAdapter;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingsFragment extends BaseFragment {

    private Spinner iconSpinner;
    private EditText timeInput;
    private EditText nearbyKmInput;
    private Spinner langSpinner, mapStyleSpinner, touchIdSpinner, markerSpeedSpinner, minStopSpinner;

    private SwitchButton rememberPositionCheck, markersCheck, clusteringCheck, touchIdCheck, nearbyLocationCheck, unitNamesCheck, unitGroupsCheck;

    private Settings settings;
    private TouchId touchId;

    private LinearLayout notificationLayout;

    /**
     * mapIcons and langValues hold the stored values that match, index for index, the label arrays
     * given to the icon and language spinners, so a spinner position picks the value at the same
     * index; each value array must keep the order and length of its label array.
     */
    private String[] mapIcons;
    private String[] langValues;
    private String[] touchIdValues;
    /**
     * These arrays are both the spinner labels and the source of the saved data, but only the
     * selected position is stored, not the text.
     */
    private String[] mapStyles;
    private String[] mapSpeeds;
    private String[] minStopDurations;
    private Language language;
    /**
     * Language in effect when the screen was filled; successResponse compares the newly saved
     * language against it to decide whether to switch.
     */
    private String currentLang;
    private SavePrefs<Settings> settingsPrefs;
    private SavePrefs<Language> languagePrefs;
    private SavePrefs<TouchId> touchIdPrefs;

    public SettingsFragment() {
        super(R.layout.frg_settings, R.string.settings_title, R.drawable.ic_drawer, R.string.settings_save, -1);
    }

    private void populate() {

        mapIcons = getResources().getStringArray(R.array.map_icons_values);
        langValues = getResources().getStringArray(R.array.langs_values);
        touchIdValues = getResources().getStringArray(R.array.touch_id_values);
        mapStyles = getResources().getStringArray(R.array.map_styles);
        mapSpeeds = getResources().getStringArray(R.array.map_speed);
        minStopDurations = getResources().getStringArray(R.array.min_stop_duration);

        settingsPrefs = new SavePrefs<>(getActivity(), Settings.class);
        languagePrefs = new SavePrefs<>(getActivity(), Language.class);
        touchIdPrefs = new SavePrefs<>(getActivity(), TouchId.class);

        // A missing stored object falls back to a fresh default, so the controls below always have
        // something to read.
        settings = settingsPrefs.load();
        if (settings == null) {
            settings = new Settings();
        }

        language = languagePrefs.load();

        if (language != null) {
            currentLang = language.getLang();
        } else {
            // With no saved language the first entry of langs_values is treated as current, so the
            // language spinner starts on position 0.
            currentLang = langValues[0];
        }

        touchId = touchIdPrefs.load();
        if (touchId == null) {
            touchId = new TouchId();
        }

        timeInput.setText(settings.getDashboardRequestTimer() + "");

        touchIdCheck.setChecked(touchId.isEnable());
        clusteringCheck.setChecked(settings.isMapClustering());
        markersCheck.setChecked(settings.isUpdateMarkers());
        unitNamesCheck.setChecked(settings.isUnitNames());
        unitGroupsCheck.setChecked(settings.isUnitGroups());


        langSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.langs)));
        iconSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.map_icons)));
        markerSpeedSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), mapSpeeds));
        mapStyleSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), mapStyles));
        minStopSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), minStopDurations));
        touchIdSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), touchIdValues));


        // Remember-position and map icon come from the logged-in user's map options, not from the
        // local Settings, so they reflect what the server last returned.
        User user = getUser();

        rememberPositionCheck.setChecked(user.getMap().isRememberMapPosition());
        // The icon spinner is selected by looking up the user's stored icon value in mapIcons, and
        // the same lookup maps currentLang into langValues.
        iconSpinner.setSelection(AppUtils.indexOfString(mapIcons, user.getMap().getIcon()));

        langSpinner.setSelection(AppUtils.indexOfString(langValues, currentLang));

        // These four selections are stored spinner positions, so reordering or shortening the
        // matching resource arrays changes what an already saved position means.
        mapStyleSpinner.setSelection(settings.getMapStyle());
        markerSpeedSpinner.setSelection(settings.getMarkerSpeed());
        touchIdSpinner.setSelection(touchId.getTouchIdValue());
        minStopSpinner.setSelection(settings.getMinStopDurationPosition());


        nearbyLocationCheck.setChecked(settings.isNearByLocation());
        nearbyKmInput.setText("" + settings.getNearByKm());


    }

    private void setupTouchId() {
        CardView touchIdCard = (CardView) findView(R.id.cv_touch_id);
        // Below API 23 the fingerprint card is always hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final TouchIdAuthenticator authenticator = new TouchIdAuthenticator(getActivity());
            int touchIdAvailable = authenticator.checkFingerprintAvailability();
            // 0: option hidden, 2: touch id is not set up on the device
            if (touchIdAvailable == 0) {
                touchIdCard.setVisibility(View.GONE);
            } else if (touchIdAvailable == 2) {
                // The switch cannot stay on: turning it on shows a toast and flips it back, and
                // that flip calls this listener again with false, which does nothing.
                touchIdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            Toast.makeText(getActivity(), getString(R.string.touch_id_is_not_set_device), Toast.LENGTH_LONG).show();
                            touchIdCheck.setChecked(false);
                        }
                    }
                });
                touchIdCheck.setChecked(false);
                touchIdSpinner.setEnabled(false);

            } else {
                // The listeners are attached after populate has restored the saved switch state,
                // so showing that state never starts an authentication.
                touchIdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            touchIdSpinner.setEnabled(true);
                        } else {
                            touchIdSpinner.setEnabled(false);

                            // turning touch id off requires authentication; re-enable it when that fails
                            authenticator.setCallback(new TouchIdAuthenticator.AuthCallback() {
                                @Override
                                public void onResult(boolean isSucceeded) {
                                    if (!isSucceeded) {
                                        touchIdSpinner.setEnabled(true);
                                        // Setting the switch back on re-enters the listener with
                                        // true, which only enables the spinner and starts no new
                                        // authentication.
                                        touchIdCheck.setChecked(true);
                                    }
                                }
                            });

                            authenticator.startTouchIdAuth();
                        }

                    }
                });
            }

        } else {
            touchIdCard.setVisibility(View.GONE);
        }
    }

    public void saveSettings(View v) {
        // The keyboard is closed first because the nearby-km field may still hold focus when a
        // title button is pressed.
        DialogUtils.hideKeyboard(getActivity(), nearbyKmInput);
        final UpdateSettingRequest updateSettingRequest = new UpdateSettingRequest(getActivity());
        updateSettingRequest.setRememberMapPosition(Boolean.toString(rememberPositionCheck.isChecked()));

        updateSettingRequest.setMapIcon(mapIcons[iconSpinner.getSelectedItemPosition()]);
        // The notification flag is sent from the stored settings; no control on this screen
        // changes it, and the notification row opens NotificationSettingsFragment instead.
        updateSettingRequest.setNotification(settings.isShowNotifications());

        updateSettingRequest.setDevice(App.loadUserDevice(getActivity()));

        // The chosen language is stored in two places here, but it is only applied to the UI in
        // successResponse.
        language.setLang(langValues[langSpinner.getSelectedItemPosition()]);
        App.saveLanguage(getActivity(), langValues[langSpinner.getSelectedItemPosition()]);

        Logger.logDebug("LANG: " + language.getLang());
        // Without remember-position the last map position is cleared, and the map fragment is
        // flagged to reload so style, clustering and marker changes take effect when it is shown
        // again.
        if (!rememberPositionCheck.isChecked()) {
            settings.setLastMapPosition(null);
        }
        ((MainContainerActivity) getActivity()).getMapFragment().setMapReloadPending(true);

        settings.setSettingUpdated(true);
        settings.setMapClustering(clusteringCheck.isChecked());
        settings.setUpdateMarkers(markersCheck.isChecked());
        settings.setUnitGroups(unitGroupsCheck.isChecked());
        touchId.setEnable(touchIdCheck.isChecked());


        // Text that is not a whole number, such as an empty field or "2.5", falls back to 5 km,
        // unlike the dashboard timer below, which keeps its previous value.
        int nearKmSetting = 5;
        try {
            nearKmSetting = Integer.parseInt(nearbyKmInput.getText().toString());
        } catch (Exception e) {
            Logger.logException(e);
        }

        // An emptied field keeps the saved timer.
        try {
            settings.setDashboardRequestTimer(Integer.parseInt(timeInput.getText().toString()));
        } catch (NumberFormatException e) {
            Logger.logException(e);
        }
        settings.setNearByKm(nearKmSetting);
        settings.setNearByLocation(nearbyLocationCheck.isChecked());
        settings.setUnitNames(unitNamesCheck.isChecked());

        // These are saved as spinner positions, matching how populate restores them with
        // setSelection.
        settings.setMinStopDurationPosition(minStopSpinner.getSelectedItemPosition());
        touchId.setTouchIdValue(touchIdSpinner.getSelectedItemPosition());
        settings.setMapStyle(mapStyleSpinner.getSelectedItemPosition());
        settings.setMarkerSpeed(markerSpeedSpinner.getSelectedItemPosition());


        // Preferences are written and App.setSettings is updated before the request is sent, so
        // the local changes persist even if the server reply reports failure.
        settingsPrefs.save(settings);
        languagePrefs.save(language);
        touchIdPrefs.save(touchId);
        App.setSettings(settings);

        sendRequest("users/updateSettings", UserResponse.class, this, updateSettingRequest);
        // The broadcast is made explicit with setClass so only DashboardWidgetProvider receives
        // the refresh action.
        getActivity().sendBroadcast(new Intent(DashboardWidgetProvider.refreshAction)
                .putExtra("FromAlarm", true).setClass(getActivity(), DashboardWidgetProvider.class));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_plus:
                // Plus has no upper bound, while minus below keeps the timer at least 1.
                int new_value = AppUtils.parseIntOrZero(timeInput.getText().toString());
                new_value++;
                timeInput.setText(new_value + "");
                break;
            case R.id.btn_min:
                int new_value2 = AppUtils.parseIntOrZero(timeInput.getText().toString());
                new_value2--;
                // For example "3" becomes 2, while "1" becomes 0 and is clamped back to 1.
                if (new_value2 < 1) {
                    new_value2 = 1;
                }
                timeInput.setText(new_value2 + "");
                break;
            case R.id.right_title:
                saveSettings(view);
                break;
            // Both title buttons save the settings.
            case R.id.left_title:
                saveSettings(view);
                break;
            case R.id.ll_notification:
                getContainer().replaceFragment(new NotificationSettingsFragment());
                break;
        }
    }


    @Override
    public void successResponse(Object responseObject, String url, Class<?> classOfT) {
        super.successResponse(responseObject, url, classOfT);
        if (!isAccessDenied()) {
            try {
                if (responseObject instanceof UserResponse) {
                    UserResponse userResponse = (UserResponse) responseObject;
                    if (url.equals("users/updateSettings")) {
                        // A null message throws here, and the catch below logs it instead of
                        // showing any message.
                        if (userResponse.getMessage().equals("success")) {
                            DialogUtils.showToast(getActivity(), getString(R.string.settings_update_success));
                            App.saveUser(getActivity(), userResponse.getData());

                            // The app language is switched only when the saved choice differs from
                            // the one loaded in populate, e.g. moving from position 0 to position
                            // 1 of langs_values.
                            if (!language.getLang().equals(currentLang)) {
                                LanguageUtils.setLanguage(getActivity(), language.getLang(), true);
                            }

                        } else {
                            DialogUtils.showMessage(getActivity(), getString(R.string.settings_update_fail));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void initViews() {
        // Hiding the connection and loading overlays and showing the fragment container makes this
        // screen visible even if those overlays were left on.
        getContainer().getSlidingMenu().setSlidingEnabled(true);

        presenter.getBaseActivity().findViewById(R.id.ll_connection).setVisibility(View.GONE);
        presenter.getBaseActivity().findViewById(R.id.ll_loading).setVisibility(View.GONE);
        presenter.getBaseActivity().findViewById(R.id.frame_container).setVisibility(View.VISIBLE);


        unitNamesCheck = (SwitchButton) findView(R.id.cb_unit_names);
        unitGroupsCheck = (SwitchButton) findView(R.id.cb_unit_groups);
        rememberPositionCheck = (SwitchButton) findView(R.id.cb_remember_last_map_position);
        clusteringCheck = (SwitchButton) findView(R.id.cb_map_clustering);
        markersCheck = (SwitchButton) findView(R.id.cb_update_markers);
        touchIdCheck = (SwitchButton) findView(R.id.cb_touch_id);
        nearbyLocationCheck = (SwitchButton) findView(R.id.cb_nearby_locations);

        nearbyKmInput = (EditText) findView(R.id.et_nearby_km);
        // Focus is granted only on touch; returning false lets the EditText still handle the touch
        // and open the keyboard.
        nearbyKmInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        iconSpinner = (Spinner) findView(R.id.sp_show_icon_on_map);
        langSpinner = (Spinner) findView(R.id.sp_lang);
        touchIdSpinner = (Spinner) findView(R.id.sp_touch_id);
        mapStyleSpinner = (Spinner) findView(R.id.sp_map_style);
        markerSpeedSpinner = (Spinner) findView(R.id.sp_marker_speed);
        minStopSpinner = (Spinner) findView(R.id.sp_min_stop_duration);
        notificationLayout = (LinearLayout) findView(R.id.ll_notification);

        notificationLayout.setOnClickListener(this);
        findView(R.id.btn_plus).setOnClickListener(this);
        findView(R.id.btn_min).setOnClickListener(this);

        timeInput = (EditText) findView(R.id.et_time);

        // populate must run after every findView above because it writes into those controls, and
        // setupTouchId must run after populate so its listeners do not react to the restored
        // state.
        populate();
        setupTouchId();
    }

}
