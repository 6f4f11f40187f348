/*
 * Models one tracked unit as read from the server and adds static helpers that use it: picking its
 * map icon and marker colour, listing names, sending the unit-list and address requests through an
 * ActivityRequestHelper, and sharing its position as text. updateFromSocket merges a
 * WebSocketsMessage into the same TrackerData and TrackerUpdate objects that the getters return,
 * so the map and share helpers read the values from the latest socket message. The transient
 * fields are skipped by Java serialization and by Gson, so they only hold what setters put there
 * after parsing.
 */
package com.dalvanix.beans;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvanix.gps.ActivityRequestHelper;
import com.dalvanix.gps.App;
import com.dalvanix.gps.fragments.BaseMapFragment;
import com.dalvanix.services.RequestListener;
import com.dalvanix.services.request.AddressRequest;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.response.AddressResponse;
import com.dalvanix.services.response.TrackersListResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.ShareUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Tracker extends ReportFilter {

    private boolean active;
    private Integer[] groupIds;
    private boolean hidden;
    private long totalEngineHours;
    private String deviceSerial;
    private String deviceType;
    private String icon;
    private TrackerUpdate lastUpdate;
    private TrackerData data;
    private String imei;
    /**
     * Starts as an empty string rather than null until a setter replaces it.
     */
    private String liveTrackingData = "";
    private String simNumber;
    private transient int trackerType;
    private transient UserCommand[] commands;
    private double totalOdometer;
    private String accParam;
    private transient Sensor[] sensors;
    /**
     * Returned by getTrackerMapIcon whenever the user's map icon setting is not "arrow"; it stays
     * null until setDownloadedIcon is called.
     */
    private transient Bitmap downloadedIcon = null;

    /**
     * Picks the marker bitmap. With the user's map icon setting "arrow" it decodes the green or
     * red arrow chosen by getTrackerArrowIcon from the last speed. Otherwise it returns the stored
     * downloaded icon, which may be null.
     */
    public static Bitmap getTrackerMapIcon(Activity activity, Tracker tracker, boolean isMap) {
        try {
            String trackerIconType = App.getUser(activity).getMap().getIcon();
            // Speed is read before the setting is checked, so a tracker without a last update
            // falls into the catch block even when no arrow is needed.
            int speed = tracker.getLastUpdate().getOnSpeed();
            if (trackerIconType.equals("arrow"))
                return BitmapFactory.decodeResource(activity.getResources(), getTrackerArrowIcon(activity, speed));
            else return tracker.getDownloadedIcon();
        } catch (Exception e) {
            // Any failure, such as a null user, map, icon setting or last update, gives a
            // transparent square of BaseMapFragment.mapIconSize instead of an exception.
            Logger.logException(e);
            return Bitmap.createBitmap(BaseMapFragment.mapIconSize, BaseMapFragment.mapIconSize, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Returns 3 when the last location is exactly latitude 0 and longitude 0, and 5 for any other
     * position; for example lat 0, lng 12.5 gives 5. The tracker must have a last update with a
     * location, or this throws.
     */
    public static int getTrackerMarkerColor(Tracker tracker) {

        int color = 5;
        TrackerUpdate update = tracker.getLastUpdate();
        if (update.getOnLocation().getLat() == 0 && update.getOnLocation().getLng() == 0)
            color = 3;

        return color;
    }

    /**
     * Collects each tracker's toString text in list order; a null list gives an empty list rather
     * than null.
     */
    public static ArrayList<String> getTrackers(ArrayList<Tracker> list) {
        ArrayList<String> names = new ArrayList<String>();
        if (list != null) {
            for (Tracker t : list)
                names.add(t.toString());
        }

        return names;
    }

    /**
     * Sends the coordinate pairs to trackers/getaddress with the app language, where a blank
     * language is sent as an empty string. It logs the request as JSON before sending, and calls
     * updateLayoutState with false for AddressResponse after the request has been handed off.
     */
    public static void getUnitAddresses(Activity activity, RequestListener<Object> listener, ActivityRequestHelper activityRequestHelper, ArrayList<double[]> latlngs) {
        AddressRequest request = new AddressRequest(activity);
        request.setLang(AppUtils.isEmptyString(App.getLanguage(activity), true) ? "" : App.getLanguage(activity));
        request.setLatlngs(latlngs);
        Logger.logDebug("Address : " + new Gson().toJson(request));
        activityRequestHelper.sendRequest("trackers/getaddress", AddressResponse.class, listener, request);
        activityRequestHelper.updateLayoutState(false, AddressResponse.class);
    }

    public static void getUnits(Activity activity, RequestListener<Object> listener, ActivityRequestHelper activityRequestHelper) {
        ApiKeyRequest request = new ApiKeyRequest(activity);
        request.setLang(AppUtils.isEmptyString(App.getLanguage(activity), true) ? "" : App.getLanguage(activity));
        request.setOffset(0);
        // Everything is asked for in one page starting at offset 0, so at most 10000 trackers are
        // requested.
        request.setLimit(10000);
        activityRequestHelper.sendRequest("userTrackers/list", TrackersListResponse.class, listener, request);
    }

    /**
     * Any speed above 0 gives the green arrow; 0 or a negative speed gives the red one.
     */
    public static int getTrackerArrowIcon(Activity activity, int speed) {
        if (speed > 0) {
            return R.drawable.ic_arrow_green;
        } else {
            return R.drawable.ic_arrow_red;
        }
    }

    /**
     * Chooses the moving or stopped text template by whether the last speed is above 0. It fills
     * the template with the name, the speed (moving only), the address and the onServer value,
     * then appends a Google Maps query link built from the last latitude and longitude. A last
     * update with a location is required.
     */
    public static void shareTracker(Activity activity, Tracker tracker) {
        String subject = String.format(activity.getString(R.string.share_unit_title), tracker.getName());
        String body = tracker.getLastUpdate().getOnSpeed() > 0 ? String.format(activity.getString(R.string.share_moving_unit_description), tracker.getName(), "" + tracker.getLastUpdate().getOnSpeed(), tracker.getLastUpdate().getOnLocation().getAdd(), tracker.getLastUpdate().getOnServer()) :
                String.format(activity.getString(R.string.share_stopped_unit_description), tracker.getName(), tracker.getLastUpdate().getOnLocation().getAdd(), tracker.getLastUpdate().getOnServer());
        body += "\n" + "https://maps.google.com/maps?q=" + tracker.getLastUpdate().getOnLocation().getLat() + "," + tracker.getLastUpdate().getOnLocation().getLng();
        ShareUtils.shareText(activity, subject, body);
    }

    public String getAccParam() {
        return accParam;
    }

    public UserCommand[] getCommands() {
        return commands;
    }

    /**
     * Creates an empty TrackerData on first access, so this never returns null and
     * updateFromSocket always has an object to write into.
     */
    public TrackerData getData() {
        if (data == null)
            data = new TrackerData();
        return data;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Bitmap getDownloadedIcon() {
        return downloadedIcon;
    }

    public Integer[] getGroupIds() {
        return groupIds;
    }

    public String getIcon() {
        return icon;
    }

    public String getImei() {
        return imei;
    }

    public TrackerUpdate getLastUpdate() {
        return lastUpdate;
    }

    public String getLiveTrackingData() {
        return liveTrackingData;
    }

    public Sensor[] getSensors() {
        return sensors;
    }

    public String getSimNumber() {
        return simNumber;
    }

    /**
     * Returns the stored value divided by 3600 with integer truncation, so 7199 gives 1 and 7200
     * gives 2. The setter stores the value undivided, so a set followed by a get does not give
     * back the same number.
     */
    public long getTotalEngineHours() {
        return totalEngineHours / 3600;
    }

    public double getTotalOdometer() {
        return totalOdometer;
    }

    public int getTrackerType() {
        return trackerType;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setAccParam(String accParam) {
        this.accParam = accParam;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @param commands the commands to set
     */
    public void setCommands(UserCommand[] commands) {
        this.commands = commands;
    }

    public void setData(TrackerData data) {
        this.data = data;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDownloadedIcon(Bitmap downloadedIcon) {
        this.downloadedIcon = downloadedIcon;
    }

    public void setGroupIds(Integer[] groupIds) {
        this.groupIds = groupIds;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLastUpdate(TrackerUpdate lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLiveTrackingData(String liveTrackingData) {
        this.liveTrackingData = liveTrackingData;
    }

    public void setSensors(Sensor[] sensors) {
        this.sensors = sensors;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public void setTotalEngineHours(long totalEngineHours) {
        this.totalEngineHours = totalEngineHours;
    }

    public void setTotalOdometer(double totalOdometer) {
        this.totalOdometer = totalOdometer;
    }

    public void setTrackerType(int trackerType) {
        this.trackerType = trackerType;
    }

    /**
     * Merges a socket message into this tracker. Flags and counters go into the TrackerData from
     * getData. The first position row updates the existing TrackerUpdate and TrackerLocation in
     * place, so anyone holding those objects sees the new values. A null message is ignored.
     */
    public void updateFromSocket(WebSocketsMessage data) {
        if (data == null) return;
        TrackerData trackerData = getData();
        if (trackerData == null)
            trackerData = new TrackerData();
        trackerData.setEngineHours(data.getEngineHours());
        trackerData.setError(data.getSignal());
        // The message's isFollow, isSelected and isVisible getters return constants, so each call
        // leaves follow and selected false and visible true.
        trackerData.setFollow(data.isFollow());
        trackerData.setSelected(data.isSelected());
        trackerData.setVisible(data.isVisible());
        trackerData.setOdometer(data.getOdemeter());
        trackerData.setValidLocation(data.getLocationValid());
        setData(trackerData);

        TrackerUpdate lastUpdate = getLastUpdate();
        if (lastUpdate == null) {
            lastUpdate = new TrackerUpdate();
        }
        // The message must carry position data; a null list throws at size().
        List<List<Object>> positionData = data.getPositionData();

        // Only the first row is read. An empty list, or a row shorter than eight entries, leaves
        // the previous times, position, speed and params untouched. setLastUpdate below still
        // attaches a new empty update if there was none.
        if (positionData.size() > 0) {
            List<Object> positionList = positionData.get(0);
            if (positionList.size() >= 8) {
                lastUpdate.setOnServer(positionList.get(0).toString());
                lastUpdate.setOnTracker(positionList.get(1).toString());
                TrackerLocation trackerLocation = lastUpdate.getOnLocation();
                if (trackerLocation == null)
                    trackerLocation = new TrackerLocation();

                // Row layout by index: 0 and 1 are stored as the onServer and onTracker strings, 2
                // and 3 are latitude and longitude, 4 is altitude, 5 is angle, 6 is speed and 7 is
                // params, each read through its toString text.
                trackerLocation.setLat(AppUtils.parseDoubleOrZero(positionList.get(2).toString()));
                trackerLocation.setLng(AppUtils.parseDoubleOrZero(positionList.get(3).toString()));
                // Connection validity is copied only when a full row is present.
                lastUpdate.setOnVC(data.getConectionValid());
                lastUpdate.setOnLocation(trackerLocation);
                lastUpdate.setOnAltitude(AppUtils.parseDoubleOrZero(positionList.get(4).toString()));
                lastUpdate.setOnAngle(AppUtils.parseDoubleOrZero(positionList.get(5).toString()));
                // Speed is parsed as a double and then cast, so "12.9" becomes 12 and the fraction
                // is dropped.
                lastUpdate.setOnSpeed((int) AppUtils.parseDoubleOrZero(positionList.get(6).toString()));
                lastUpdate.setParams(positionList.get(7).toString());
                // the ACC value is the ninth entry and may be missing
                if (positionList.size() > 8)
                    lastUpdate.setOnAcc((int) AppUtils.parseDoubleOrZero(positionList.get(8).toString()));
            }
        }
        setLastUpdate(lastUpdate);
    }
}
