/*
 * Shows the details of one tracker, found by its IMEI in App's tracker map, as an expandable list
 * grouped into hardware, counters, parameters, sensors, commands, last message, address,
 * satellites and altitude. initViews fetches the sensor and command lists when the tracker has
 * none, builds the list at once from what is cached, and successResponse rebuilds it once both
 * have arrived. Socket pushes reach ioUpdateTracker, which rewrites row values in place or
 * rebuilds the list. Tapping a command row opens a confirmation dialog, and on Android M and later
 * a fingerprint check, before the command is sent. Other buttons toggle live tracking, add or
 * remove a per-user favorite (and refresh the home-screen widget), and share the unit.
 */
package com.dalvanix.gps.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapters.ExpandableInfoAdapter;

import com.dalvanix.beans.FavoriteUser;
import com.dalvanix.beans.Info;
import com.dalvanix.beans.Sensor;
import com.dalvanix.beans.Tracker;
import com.dalvanix.beans.UserCommand;
import com.dalvanix.gps.App;
import com.dalvanix.gps.FavoriteWidget.FavoriteWidgetProvider;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.request.CommandRequest;
import com.dalvanix.services.request.SensorRequest;
import com.dalvanix.services.response.ResponsePacket;
import com.dalvanix.services.response.SensorsResponse;
import com.dalvanix.services.response.UserCommandResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOUpdates;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.IntentUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.PermissionChecks;
import com.dalvanix.utils.ShareUtils;
import com.dalvanix.utils.TouchIdAuthenticator;
import com.dalvanix.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for child taps on its own expandable list and, through IOUpdates, for tracker pushes
 * once buildInfoList has registered it with App.
 */
public class TrackingInfoFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, IOUpdates {

    private LinearLayout favoriteButton;
    private ImageView favoriteIcon;
    /**
     * Whether this IMEI is in the current user's favorites; set by updateFavoriteIcon and flipped
     * by the favorite button before the stored list is changed.
     */
    private boolean favorite = false;
    private String imei;
    /**
     * The Tracker object held in App's tracker map, so sensors and commands set on it here are
     * found already present by a later instance of this fragment.
     */
    private Tracker tracker;
    /**
     * Fields so that ioUpdateTracker and refreshAddress can replace rows in place; buildInfoList
     * creates new lists each time. altitudeInfo, lastMessageInfo and addressInfo hold one row at
     * index 0, and counterInfo holds odometer at 0 and engine hours at 1.
     */
    private ArrayList<Info> altitudeInfo, lastMessageInfo, addressInfo, sensorInfo, parameterInfo, counterInfo;
    private ExpandableInfoAdapter adapter;
    private TrackingFragment trackingFragment;
    /**
     * Both flags become true when the data is already on the tracker or has been fetched; a
     * response rebuilds the list only when the other flag is already true.
     */
    private boolean sensorsLoaded = false;
    private boolean commandsLoaded = false;

    /**
     * Sets none of imei, tracker or trackingFragment; the methods below that use them rely on the
     * two-argument constructor.
     */
    public TrackingInfoFragment() {}

    /**
     * The last resource passed up is the live-tracking-off icon, the same value toggleLiveTracking
     * tests rightRes against to decide which way to switch.
     */
    public TrackingInfoFragment(TrackingFragment trackingFragment, String imei) {
        super(R.layout.frg_tracking_info, R.string.tracking_details_title, R.drawable.back, -1, R.drawable.ic_live_tracking_off);
        this.trackingFragment = trackingFragment;
        this.imei = imei;
        tracker = App.getTrackerMap().get(imei);
        // Tracking on the parent map fragment is switched on as soon as this detail view is
        // created.
        trackingFragment.setTrackingEnabled(true);
    }

    /**
     * Appends this IMEI's tracker to the list stored under the current username, creating the list
     * on the first favorite, then saves the whole FavoriteUser back.
     */
    private void addFavorite() {

        FavoriteUser user = App.getFavoriteUser(getActivity());
        HashMap<String, ArrayList<Tracker>> favorites = user.getUserFavorites();

        ArrayList<Tracker> trackerArrayList = favorites.get(getUser().getUsername());

        if (trackerArrayList == null) {
            trackerArrayList = new ArrayList<>();
            trackerArrayList.add(App.getTrackerMap().get(imei));
        } else {
            trackerArrayList.add(App.getTrackerMap().get(imei));
        }
        favorites.put(getUser().getUsername(), trackerArrayList);
        user.setUserFavorites(favorites);
        App.saveFavoriteUser(getActivity(), user);
        // Setting the class makes the refresh broadcast explicit, so it goes to
        // FavoriteWidgetProvider and the widget can redraw with the new favorites.
        getActivity().sendBroadcast(new Intent(FavoriteWidgetProvider.refreshAction).setClass(getActivity(), FavoriteWidgetProvider.class));

    }

    private void loadUserCommands() {
        // The reply comes back through successResponse under the request id "userCommands/list".
        sendRequest("userCommands/list", UserCommandResponse.class, this, new ApiKeyRequest(getActivity()));
        presenter.updateLayoutState(false, UserCommandResponse.class);
    }

    /**
     * favorite becomes true when any stored tracker for the current username has this IMEI, and
     * false for a null or empty list. A non-empty list with no match leaves it as it was. The icon
     * then follows the flag.
     */
    private void updateFavoriteIcon() {
        ArrayList<Tracker> trackerArrayList = App.getFavoriteUser(getActivity()).getUserFavorites().get(getUser().getUsername());
        if (trackerArrayList == null) {
            favorite = false;
        } else if (trackerArrayList.size() > 0) {
            for (int i = 0; i < trackerArrayList.size(); i++) {
                if (trackerArrayList.get(i).getImei().equals(imei)) {
                    favorite = true;
                }
            }
        } else {
            favorite = false;
        }
        if (favorite) {
            favoriteIcon.setImageResource(R.drawable.ic_favorite);
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_unfavorite);
        }
    }

    /**
     * Removes only the first stored tracker with this IMEI; the break stops the index loop right
     * after the removal. A user with no stored list gets an empty list saved, and the widget is
     * told to refresh as in addFavorite.
     */
    private void removeFavorite() {
        FavoriteUser user = App.getFavoriteUser(getActivity());

        HashMap<String, ArrayList<Tracker>> favorites = user.getUserFavorites();

        ArrayList<Tracker> trackerArrayList = favorites.get(getUser().getUsername());

        if (trackerArrayList != null) {
            for (int i = 0; i < trackerArrayList.size(); i++) {

                if (trackerArrayList.get(i).getImei().equals(imei)) {
                    trackerArrayList.remove(i);
                    break;
                }

            }
        } else {
            trackerArrayList = new ArrayList<>();
        }


        favorites.put(getUser().getUsername(), trackerArrayList);

        user.setUserFavorites(favorites);
        App.saveFavoriteUser(getActivity(), user);
        getActivity().sendBroadcast(new Intent(FavoriteWidgetProvider.refreshAction).setClass(getActivity(), FavoriteWidgetProvider.class));
    }

    private void loadSensors() {
        // Asks for this IMEI's sensors in the app language; the reply is handled in
        // successResponse under "trackerSensors/list".
        SensorRequest sensorRequest = new SensorRequest(getActivity());
        sensorRequest.setLang(App.getLanguage(getActivity()));
        sensorRequest.setImei(imei);
        sendRequest("trackerSensors/list", SensorsResponse.class, this, sensorRequest);
        presenter.updateLayoutState(false, SensorsResponse.class);
    }

    /**
     * cmd is only shown in the dialog message; commandId is what goes to the server. Pressing yes
     * sends a CommandRequest for the tracker's IMEI, and the result is shown by successResponse
     * under "userTrackers/sendCommand".
     */
    public void confirmCommand(final Activity activity, String cmd, final String commandId) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setMessage(String.format(activity.getString(R.string.tracking_info_commands_confirmation), cmd));
        adb.setTitle(R.string.tracking_info_commands_confirmation_title);
        adb.setPositiveButton(AppUtils.getStringRes(activity, R.string.general_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // From Android M on, the command is sent only after TouchIdAuthenticator reports
                // success; older versions send straight from the yes button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final TouchIdAuthenticator touchIdAuthenticator = new TouchIdAuthenticator(getActivity());
                    touchIdAuthenticator.setCallback(new TouchIdAuthenticator.AuthCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                CommandRequest commandRequest = new CommandRequest(activity);
                                commandRequest.setCommand(commandId);
                                commandRequest.setImei(tracker.getImei());
                                sendRequest("userTrackers/sendCommand", ResponsePacket.class, TrackingInfoFragment.this, commandRequest);
                            }
                            // The callback is dropped after the first result, success or not, so
                            // the authenticator no longer refers to this listener.
                            touchIdAuthenticator.setCallback(null);
                        }
                    });
                    touchIdAuthenticator.startTouchIdAuth();
                } else {
                    CommandRequest commandRequest = new CommandRequest(activity);
                    commandRequest.setCommand(commandId);
                    commandRequest.setImei(tracker.getImei());
                    sendRequest("userTrackers/sendCommand", ResponsePacket.class, TrackingInfoFragment.this, commandRequest);

                }

            }
        });


        // A null listener means "no" just closes the dialog without sending anything.
        adb.setNegativeButton(AppUtils.getStringRes(activity, R.string.general_no), null);


        // show() both displays and returns the dialog, and the styling helpers are applied to that
        // returned dialog.
        AlertDialog alert = adb.show();
        AppUtils.styleDialogTitle(activity, alert, true);

        TypefaceUtils.applyTypefaceToDialog(activity, alert);
    }

    /**
     * Builds childData, keyed by each group's localized title, and groupData, the ordered titles,
     * then sets a new adapter on the list. Called from initViews, from successResponse once
     * sensors and commands are both loaded, and from ioUpdateTracker when the parameter count
     * changes. It also adds this fragment to App's update listeners, which onDestroy undoes.
     */
    void buildInfoList() {

        HashMap<String, ArrayList<Info>> childData = new HashMap<>();
        ArrayList<Info> hardWare = new ArrayList<>();

        hardWare.add(new Info(getString(R.string.tracking_info_device_type), tracker.getDeviceType()));
        // The "" + concatenation turns the SIM number and IMEI into text; a null becomes the text
        // "null".
        hardWare.add(new Info(getString(R.string.tracking_info_phone), "" + tracker.getSimNumber()));

        hardWare.add(new Info(getString(R.string.tracking_info_id), "" + tracker.getImei()));

        counterInfo = new ArrayList<>();
        // ioUpdateTracker later overwrites these two rows by index, so odometer must stay at 0 and
        // engine hours at 1.
        counterInfo.add(new Info(getString(R.string.tracking_info_mileage_counter), "" +
                tracker.getTotalOdometer() + " " + getActivity().getString(R.string.general_km)));
        counterInfo.add(new Info(getString(R.string.tracking_info_engine_hours), "" +
                tracker.getTotalEngineHours() + " " + getActivity().getString(R.string.general_hour_abbreviation)));


        // groupData below is gated by the same permission check, so the hardware title is listed
        // only when its rows were put.
        if (PermissionChecks.canViewDeviceInfoList(getActivity()))
            childData.put(getString(R.string.tracking_info_hardware), hardWare);

        childData.put(getString(R.string.tracking_info_counters), counterInfo);


        parameterInfo = new ArrayList<>();

        HashMap<String, String> cachedSensorData = new HashMap<>();
        // For params "sat=7|protocol=p1|ign=1", cachedSensorData gets all three keys,
        // parameterInfo gets sat and ign, satellites becomes "7" and protocol "p1".
        String[] params = tracker.getLastUpdate().getParams().split("\\|");
        String satellites = "", protocol = "";

        // Protocol goes into cachedSensorData but never into parameterInfo; ioUpdateTracker
        // depends on that when it compares counts. An entry without "=", such as the one an empty
        // string gives, is skipped, and a value that itself contains "=" keeps only the part before
        // its second "=".
        for (String param : params) {
            String[] kV = param.split("=");
            if (kV.length < 2) continue;
            cachedSensorData.put(kV[0], kV[1]);
            if (kV[0].equals("protocol")) {
                protocol = kV[1];
            } else {
                if (kV[0].equals("sat"))
                    satellites = kV[1];
                parameterInfo.add(new Info(kV[0], kV[1]));
            }

        }

        // The parameters title is listed further down only when this permission holds and at least
        // one parameter was parsed.
        if (PermissionChecks.canViewParameters(getActivity()))
            childData.put(getString(R.string.tracking_info_parameters), parameterInfo);

        sensorInfo = new ArrayList<>();

        try {

            if (tracker.getSensors() != null) {
                for (int i = 0; i < tracker.getSensors().length; i++) {
                    Logger.logDebug("SensorTracker" + tracker.getSensors()[i].getName());
                    // Each sensor's text comes from the "str" entry that Sensor.getSensorValue
                    // derives from the parsed parameter values. An exception from any sensor ends
                    // the loop and is logged, leaving sensorInfo with only the sensors before it.
                    String value = Sensor.getSensorValue(cachedSensorData, tracker.getSensors()[i]).get("str").toString();
                    sensorInfo.add(new Info(tracker.getSensors()[i].getName(), value));
                    // The sensors group is put only once a first row exists; each later pass
                    // replaces the key with the same list.
                    childData.put(getString(R.string.tracking_info_sensors), sensorInfo);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


        ArrayList<Info> commands = new ArrayList<>();

        // The engine on and off rows are always listed with empty values; onChildClick recognises
        // them by their title text.
        commands.add(new Info(getString(R.string.tracking_info_commands_engine_on), ""));
        commands.add(new Info(getString(R.string.tracking_info_commands_engine_off), ""));
        UserCommand[] commandList = tracker.getCommands();

        if (commandList != null) {
            for (int i = 0; i < commandList.length; i++) {
                // Only commands whose protocol equals the tracker's current protocol are listed
                // and flagged sameProtocol, the flag onChildClick requires. With protocol "p1" and
                // commands for "p1" and "p2", only the first appears. With no protocol parameter,
                // protocol stays "".
                if (commandList[i].getProtocol().equals(protocol)) {
                    commandList[i].setSameProtocol(true);
                    commands.add(new Info(commandList[i].getName(), ""));
                }
            }
        }

        childData.put(getString(R.string.tracking_info_commands), commands);

        lastMessageInfo = new ArrayList<>();
        lastMessageInfo.add(new Info(getString(R.string.tracking_info_last_msg), tracker.getLastUpdate().getOnServer()));

        addressInfo = new ArrayList<>();
        addressInfo.add(new Info(getString(R.string.tracking_info_address), tracker.getLastUpdate().getOnLocation().getAdd()));

        ArrayList<Info> satelites = new ArrayList<>();
        // The satellites row shows the "sat" parameter, or "" when the tracker did not report one.
        satelites.add(new Info(getString(R.string.tracking_info_satellites), satellites));

        altitudeInfo = new ArrayList<>();
        altitudeInfo.add(new Info(getString(R.string.tracking_info_atitude), "" + tracker.getLastUpdate().getOnAltitude()));
        childData.put(getString(R.string.tracking_info_last_msg), lastMessageInfo);


        childData.put(getString(R.string.tracking_info_last_msg), lastMessageInfo);
        childData.put(getString(R.string.tracking_info_address), addressInfo);
        childData.put(getString(R.string.tracking_info_satellites), satelites);
        childData.put(getString(R.string.tracking_info_atitude), altitudeInfo);


        // The order added here is the display order, and each title must be a key of childData for
        // its rows to be found.
        ArrayList<String> groupData = new ArrayList<>();

        // add group data in order
        if (PermissionChecks.canViewDeviceInfoList(getActivity()))
            groupData.add(getString(R.string.tracking_info_hardware));

        groupData.add(getString(R.string.tracking_info_counters));

        if (PermissionChecks.canViewParameters(getActivity()) && this.parameterInfo.size() > 0) {
            groupData.add(getString(R.string.tracking_info_parameters));
        }

        // The sensors title depends only on the tracker having sensors, not on how many rows were
        // built.
        if (tracker.getSensors() != null && tracker.getSensors().length > 0) {
            groupData.add(getString(R.string.tracking_info_sensors));
        }

        groupData.add(getString(R.string.tracking_info_commands));
        groupData.add(getString(R.string.tracking_info_last_msg));
        groupData.add(getString(R.string.tracking_info_address));
        groupData.add(getString(R.string.tracking_info_satellites));
        groupData.add(getString(R.string.tracking_info_atitude));

        // A new adapter each time; ioUpdateTracker's notifyDataSetChanged acts on the latest one.
        adapter = new ExpandableInfoAdapter(getActivity(), groupData, childData);
        ExpandableListView expandableListView = (ExpandableListView) findView(R.id.info_expandable_lst);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setAdapter(adapter);

        refreshAddress();

        App.getUpdateListeners().add(this);
    }

    /**
     * Replaces the single address row with the tracker's current address and redraws. Before
     * buildInfoList has run, addressInfo and adapter are null, and the exception is only logged.
     */
    public void refreshAddress() {
        try {
            addressInfo.set(0, new Info(getString(R.string.tracking_info_address), tracker.getLastUpdate().getOnLocation().getAdd()));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * rightRes holds the live-tracking state. Without a last known position on the tracking
     * fragment, the message is shown and nothing changes; otherwise route mode is toggled, and
     * switching off also clears the tracker's live tracking data.
     */
    void toggleLiveTracking() {

        if (trackingFragment.getLastKnownLatLng() == null) {
            DialogUtils.showMessage(getActivity(), getString(R.string.gps_dialog_msg));
            return;
        }

        if (rightRes == R.drawable.ic_live_tracking_off) {
            rightRes = R.drawable.ic_live_tracking_on;
            trackingFragment.toggleRouteMode();
        } else if (rightRes == R.drawable.ic_live_tracking_on) {
            rightRes = R.drawable.ic_live_tracking_off;
            trackingFragment.toggleRouteMode();
            tracker.setLiveTrackingData("");
        }
        // Redraws the action bar so the right icon shows the new state.
        presenter.configureActionBar(titleRes, iconRes, -1, rightRes);
    }

    @Override
    public void ioUpdateTracker(String updatedImei) {

        // Updates for other trackers are ignored. The work is posted to the UI thread because it
        // changes the adapter's lists.
        if (imei.equals(updatedImei)) {
            try {
                // getActivity() is null once the fragment is detached; the resulting exception is
                // caught below and only logged.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // adapter stays null until buildInfoList has run, and until then there are
                        // no lists to update.
                        if (adapter != null) {
                            try {

                                HashMap<String, String> cachedSensorData = new HashMap<>();
                                String[] params = tracker.getLastUpdate().getParams().split("\\|");

                                // same parameter set (protocol excluded): update in place, otherwise rebuild the list
                                if (params.length - 1 == parameterInfo.size()) {

                                    // The - 1 assumes one protocol entry per update. For example,
                                    // with two parameter rows, "sat=8|protocol=p1|ign=0" has three
                                    // pieces and takes this path. Only keys already in
                                    // parameterInfo get new values; a key that is not there is
                                    // dropped.
                                    for (int i = 0; i < params.length; i++) {
                                        String[] kV = params[i].split("=");
                                        if (kV.length < 2) continue;
                                        cachedSensorData.put(kV[0], kV[1]);

                                        if (!kV[0].equals("protocol")) {
                                            for (int j = 0; j < parameterInfo.size(); j++) {
                                                if (kV[0].equals(parameterInfo.get(j).getKey())) {
                                                    parameterInfo.set(j, new Info(kV[0], kV[1]));
                                                    break;
                                                }
                                            }

                                        }
                                    }

                                    // Sensor rows are replaced by index, which relies on
                                    // sensorInfo holding one row per sensor in the tracker's
                                    // sensor order, as buildInfoList built it.
                                    for (int i = 0; i < tracker.getSensors().length; i++) {
                                        String value = Sensor.getSensorValue(cachedSensorData, tracker.getSensors()[i]).get("str").toString();
                                        if (sensorInfo != null)
                                            sensorInfo.set(i, new Info(tracker.getSensors()[i].getName(), value));
                                    }

                                } else {
                                    buildInfoList();
                                }

                                // Runs after either branch, so the single-row groups and both
                                // counters always show the latest update, even right after a
                                // rebuild.
                                lastMessageInfo.set(0, new Info(getString(R.string.tracking_info_last_msg), tracker.getLastUpdate().getOnServer()));
                                addressInfo.set(0, new Info(getString(R.string.tracking_info_address), tracker.getLastUpdate().getOnLocation().getAdd()));
                                altitudeInfo.set(0, new Info(getString(R.string.tracking_info_atitude), "" + tracker.getLastUpdate().getOnAltitude()));

                                counterInfo.set(0, new Info(getString(R.string.tracking_info_mileage_counter), "" +
                                        tracker.getTotalOdometer() + " " + getActivity().getString(R.string.general_km)));
                                counterInfo.set(1, new Info(getString(R.string.tracking_info_engine_hours), "" +
                                        tracker.getTotalEngineHours() + " " + getActivity().getString(R.string.general_hour_abbreviation)));

                                // One notification redraws all groups after every list has been
                                // changed.
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

    }


    /**
     * Rows are identified by their displayed title compared with localized strings. Engine on and
     * off require the user's isUseSms setting and send the acc on or off string resource as the
     * command id. The phone row dials its shown value. Returning false reports the tap as not
     * handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        TextView tv = (TextView) v.findViewById(R.id.tv_title);
        TextView tvSecTitle = (TextView) v.findViewById(R.id.tv_sec_title);

        if (tv.getText().toString().equals(getString(R.string.tracking_info_commands_engine_on))) {
            if (App.getUser(getActivity()).isUseSms()) {
                confirmCommand(getActivity(), getString(R.string.tracking_info_commands_engine_on), getString(R.string.tracking_info_commands_acc_on));
            } else {
                DialogUtils.showMessage(getActivity(), getString(R.string.tracking_info_command_sms_permission));
            }
        } else if (tv.getText().toString().equals(getString(R.string.tracking_info_commands_engine_off))) {
            if (App.getUser(getActivity()).isUseSms()) {
                confirmCommand(getActivity(), getString(R.string.tracking_info_commands_engine_off), getString(R.string.tracking_info_commands_acc_off));
            } else {
                DialogUtils.showMessage(getActivity(), getString(R.string.tracking_info_command_sms_permission));
            }
        } else if (tv.getText().toString().equals(getString(R.string.tracking_info_phone))) {
            IntentUtils.dialNumber(getActivity(), tvSecTitle.getText().toString());
        } else {
            // match the clicked title against the commands of the tracker's protocol
            UserCommand[] commandList = tracker.getCommands();
            // Every sameProtocol command whose name equals the tapped title opens its own
            // confirmation with that command's numeric id.
            if (commandList != null) {
                for (int i = 0; i < commandList.length; i++) {
                    String cmd = commandList[i].getName();
                    String commandId = "" + commandList[i].getId();
                    if (commandList[i].isSameProtocol()) {
                        if (cmd.equals(tv.getText().toString())) {
                            confirmCommand(getActivity(), cmd, commandId);
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // In Arabic the two action-bar buttons swap roles: left toggles live tracking and right
        // navigates. When the activity's intent carries an "imei" extra, navigating toggles the
        // side menu instead of going back, matching the drawer icon set in onResume.
        switch (v.getId()) {
            case R.id.left_img:
                if (LanguageUtils.isArabic(getActivity())) {
                    toggleLiveTracking();
                } else {
                    if (getActivity().getIntent() != null
                            && getActivity().getIntent().getExtras() != null
                            && getActivity().getIntent().getExtras().containsKey("imei")) {
                        getContainer().toggleMenuDelayed();
                    } else {
                        ((MainContainerActivity) getActivity()).handleBackNavigation();
                    }
                }

                break;
            case R.id.right_img:
                if (LanguageUtils.isArabic(getActivity())) {

                    if (getActivity().getIntent() != null
                            && getActivity().getIntent().getExtras() != null
                            && getActivity().getIntent().getExtras().containsKey("imei")) {
                        getContainer().toggleMenuDelayed();
                    } else {
                        ((MainContainerActivity) getActivity()).handleBackNavigation();
                    }

                } else {
                    toggleLiveTracking();
                }
                break;

            case R.id.ll_favorite:
                // The icon and flag change at once, before the stored favorites are updated and
                // the widget is told to refresh.
                if (favorite) {
                    favoriteIcon.setImageResource(R.drawable.ic_unfavorite);
                    favorite = false;
                    removeFavorite();
                } else {
                    favoriteIcon.setImageResource(R.drawable.ic_favorite);
                    favorite = true;
                    addFavorite();
                }

                break;
            case R.id.ll_share:
                // The share text is filled with the tracker name and two links built from the IMEI
                // converted by AppUtils.decimalToHex.
                String shareUnitDescription = String.format(getString(R.string.tracking_info_share_unit_description),
                        tracker.getName(), "http://share.example/"+ AppUtils.decimalToHex(imei), "share.example://"+AppUtils.decimalToHex(imei));

                String shareUnitTitle = String.format(getString(R.string.tracking_info_share_unit_subject), tracker.getName());
                ShareUtils.shareText(getActivity(), shareUnitTitle, shareUnitDescription);

                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops pushes from reaching this fragment once it is destroyed.
        App.getUpdateListeners().remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the tracker's live tracking data whenever the screen is left; rightRes is not
        // reset here.
        tracker.setLiveTrackingData("");
    }

    @Override
    public void onResume() {
        super.onResume();

        // When opened with an "imei" extra, the left icon becomes the drawer icon, matching the
        // menu toggle in onClick.
        if (getActivity().getIntent() != null
                && getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().containsKey("imei")) {
            getContainer().setIconBackground(R.drawable.ic_drawer);
        }
    }

    @Override
    public void successResponse(Object response, String requestId, Class<?> clazz) {
        super.successResponse(response, requestId, clazz);

        // Nothing is handled when the base class reports access denied. Each reply is matched by
        // the same endpoint string passed to sendRequest, and the casts rely on the response class
        // given there.
        if (!isAccessDenied()) {
            try {

                if (requestId.equals("userTrackers/sendCommand")) {
                    if (response instanceof ResponsePacket) {
                        ResponsePacket responsePacket = (ResponsePacket) response;

                        // Only "success", "fail" and "command_not_supported" produce a message;
                        // any other reply text is shown to no one.
                        if (responsePacket.getMessage().equals("success")) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.tracking_info_commands_success));
                        } else if (responsePacket.getMessage().equals("fail")) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.tracking_info_commands_fail));
                        } else if (responsePacket.getMessage().equals("command_not_supported")) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.tracking_info_commands_not_supported));
                        }
                    }
                } else if (requestId.equals("trackerSensors/list")) {
                    // Sensors and commands load in parallel. The list is rebuilt only once both are
                    // loaded or were cached, whichever arrives last.
                    SensorsResponse sensorsResponse = (SensorsResponse) response;
                    if (sensorsResponse.getMessage().equals("success")) {
                        this.tracker.setSensors(sensorsResponse.getData());
                        sensorsLoaded = true;
                        if (commandsLoaded)
                            buildInfoList();

                    }
                } else if (requestId.equals("userCommands/list")) {
                    UserCommandResponse commandResponse = (UserCommandResponse) response;

                    // Mirrors the sensors branch: store, mark loaded, then rebuild if sensors are
                    // already in.
                    if (commandResponse.getMessage().equals("success")) {
                        this.tracker.setCommands(commandResponse.getData());
                        commandsLoaded = true;
                        if (sensorsLoaded)
                            buildInfoList();
                    }
                }


            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void initViews() {
        // The flags are set from cached data before any request goes out. For example, with
        // sensors cached and commands missing, sensorsLoaded is true, so the commands reply alone
        // triggers the rebuild.
        sensorsLoaded = tracker.getSensors() != null;
        commandsLoaded = tracker.getCommands() != null;

        if (tracker.getSensors() == null) {
            loadSensors();
        }

        if (tracker.getCommands() == null) {
            loadUserCommands();
        }

        // Builds the list at once from what is cached; missing sensors or commands appear after
        // the rebuild in successResponse.
        buildInfoList();

        findView(R.id.ll_share).setOnClickListener(this);

        // favoriteIcon must be found before updateFavoriteIcon sets its image.
        favoriteIcon = (ImageView) findView(R.id.iv_icon);
        favoriteButton = (LinearLayout) findView(R.id.ll_favorite);
        favoriteButton.setOnClickListener(this);
        updateFavoriteIcon();
    }

}
