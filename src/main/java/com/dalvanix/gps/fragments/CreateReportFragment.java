/*
 * Builds and sends a report-generation request from a form that changes shape with the chosen
 * report type. initViews binds the views, registers the listeners and fires three loading
 * requests. successResponse stores their results and fills the report spinner, which in turn shows
 * the inputs the selected report's action needs. Filter rows open a ReportFilterFragment over the
 * form, and its selections change the enable flags on the shared bean arrays and the counters kept
 * here. On generate, generateReport resets the shared valid flag and runs every collector; any
 * collector may clear the flag and show a message, and the request is sent only if the flag is
 * still true.
 */
package com.dalvanix.gps.fragments;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dalvanix.beans.Customer;
import com.dalvanix.beans.EventReport;
import com.dalvanix.beans.Report;
import com.dalvanix.beans.ReportCriteria;
import com.dalvanix.beans.ReportField;
import com.dalvanix.beans.ReportFilter;
import com.dalvanix.beans.ReportGroup;
import com.dalvanix.beans.ReportRoutes;
import com.dalvanix.beans.ReportUsers;
import com.dalvanix.beans.Sensor;
import com.dalvanix.beans.SensorValue;
import com.dalvanix.beans.Tracker;
import com.dalvanix.beans.Zone;
import com.dalvanix.extentions.views.EmailView;
import com.dalvanix.extentions.views.RangeSeekBar.RangeSeekBar;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.fragments.ReportFilterFragment.FilterSelectionListener;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.request.GenerateReportRequest;
import com.dalvanix.services.request.SensorRequest;
import com.dalvanix.services.response.ReportDetailsResponse;
import com.dalvanix.services.response.ReportGroupsResponse;
import com.dalvanix.services.response.ReportsResponse;
import com.dalvanix.services.response.ResponsePacket;
import com.dalvanix.services.response.SensorsResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.tokenautocomplete.TokenCompleteTextView;

import adapters.TextSpinnerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateReportFragment extends BaseFragment implements OnClickListener, RangeSeekBar.RangeSeekBarListener, TokenCompleteTextView.TokenListener<String> {

    // time related
    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat requestDateFormat;

    /**
     * The picked start and end date-times, changed only by the two picker listeners.
     * generateReport formats them with requestDateFormat into the request's end and start fields.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Bounds of the daily time window taken from the range bar through DateUtils.dateFromSlot.
     * Only their hour and minute reach the request, through DateUtils.formatTimeHm.
     */
    private Date fromDate;
    private Date toDate;

    /**
     * The pickers are built once in initViews, so their initial and maximum dates are fixed at
     * that moment and are not rebuilt when the form changes.
     */
    private SlideDateTimePicker startPicker;
    private SlideDateTimePicker endPicker;

    // Date group
    private Button monButton;
    /**
     * Each day button counts as selected when its tag parses to 1. getSelectedDays reads the tags,
     * and onClick flips them through AppUtils.toggleButtonState.
     */
    private Button sunButton;
    private Button tueButton;
    private Button wedButton;
    private Button thuButton;
    private Button friButton;
    private Button satButton;

    // misc buttons group
    private Button inverseDurationButton;
    private Button onButton;
    private Button offButton;
    private Button pdfButton;
    private Button excelButton;

    // Spinners
    private Spinner custom1Spinner;
    private Spinner custom2Spinner;
    private Spinner trackerSpinner;
    private Spinner reportSpinner;

    // day values and names
    private String[] dayValues;

    // unit statuses
    private String[] statusValues;

    // labels
    private TextView unitsLabel;
    private TextView groupsLabel;
    private TextView intervalLabel;

    // group
    private TextView startDateLabel;
    private TextView endDateLabel;
    private TextView custom1EditLabel;
    private TextView custom2EditLabel;
    private TextView custom1Label;
    private TextView custom2Label;

    // edit
    private EditText startDateEdit;
    private EditText endDateEdit;
    private EditText fromEdit;
    private EditText toEdit;
    private EditText minEdit; // interval in mins for sensor report
    private EditText custom1Edit;
    private EditText custom2Edit;

    // email view
    private EmailView emailView;

    // Trackers
    private ReportFilter[] trackers;
    /**
     * The same Tracker objects as in trackers. toArray copies references, so an enable flag set
     * through one is seen through the other. The group filter listener writes the flags through
     * this list.
     */
    private ArrayList<Tracker> trackerList;

    // Duration
    private RangeSeekBar<Integer> rangeBar;

    // misc
    private Sensor[] sensors;
    /**
     * Starts as an empty array so the zone filter and the round_trip spinners have something to
     * show before reports/getSettingsDetails answers. The routes, events and users arrays below
     * start empty for the same reason.
     */
    private Zone[] zones = new Zone[0];
    private Customer[] customers;
    private Report[] reports;
    private ReportRoutes[] routes = new ReportRoutes[0];
    private EventReport[] events = new EventReport[0];
    private ReportUsers[] users = new ReportUsers[0];

    /**
     * The enable flag of each element holds the user's selection. ReportFilterFragment receives
     * these arrays and the collectors read their flags back, so the arrays are shared state
     * between the two fragments.
     */
    private ReportFilter[] customFields = new ReportFilter[0];
    private ReportField[] reportFields = new ReportField[0];
    private ReportGroup[] reportGroups = new ReportGroup[0];
    private TextView reportFieldsText;
    private TextView periodText;
    private TextView customFieldsText;
    private TextView customMultiText;
    private TextView reportGroupsText;
    private TextView trackersText;
    private RelativeLayout reportFieldsLayout;
    private RelativeLayout customFieldsLayout;
    private RelativeLayout customMultiLayout;
    private RelativeLayout trackersLayout;
    private RelativeLayout reportGroupsLayout;
    /**
     * The counts handed to ReportFilterFragment when a filter reopens, and updated from its
     * callback. They set the summary text only; the collectors read the enable flags, not these
     * counts.
     */
    private int selectedCustomFieldCount;
    private int selectedZoneCount;
    private int selectedRouteCount;
    private int selectedUserCount;
    private int selectedEventCount;
    /**
     * Cleared by any collector that finds its report's input missing or invalid. generateReport
     * sets it back to true before collecting, so a failed attempt does not block the next one.
     */
    private boolean valid = true;

    private CardView customCard;
    private CardView dateCard;
    private SwitchButton intervalSwitch;

    /**
     * Resolved once in initViews. The range bar's slider colour compared with this value is the
     * only record of whether the time window is inverted.
     */
    private int blueColor;
    /**
     * Kept in step with the email view's tokens by onTokenAdded and onTokenRemoved. It is read
     * only by collectEmails.
     */
    private final ArrayList<String> emails = new ArrayList<String>();
    /**
     * selectedTrackerCount starts at the number of trackers, so the tracker summary reads as all
     * selected until a filter changes it.
     */
    private int selectedTrackerCount, selectedGroupCount, selectedReportFieldCount;
    /**
     * Chooses which array the ll_custom_multi row opens: 0 zones, 1 events (for both events and
     * event_comment), 2 routes, 3 users. It is set only by the report spinner listener, so it
     * keeps its last value for actions that do not set it.
     */
    private int reportMode;

    /**
     * Hands the base class the layout, the title, the back icon, the generate label, and -1 for
     * the last slot.
     */
    public CreateReportFragment() {
        super(R.layout.frg_create_reports, R.string.reports_title,
                R.drawable.back, R.string.reports_generate, -1);
    }

    /**
     * Stores the picked start and echoes it into the start field in display format. Nothing checks
     * it against the end date.
     */
    private final SlideDateTimeListener startDateListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            startDate = date;
            startDateEdit.setText(displayDateFormat.format(startDate));
        }
    };

    /**
     * Same as the start listener, but for the end date.
     */
    private final SlideDateTimeListener endDateListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            endDate = date;
            endDateEdit.setText(displayDateFormat.format(endDate));
        }
    };

    /**
     * Fills the first spinner with customers only if reports/getSettingsDetails has answered.
     * Until then the spinner keeps the empty adapter the report listener installed, and
     * getCustomerId reports the customers as missing.
     */
    @SuppressWarnings("unchecked")
    private void populateCustomers() {
        if (customers != null) {
            custom1Spinner.setAdapter(new TextSpinnerAdapter(getActivity(), customers));
        }
    }

    /**
     * Called after trackerSensors/list answers. The selection listener picks inputs by sensor
     * kind: on and off toggles for digital sensors, from and to fields for analog ones. The
     * spinner position indexes sensors directly, because the adapter is built from the same array.
     */
    private void populateSensors() {
        custom1Spinner.setAdapter(new TextSpinnerAdapter(getActivity(), sensors));
        custom1Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // For example, with sensors [analog, digital], choosing position 1 shows the on
                // and off buttons and hides the range fields.
                if (sensors[pos].isDigital()) {
                    onButton.setVisibility(View.VISIBLE);
                    offButton.setVisibility(View.VISIBLE);
                    fromEdit.setVisibility(View.GONE);
                    toEdit.setVisibility(View.GONE);
                } else {
                    onButton.setVisibility(View.GONE);
                    offButton.setVisibility(View.GONE);
                    fromEdit.setVisibility(View.VISIBLE);
                    toEdit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    // ---------------------- [HELPER]
    // --------------------------------------------------------

    @SuppressWarnings("unchecked")
    private ArrayList<String> collectCustomFieldNames(Report report) {

        // Gathers the names of the custom fields whose enable flag is set. If the loop throws, the
        // names gathered so far are returned and the error is only logged.
        ArrayList<String> names = new ArrayList<String>();
        try {
            for (int i = 0; i < customFields.length; i++) {
                if (customFields[i].isEnable()) {
                    names.add(customFields[i].getName());
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        // check if there is selection and return
        if (names.isEmpty()) {
            // An empty selection blocks only the action spelled "custom_feilds". For other reports
            // an empty list is simply sent.
            if (report.getAction().equals("custom_feilds")) {
                valid = false;
                DialogUtils
                        .showMessage(
                                getActivity(),
                                getString(R.string.reports_custom_fields_missing));
            }
        }

        return names;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> collectEmails() {

        ArrayList<String> splittedEmails = new ArrayList<String>();
        boolean allEmailsAreValid = true;

        try {
            for (int i = 0; i < emails.size(); i++) {
                if (!AppUtils.isValidEmail(emails.get(i))) {
                    allEmailsAreValid = false;
                }
                splittedEmails.add(emails.get(i));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        // check if there is selection and return
        if (!splittedEmails.isEmpty()) {
            // The validity check applies only when at least one address was entered, because
            // emails are optional.
            if (!allEmailsAreValid) {
                valid = false;
                DialogUtils
                        .showMessage(getActivity(),
                                getString(R.string.reports_emails_not_valid));
            }
        }

        return splittedEmails;
    }

    /**
     * Returns the status code for event_comment and an empty string for every other action.
     */
    private String getEventCommentStatus(Report report) {
        if (report.getAction().equals("event_comment")) {
            // statusValues and the unit_status labels shown in this spinner are read as parallel
            // arrays, so the selected position picks the matching code.
            return statusValues[custom1Spinner.getSelectedItemPosition()];
        } else {
            return "";
        }
    }

    /**
     * Parses the first edit field for every report; unparsable text gives 0. The value is always
     * sent, but a non-positive time blocks only the "stops" action.
     */
    private int getStopMinTime(Report report) {
        int time = 0;
        try {
            time = Integer.parseInt(custom1Edit.getText().toString());
        } catch (Exception ex) {
            // could be parsing exception
        }

        // For example, an empty field or "-5" gives a time of 0 or less, which for "stops" clears
        // valid and shows the missing-stop-time message.
        if (time <= 0) {
            if (report.getAction().equals("stops")) {
                valid = false;
                DialogUtils
                        .showMessage(getActivity(),
                                getString(R.string.reports_stop_time_missing));
            }
        }

        return time;
    }

    /**
     * Reads the second edit field only for "trip" and returns 0 otherwise. A parse failure is
     * logged and also gives 0, with no message to the user.
     */
    private int getMinTripDistance(Report report) {
        int distance = 0;
        try {
            if (report.getAction().equals("trip")) {
                distance = Integer.parseInt(custom2Edit.getText().toString());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return distance;
    }

    /**
     * Reads the first edit field as the minimum trip time, only for "trip". It follows the same
     * rules as getMinTripDistance.
     */
    private int getMinTripTime(Report report) {
        int time = 0;
        try {
            if (report.getAction().equals("trip")) {
                time = Integer.parseInt(custom1Edit.getText().toString());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return time;
    }

    /**
     * Always returns exactly two ids, because generateReport reads index 0 and index 1
     * unconditionally. For round_trip they come from the zones selected in the two spinners, which
     * were both filled from zones.
     */
    private ArrayList<Long> getRoundTripZoneIds(Report report) {
        ArrayList<Long> ids = new ArrayList<Long>();
        if (report.getAction().equals("round_trip")) {
            ids.add(((Zone) custom1Spinner.getSelectedItem()).getId());
            ids.add(((Zone) custom2Spinner.getSelectedItem()).getId());
        } else {
            // Zeros fill the two slots when the action is not round_trip.
            ids.add(0L);
            ids.add(0L);
        }
        return ids;
    }

    /**
     * Flags an empty customer spinner only for customer_visits. The id is then read from the
     * selected item whatever the action.
     */
    private Long getCustomerId(Report report) {

        // Gives an empty spinner zero items, either because the customers have not loaded or
        // because the list is empty.
        if (custom1Spinner.getCount() == 0) {
            if (report.getAction().equals("customer_visits")) {
                valid = false;
                DialogUtils
                        .showMessage(getActivity(),
                                getString(R.string.reports_customers_missing));
            }
        }

        // For other actions the first spinner may hold status strings, zones or sensors, or
        // nothing at all. The cast or the null then throws, and 0 is returned in its place.
        try {
            return ((Customer) custom1Spinner.getSelectedItem()).getId();
        } catch (Exception ex) {
            return 0L;
        }
    }

    /**
     * Walks the day buttons from Saturday to Friday, matching the index order used when their
     * labels were set. For example, with Saturday and Monday toggled on it returns [dayValues[0],
     * dayValues[2]].
     */
    private ArrayList<String> getSelectedDays() {
        ArrayList<String> days = new ArrayList<String>();
        if (AppUtils.parseIntOrZero(satButton.getTag().toString()) == 1) {
            days.add(dayValues[0]);
        }
        if (AppUtils.parseIntOrZero(sunButton.getTag().toString()) == 1) {
            days.add(dayValues[1]);
        }
        if (AppUtils.parseIntOrZero(monButton.getTag().toString()) == 1) {
            days.add(dayValues[2]);
        }
        if (AppUtils.parseIntOrZero(tueButton.getTag().toString()) == 1) {
            days.add(dayValues[3]);
        }
        if (AppUtils.parseIntOrZero(wedButton.getTag().toString()) == 1) {
            days.add(dayValues[4]);
        }
        if (AppUtils.parseIntOrZero(thuButton.getTag().toString()) == 1) {
            days.add(dayValues[5]);
        }
        if (AppUtils.parseIntOrZero(friButton.getTag().toString()) == 1) {
            days.add(dayValues[6]);
        }
        return days;
    }

    /**
     * Collects the ids of enabled events for every report. An empty selection blocks only events
     * and event_comment, which are the two actions that open the events filter.
     */
    @SuppressWarnings("unchecked") // to avoid casting warning
    private ArrayList<Long> getEventIds(Report report) {

        ArrayList<Long> ids = new ArrayList<Long>();

        if (events != null) {
            for (int i = 0; i < events.length; i++) {
                if (events[i].isEnable()) {
                    ids.add(events[i].getId());
                }
            }
        }

        // check if there is selection and return
        if (ids.isEmpty()) {
            if (report.getAction().equals("events")
                    || report.getAction().equals("event_comment")) {
                valid = false;
                DialogUtils.showMessage(getActivity(),
                        getString(R.string.reports_events_missing));
            }
        }

        return ids;
    }

    /**
     * Picks the tracker source by what is visible. The single spinner shown for sensors gives one
     * IMEI; otherwise the multi-select row gives every enabled tracker. With both hidden, as for
     * user_login, it returns an empty list and shows no message.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<String> getTrackerImeis() {

        ArrayList<String> result = new ArrayList<String>();

        try {
            // For the sensors report the single tracker spinner takes the place of the
            // multi-select row.
            if (trackerSpinner.getVisibility() == View.VISIBLE) {
                result.add(((Tracker) trackerSpinner.getSelectedItem()).getImei());
            } else if (trackersLayout.getVisibility() == View.VISIBLE) {
                // Reads the enable flags from App.getTrackerList(), where the group filter and the
                // tracker filter leave them.
                ArrayList<Tracker> trackerList = App.getTrackerList();
                for (int i = 0; i < trackerList.size(); i++) {
                    if (trackerList.get(i).isEnable()) {
                        result.add(trackerList.get(i).getImei());
                    }
                }

                // check if there is selection and return
                if (result.isEmpty()) {
                    // Only the multi-select path checks for an empty selection.
                    valid = false;
                    DialogUtils
                            .showMessage(getActivity(),
                                    getString(R.string.reports_units_missing));
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Returns the enabled fields of the current report. This is the one collector that blocks
     * every action when nothing is selected.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<ReportField> getReportFields() {

        ArrayList<ReportField> fields = new ArrayList<ReportField>();
        if (reportFields != null) {
            for (int i = 0; i < reportFields.length; i++) {
                if (reportFields[i].isEnable()) {
                    fields.add(reportFields[i]);
                }
            }
        }

        // check if there is selection and return
        if (fields.isEmpty()) {
            valid = false;
            DialogUtils
                    .showMessage(getActivity(),
                            getString(R.string.reports_fields_missing));
        }

        return fields;
    }

    /**
     * Collects the enabled route ids. An empty selection blocks only routes and routes_visiting,
     * which are the actions whose filter lists routes.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Long> getRouteIds(Report report) {

        ArrayList<Long> ids = new ArrayList<Long>();

        if (routes != null) {
            for (int i = 0; i < routes.length; i++) {
                if (routes[i].isEnable()) {
                    ids.add(routes[i].getId());
                }
            }
        }

        // check if there is selection and return
        if (ids.isEmpty()) {
            if (report.getAction().equals("routes")
                    || report.getAction().equals("routes_visiting")) {
                valid = false;
                DialogUtils.showMessage(getActivity(),
                        getString(R.string.reports_routes_missing));
            }
        }

        return ids;
    }

    /**
     * Parses the first edit field as a speed for every report. For example, "80" gives 80, while
     * "abc" or "" gives 0, which blocks overSpeed and underSpeed.
     */
    private int getSpeedLimit(Report report) {
        int speed = 0;
        try {
            speed = Integer.parseInt(custom1Edit.getText().toString());
        } catch (Exception ex) {
            // could be parsing exception
        }

        if (speed <= 0) {
            if (report.getAction().equals("underSpeed")
                    || report.getAction().equals("overSpeed")) {
                valid = false;
                DialogUtils
                        .showMessage(getActivity(),
                                getString(R.string.reports_speed_limit_missing));
            }
        }

        return speed;
    }

    /**
     * Collects the enabled user ids. An empty selection blocks only user_login.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Long> getUserIds(Report report) {

        ArrayList<Long> ids = new ArrayList<Long>();

        if (users != null) {
            for (int i = 0; i < users.length; i++) {
                if (users[i].isEnable()) {
                    ids.add(users[i].getId());
                }
            }
        }

        // check if there is selection and return
        if (ids.isEmpty()) {
            if (report.getAction().equals("user_login")) {
                valid = false;
                DialogUtils
                        .showMessage(getActivity(),
                                getString(R.string.reports_users_missing));
            }
        }

        return ids;
    }

    /**
     * Reads the zone flags only for the "zones" action. Other actions, round_trip included, get an
     * empty list; round_trip sends its zones through getRoundTripZoneIds.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Long> getZoneIds(Report report) {

        ArrayList<Long> ids = new ArrayList<Long>();

        if (zones != null && report.getAction().equals("zones")) {
            for (int i = 0; i < zones.length; i++) {
                if (zones[i].isEnable()) {
                    ids.add(zones[i].getId());
                }
            }
        }

        // check if there is selection and return
        if (ids.isEmpty()) {
            if (report.getAction().equals("zones")) {
                valid = false;
                DialogUtils.showMessage(getActivity(),
                        getString(R.string.reports_zone_missing));
            }
        }

        return ids;
    }

    /**
     * Returns null for every action except sensors. For sensors it packs the on and off toggles,
     * the selected sensor, the from and to range for analog sensors, and the message interval.
     */
    private SensorValue getSensorValue(Report report) {
        SensorValue sensorValue = null;
        try {
            if (report.getAction().equals("sensors")) {
                sensorValue = new SensorValue();
                sensorValue.setOn(AppUtils.parseIntOrZero(onButton.getTag()
                        .toString()) == 1);
                sensorValue.setOff(AppUtils.parseIntOrZero(offButton.getTag()
                        .toString()) == 1);
                sensorValue.setSensor(sensors[custom1Spinner
                        .getSelectedItemPosition()]);
                // The from and to fields are read only for analog sensors. Digital sensors carry
                // just the on and off flags.
                if (!sensors[custom1Spinner.getSelectedItemPosition()]
                        .isDigital()) {
                    sensorValue.setFrom(Integer.parseInt(fromEdit.getText()
                            .toString()));
                    sensorValue.setTo(Integer.parseInt(toEdit.getText()
                            .toString()));
                }

                // The interval counts only while the switch is on. Otherwise 0 is sent, and an
                // unparsable entry also gives 0 through parseIntOrZero.
                int messages = 0;
                if (intervalSwitch.isChecked())
                    messages = AppUtils.parseIntOrZero(minEdit.getText()
                            .toString());

                sensorValue.setMessages(messages);
            }
        } catch (Exception ex) {
        }

        // An analog sensor whose from and to are both 0 is treated as having no range entered, and
        // clears valid.
        if (report.getAction().equals("sensors")) {
            if (!sensors[custom1Spinner.getSelectedItemPosition()].isDigital()) {
                if (sensorValue.getFrom() == 0 && sensorValue.getTo() == 0) {
                    valid = false;
                    DialogUtils
                            .showMessage(getActivity(),
                                    getString(R.string.reports_sensor_from_to_missing));
                }
            }
        }

        return sensorValue;
    }

    /**
     * Runs once to wire the form. It sets the date formats, finds every view, gives the range bar,
     * days, pickers and output toggles their defaults, registers the report-type listener, and
     * sends the three loading requests whose answers arrive in successResponse.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void initViews() {
        getContainer().getSlidingMenu().setSlidingEnabled(true);

        // One request object carrying the language is reused for all three loading calls at the
        // end of this method.
        ApiKeyRequest apiKeyRequest = new ApiKeyRequest(getActivity());
        apiKeyRequest.setLang(App.getLanguage(getActivity()));

        // Display uses 12-hour time with AM/PM; the request uses 24-hour time with seconds. For
        // example, 14:30 shows as "02:30 PM" and is sent as "14:30:00". The display follows the
        // device locale; the request keeps the server's Western digits.
        displayDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", getResources().getConfiguration().locale);
        requestDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        // The five filter rows each open a ReportFilterFragment from onClick, keyed by the row's
        // id.
        trackersLayout = (RelativeLayout) findView(R.id.ll_mul_trackers);
        trackersText = (TextView) findView(R.id.tv_mul_trackers);

        reportFieldsLayout = (RelativeLayout) findView(R.id.ll_report_fields);
        reportFieldsText = (TextView) findView(R.id.tv_report_fields);

        customFieldsLayout = (RelativeLayout) findView(R.id.ll_custom_fields);
        customFieldsText = (TextView) findView(R.id.tv_custom_fields);

        customMultiLayout = (RelativeLayout) findView(R.id.ll_custom_multi);
        customMultiText = (TextView) findView(R.id.tv_custom_multi);

        reportGroupsLayout = (RelativeLayout) findView(R.id.ll_report_groups);
        reportGroupsText = (TextView) findView(R.id.tv_report_groups);

        unitsLabel = (TextView) findView(R.id.tv_units);
        groupsLabel = (TextView) findView(R.id.tv_groups);

        reportGroupsLayout.setOnClickListener(this);
        customMultiLayout.setOnClickListener(this);
        customFieldsLayout.setOnClickListener(this);
        reportFieldsLayout.setOnClickListener(this);
        trackersLayout.setOnClickListener(this);

        emailView = (EmailView) findView(R.id.email_view);
        // Makes the email view focusable on the first touch. Returning false lets the touch
        // continue on to the view's own handling.
        emailView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        periodText = (TextView) findView(R.id.tv_period);
        rangeBar = (RangeSeekBar<Integer>) findView(R.id.range_bar);
        satButton = (Button) findView(R.id.tv_sat_day);
        sunButton = (Button) findView(R.id.tv_sun_day);
        monButton = (Button) findView(R.id.tv_mon_day);
        tueButton = (Button) findView(R.id.tv_tue_day);
        wedButton = (Button) findView(R.id.tv_wed_day);
        thuButton = (Button) findView(R.id.tv_thr_day);
        friButton = (Button) findView(R.id.tv_fri_day);
        inverseDurationButton = (Button) findView(R.id.bt_inverse_duration);
        fromEdit = (EditText) findView(R.id.et_from);
        toEdit = (EditText) findView(R.id.et_to);
        customCard = (CardView) findView(R.id.cd_custom);
        dateCard = (CardView) findView(R.id.cd_date);
        trackerSpinner = (Spinner) findView(R.id.sp_trackers);
        reportSpinner = (Spinner) findView(R.id.sp_reports);
        custom1Spinner = (Spinner) findView(R.id.sp_custom1);
        custom2Spinner = (Spinner) findView(R.id.sp_custom2);
        custom1Edit = (EditText) findView(R.id.et_custom1);
        custom2Edit = (EditText) findView(R.id.et_custom2);
        custom1EditLabel = (TextView) findView(R.id.tv_custom_et1);
        custom2EditLabel = (TextView) findView(R.id.tv_custom_et2);
        custom1Label = (TextView) findView(R.id.tv_custom_sp1);
        custom2Label = (TextView) findView(R.id.tv_custom_sp2);
        startDateLabel = (TextView) findView(R.id.tv_start_date);
        startDateEdit = (EditText) findView(R.id.et_start_date);
        startDateEdit.setOnClickListener(this);
        endDateLabel = (TextView) findView(R.id.tv_end_date);
        endDateEdit = (EditText) findView(R.id.et_end_date);
        onButton = (Button) findView(R.id.bt_on);
        offButton = (Button) findView(R.id.btn_off);
        startDateLabel = (TextView) findView(R.id.tv_start_date);
        intervalSwitch = (SwitchButton) findView(R.id.sw_interval);
        intervalLabel = (TextView) findView(R.id.tv_interval);
        minEdit = (EditText) findView(R.id.et_min);
        pdfButton = (Button) findView(R.id.bttn_pdf);
        excelButton = (Button) findView(R.id.bttn_excel);

        // range seek bar
        rangeBar.setOnRangeSeekBarChangeListener(this);
        // The bar works in integer slots from 0 to 287. onRangeChanged turns each slot into a time
        // of day with DateUtils.dateFromSlot.
        rangeBar.setRangeValues(0, 287);
        try {
            // The default window runs from 00:00 to 23:59 of a fixed day. Only the hour and minute
            // are used later, so the day itself does not reach the request.
            fromDate = DateUtils.parseDateTime("2017-01-01 00:00:00");
            toDate = DateUtils.parseDateTime("2017-01-01 23:59:00");
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The two leading spaces match the period text that onRangeChanged and the inverse button
        // write.
        periodText.setText("  "
                + DateUtils.formatTimeHm(DateUtils.formatDateTime(fromDate))
                + " - "
                + DateUtils.formatTimeHm(DateUtils.formatDateTime(toDate)));

        // custom
        emailView.setTokenListener(this);
        pdfButton.setOnClickListener(this);
        excelButton.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);

        // misc
        satButton.setOnClickListener(this);
        sunButton.setOnClickListener(this);
        monButton.setOnClickListener(this);
        tueButton.setOnClickListener(this);
        wedButton.setOnClickListener(this);
        thuButton.setOnClickListener(this);
        friButton.setOnClickListener(this);
        inverseDurationButton.setOnClickListener(this);
        onButton.setOnClickListener(this);
        offButton.setOnClickListener(this);

        // default
        AppUtils.toggleButtonState(getActivity(), onButton);
        AppUtils.toggleButtonState(getActivity(), offButton);
        AppUtils.toggleButtonState(getActivity(), pdfButton);
        AppUtils.toggleButtonState(getActivity(), excelButton);

        // variables
        blueColor = ContextCompat.getColor(getContext(), R.color.blue);

        // arrays
        statusValues = getResources().getStringArray(R.array.unit_status_values);
        String[] dayLabels = getResources().getStringArray(R.array.days);
        // The day labels and day values are parallel arrays, indexed 0 to 6 from Saturday to
        // Friday to match the buttons below.
        dayValues = getResources().getStringArray(R.array.days_values);

        satButton.setText(dayLabels[0]);
        sunButton.setText(dayLabels[1]);
        monButton.setText(dayLabels[2]);
        tueButton.setText(dayLabels[3]);
        wedButton.setText(dayLabels[4]);
        thuButton.setText(dayLabels[5]);
        friButton.setText(dayLabels[6]);

        // date Pickers
        startDate = DateUtils.startOfDay();
        // The default period is the current day, from its start to its end as DateUtils defines
        // them.
        endDate = DateUtils.endOfDay();

        // The start picker cannot go past the moment the form was opened. The end picker below is
        // capped at the end of that day.
        startPicker = new SlideDateTimePicker.Builder(getFragmentManager())
                .setListener(startDateListener).setInitialDate(startDate)
                .setMaxDate(new Date())
                .setIndicatorColor(getResources().getColor(R.color.blue)).build();

        endPicker = new SlideDateTimePicker.Builder(getFragmentManager())
                .setListener(endDateListener).setInitialDate(endDate)
                .setMaxDate(endDate)
                .setIndicatorColor(getResources().getColor(R.color.blue)).build();

        startDateEdit.setText(displayDateFormat.format(startDate));
        endDateEdit.setText(displayDateFormat.format(endDate));

        // Rebuilds the form for the chosen report. It first puts every optional input back to a
        // default, then the switch turns on what the action needs. Visibility for most groups is
        // gathered in local variables and applied after the switch, and customCard shows only when
        // at least one of them is visible.
        reportSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
                                       long arg3) {

                // Each report brings its own field list, so the previous report's field selection
                // is dropped. The summary reads all selected and the count equals the number of
                // fields.
                reportFields = reports[index].getFields();
                reportFieldsText.setText(getString(R.string.reports_all_selected));
                selectedReportFieldCount = reportFields.length;

                int custom1Group = View.GONE;
                int multiGroup = View.GONE;
                int custom1SpinnerV = View.GONE;
                int dateGroup = View.VISIBLE;
                int singleGroup = View.GONE;
                int customGroup = View.GONE;
                int custom2SpinnerV = View.GONE;

                // Clearing both edit fields and emptying the first spinner keeps values from the
                // previous report out of the collectors, which read these views for every action.
                custom2Edit.setVisibility(View.GONE);
                custom2EditLabel.setVisibility(View.GONE);
                custom2Edit.setText("");
                custom1Edit.setText("");
                custom1Spinner.setAdapter(new TextSpinnerAdapter(getActivity(), new String[0]));
                dateCard.setVisibility(View.VISIBLE);

                // Removes the sensor and tracker selection listeners so a previous sensors report
                // stops reacting to selections.
                custom1Spinner.setOnItemSelectedListener(null);
                custom2Spinner.setOnItemSelectedListener(null);
                unitsLabel.setVisibility(View.VISIBLE);
                groupsLabel.setVisibility(View.VISIBLE);
                trackersLayout.setVisibility(View.VISIBLE);
                reportGroupsLayout.setVisibility(View.VISIBLE);
                trackerSpinner.setVisibility(View.GONE);
                intervalLabel.setVisibility(View.GONE);
                intervalSwitch.setVisibility(View.GONE);
                minEdit.setVisibility(View.GONE);

                String action = reports[index].getAction();
                // For sensors the multi-select trackers and groups give way to a single tracker
                // spinner and the interval switch. This runs before the switch, which adds the
                // rest of the sensor inputs.
                if (reports[index].getAction().equals("sensors")) {
                    trackersLayout.setVisibility(View.GONE);
                    groupsLabel.setVisibility(View.GONE);
                    reportGroupsLayout.setVisibility(View.GONE);
                    trackerSpinner.setVisibility(View.VISIBLE);
                    intervalLabel.setVisibility(View.VISIBLE);
                    intervalSwitch.setVisibility(View.VISIBLE);
                    minEdit.setVisibility(View.GONE);
                }

                // Actions with no case here, and latest_update, leave every optional group hidden,
                // so customCard stays hidden as well.
                switch (action) {
                    case "latest_update":
                        dateCard.setVisibility(View.GONE);
                        break;
                    case "stops":
                    case "Idle":
                        custom1Group = View.VISIBLE;

                        custom1EditLabel.setText(R.string.reports_stop_time);
                        break;
                    case "zones":
                        multiGroup = View.VISIBLE;
                        singleGroup = View.VISIBLE;

                        custom1Label.setText(R.string.reports_zones);
                        customMultiText.setText(getString(R.string.report_none_selected));
                        // reportMode ties the shared multi-select row to an array, here zones.
                        // Each case that shows the row sets a mode and resets the row text to none
                        // selected.
                        reportMode = 0;
                        break;
                    case "routes":
                    case "routes_visiting":
                        multiGroup = View.VISIBLE;
                        singleGroup = View.VISIBLE;

                        custom1Label.setText(R.string.reports_routes);
                        customMultiText.setText(getString(R.string.report_none_selected));
                        reportMode = 2;
                        break;
                    case "event_comment":
                        customGroup = View.VISIBLE;
                        singleGroup = View.VISIBLE;
                        custom1SpinnerV = View.VISIBLE;
                        multiGroup = View.VISIBLE;

                        custom1Label.setText(R.string.reports_object_status);
                        // The first spinner shows the status labels, and getEventCommentStatus
                        // maps the chosen position to statusValues.
                        custom1Spinner.setAdapter(new TextSpinnerAdapter(getActivity(),
                                getResources().getStringArray(R.array.unit_status)));

                        custom2Label.setText(R.string.reports_events);
                        customMultiText.setText(getString(R.string.report_none_selected));
                        reportMode = 1;
                        break;
                    case "events":
                        multiGroup = View.VISIBLE;
                        singleGroup = View.VISIBLE;

                        custom1Label.setText(R.string.reports_events);
                        customMultiText.setText(getString(R.string.report_none_selected));
                        reportMode = 1;
                        break;
                    case "customer_visits":
                        singleGroup = View.VISIBLE;
                        custom1SpinnerV = View.VISIBLE;

                        custom1Label.setText(R.string.reports_customers);
                        // Fills the spinner only if the customers have loaded; otherwise it keeps
                        // the empty adapter set above.
                        populateCustomers();
                        break;
                    case "overSpeed":
                    case "underSpeed":
                        custom1Group = View.VISIBLE;

                        custom1EditLabel.setText(R.string.reports_speed_limit);
                        break;
                    case "trip":
                        custom1Group = View.VISIBLE;
                        custom2EditLabel.setVisibility(View.VISIBLE);
                        custom2Edit.setVisibility(View.VISIBLE);

                        custom1EditLabel.setText(R.string.reports_min_trip_time);
                        custom2EditLabel.setText(R.string.reports_min_trip_distance);

                        break;
                    case "round_trip":
                        singleGroup = View.VISIBLE;
                        custom1SpinnerV = View.VISIBLE;
                        custom2SpinnerV = View.VISIBLE;

                        custom1Label.setText(R.string.reports_between_zones);
                        // Both spinners list the same zones, so the same zone may be picked at
                        // both ends.
                        custom1Spinner.setAdapter(new TextSpinnerAdapter(
                                getActivity(), zones));
                        custom2Spinner.setAdapter(new TextSpinnerAdapter(
                                getActivity(), zones));
                        break;
                    case "sensors":
                        customGroup = View.VISIBLE;
                        singleGroup = View.VISIBLE;
                        custom1SpinnerV = View.VISIBLE;

                        custom2Label.setText(R.string.reports_sensor_interval);
                        custom1Label.setText(R.string.reports_sensors);

                        // Checking the switch swaps the interval label for the minutes field, and
                        // unchecking swaps them back. The switch itself stays visible either way.
                        intervalSwitch
                                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView,
                                                                 boolean isChecked) {
                                        if (isChecked) {
                                            intervalLabel.setVisibility(View.GONE);
                                            intervalSwitch.setVisibility(View.VISIBLE);
                                            minEdit.setVisibility(View.VISIBLE);
                                        } else {
                                            intervalLabel.setVisibility(View.VISIBLE);
                                            intervalSwitch.setVisibility(View.VISIBLE);
                                            minEdit.setVisibility(View.GONE);
                                        }
                                    }
                                });

                        getResources().getStringArray(R.array.report_interval);
                        // Each change of tracker refetches its sensors. The call below loads the
                        // sensors for the tracker already selected.
                        trackerSpinner
                                .setOnItemSelectedListener(new OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                               int pos, long arg3) {
                                        requestTrackerSensors();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });
                        requestTrackerSensors();
                        break;
                    case "user_login":
                        // user_login is the only action that hides every tracker and group input.
                        // getTrackerImeis then finds neither source visible and returns an empty
                        // list.
                        trackersLayout.setVisibility(View.GONE);
                        groupsLabel.setVisibility(View.GONE);
                        reportGroupsLayout.setVisibility(View.GONE);
                        trackerSpinner.setVisibility(View.GONE);
                        unitsLabel.setVisibility(View.GONE);

                        multiGroup = View.VISIBLE;
                        singleGroup = View.VISIBLE;

                        custom1Label.setText(R.string.reports_users);
                        customMultiText
                                .setText(getString(R.string.report_none_selected));
                        reportMode = 3;
                        break;
                }

                if ((custom1Group == View.VISIBLE
                        || singleGroup == View.VISIBLE
                        || custom1SpinnerV == View.VISIBLE
                        || multiGroup == View.VISIBLE
                        || customGroup == View.VISIBLE || custom2SpinnerV == View.VISIBLE)) {
                    customCard.setVisibility(View.VISIBLE);
                } else {
                    customCard.setVisibility(View.GONE);
                }

                custom1EditLabel.setVisibility(custom1Group);
                custom1Edit.setVisibility(custom1Group);

                custom1Label.setVisibility(singleGroup);
                custom2Label.setVisibility(customGroup);
                custom1Spinner.setVisibility(custom1SpinnerV);
                custom2Spinner.setVisibility(custom2SpinnerV);

                customMultiLayout.setVisibility(multiGroup);
                startDateLabel.setVisibility(dateGroup);
                startDateEdit.setVisibility(dateGroup);
                endDateLabel.setVisibility(dateGroup);
                endDateEdit.setVisibility(dateGroup);

                // The sensor inputs start hidden. populateSensors shows the right pair once a
                // sensor is selected.
                onButton.setVisibility(View.GONE);
                offButton.setVisibility(View.GONE);
                fromEdit.setVisibility(View.GONE);
                toEdit.setVisibility(View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // load trackers and reports
        trackerList = App.getTrackerList();
        // The filter works on a ReportFilter array over the cached trackers, and every tracker
        // starts counted as selected.
        trackers = new ReportFilter[trackerList.size()];
        trackerList.toArray(trackers);
        selectedTrackerCount = trackers.length;

        // The three responses may arrive in any order. successResponse handles each by its URL,
        // and the report spinner is filled only when reports/getSettings answers.
        sendRequest("reports/getSettings", ReportsResponse.class, this, apiKeyRequest);
        sendRequest("reports/getSettingsDetails", ReportDetailsResponse.class, this, apiKeyRequest);
        sendRequest("UserTrackerGroups/list", ReportGroupsResponse.class, this, apiKeyRequest);
    }

    // ---------------------- [ACTIONS]
    // ------------------------------------------------------

    private void populateSpinners() {

        // Fills the tracker and report spinners. Giving the report spinner its items lets its
        // listener lay out the form for the selected report; a failure is logged and the spinners
        // stay as they were.
        try {
            trackerSpinner.setAdapter(new TextSpinnerAdapter(getActivity(),
                    App.getTrackerList().toArray()));
            reportSpinner.setAdapter(new TextSpinnerAdapter(getActivity(), reports));

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Asks for the sensors of the tracker now selected in the single tracker spinner. The answer
     * reaches populateSensors through successResponse.
     */
    private void requestTrackerSensors() {
        SensorRequest sensorRequest = new SensorRequest(getActivity());
        sensorRequest.setLang(App.getLanguage(getActivity()));
        sensorRequest.setImei(((Tracker) trackerSpinner.getSelectedItem())
                .getImei());
        sendRequest("trackerSensors/list", SensorsResponse.class, this,
                sensorRequest);
    }

    /**
     * Paired with enableParentLayout. Each filter row disables the form while its
     * ReportFilterFragment is shown on top.
     */
    public void disableParentLayout() {
        findView(R.id.parent_layout).setEnabled(false);
    }

    /**
     * Called from every filter callback. It re-enables the form, restores the title bar the filter
     * fragment replaced, and calls onResume directly to refresh the screen.
     */
    public void enableParentLayout() {
        findView(R.id.parent_layout).setEnabled(true);
        getContainer().setTitleText(R.string.reports_title);
        getContainer().setIconBackground(R.drawable.ic_drawer);
        getContainer().setLeftText(R.string.reports_generate);
        onResume();
    }

    /**
     * Reached from either title button. It builds the criteria in a fixed order, and every
     * collector runs even after an earlier one has failed, so several messages may appear for one
     * attempt.
     */
    @SuppressWarnings("unchecked") // to avoid casting warning
    public void generateReport(View v) {
        valid = true;

        GenerateReportRequest reportRequest = new GenerateReportRequest(
                getActivity());

        try {

            // The selected report decides, by its action string, which collectors validate. Most
            // values are still sent for every action.
            Report report = (Report) reportSpinner.getSelectedItem();
            reportRequest.setReportName(report.getName());
            reportRequest.setReportAction(report.getAction());

            ReportCriteria rc = new ReportCriteria();

            rc.setMinTripDistance(getMinTripDistance(report));
            rc.setMinTripTime(getMinTripTime(report));
            rc.setEmails(collectEmails());
            rc.setPdf(AppUtils.parseIntOrZero(pdfButton.getTag().toString()) == 1);
            rc.setExcel(AppUtils.parseIntOrZero(excelButton.getTag().toString()) == 1);
            rc.setTableFields(getReportFields());
            rc.setEvents(getEventIds(report));
            rc.setRoutes(getRouteIds(report));
            rc.setUsers(getUserIds(report));
            rc.setZones(getZoneIds(report));
            rc.setObjects(getTrackerImeis());
            rc.setCustomers(getCustomerId(report));
            rc.setCustomFields(collectCustomFieldNames(report));
            rc.setSpeed(getSpeedLimit(report));
            rc.setStopMinTime(getStopMinTime(report));
            rc.setEventCommentStatus(getEventCommentStatus(report));
            rc.setSensorValue(getSensorValue(report));

            // Always holds two entries, either real zone ids or two zeros.
            ArrayList<Long> ids = getRoundTripZoneIds(report);

            rc.setZone1(ids.get(0));
            rc.setZone2(ids.get(1));

            // latest_update has no date card, so its request carries no dates, days or time
            // window.
            if (!report.getAction().equals("latest_update")) {
                rc.setEdt(requestDateFormat.format(endDate));
                rc.setSdt(requestDateFormat.format(startDate));
                rc.setDays(getSelectedDays());

                rc.setFrom(DateUtils.formatTimeHm(DateUtils.formatDateTime(fromDate)));
                rc.setTo(DateUtils.formatTimeHm(DateUtils.formatDateTime(toDate)));
                rc.setReversed(rangeBar.getSliderBgColor() != blueColor); // true when the range is inverted
            }

            reportRequest.setReportCriteria(rc);

            // The request is sent only if no collector cleared valid. Exceptions thrown while
            // building it are logged and nothing is sent.
            if (valid) {
                Logger.logDebug(new Gson().toJson(reportRequest));
                sendRequest("reports/generate", ResponsePacket.class, this,
                        reportRequest);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The bar reports slot numbers, which are stored as fromDate and toDate. The label order then
     * follows the inversion state held in the slider colour.
     */
    @Override
    public void onRangeChanged(RangeSeekBar bar, Object from, Object to) {

        fromDate = DateUtils.dateFromSlot((Integer) from);
        toDate = DateUtils.dateFromSlot((Integer) to);

        // A blue slider means a normal window shown as from–to. Any other colour means it is
        // inverted and shown as to–from.
        if (rangeBar.getSliderBgColor() == blueColor) {
            // left to right
            periodText.setText("  "
                    + DateUtils.formatTimeHm(DateUtils.formatDateTime(fromDate))
                    + " - "
                    + DateUtils.formatTimeHm(DateUtils.formatDateTime(toDate)));
        } else {
            // right to left
            periodText.setText("  "
                    + DateUtils.formatTimeHm(DateUtils.formatDateTime(toDate))
                    + " - "
                    + DateUtils.formatTimeHm(DateUtils.formatDateTime(fromDate)));
        }
    }

    // ---------------------- [LISTENERS]
    // --------------------------------------------------------

    @Override
    public void onTokenRemoved(String token) {
        // Removes one matching address, the first it finds if the same address was entered twice.
        emails.remove(token);
    }

    @Override
    public void onTokenAdded(String token) {
        emails.add(token);
    }

    /**
     * One dispatcher for the days, toggles, pickers, filter rows and title-bar buttons, chosen by
     * view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_sat_day:
                AppUtils.toggleButtonState(getActivity(), satButton);
                break;
            case R.id.tv_sun_day:
                AppUtils.toggleButtonState(getActivity(), sunButton);
                break;
            case R.id.tv_mon_day:
                AppUtils.toggleButtonState(getActivity(), monButton);
                break;
            case R.id.tv_tue_day:
                AppUtils.toggleButtonState(getActivity(), tueButton);
                break;
            case R.id.tv_wed_day:
                AppUtils.toggleButtonState(getActivity(), wedButton);
                break;
            case R.id.tv_thr_day:
                AppUtils.toggleButtonState(getActivity(), thuButton);
                break;
            case R.id.tv_fri_day:
                AppUtils.toggleButtonState(getActivity(), friButton);
                break;

            // Inverting swaps the bar and slider colours and redraws the label the other way
            // round. generateReport sends reversed whenever the slider is not blue.
            case R.id.bt_inverse_duration:
                // For example, with the window 08:00–17:00 and a blue slider, the label becomes
                // "17:00 - 08:00", the slider turns gray and the bar turns blue.
                if (rangeBar.getSliderBgColor() == blueColor) {
                    // left to right
                    periodText.setText("  "
                            + DateUtils.formatTimeHm(DateUtils
                            .formatDateTime(toDate))
                            + " - "
                            + DateUtils.formatTimeHm(DateUtils
                            .formatDateTime(fromDate)));
                    rangeBar.setBarBgColor(blueColor);
                    rangeBar.setSliderBgColor(Color.GRAY);


                } else {
                    // right to left
                    periodText.setText("  "
                            + DateUtils.formatTimeHm(DateUtils
                            .formatDateTime(fromDate))
                            + " - "
                            + DateUtils.formatTimeHm(DateUtils
                            .formatDateTime(toDate)));
                    rangeBar.setBarBgColor(Color.GRAY);
                    rangeBar.setSliderBgColor(blueColor);


                }
                // Asks for a new layout pass so the bar shows its new colours.
                rangeBar.requestLayout();
                break;

            case R.id.et_start_date:
                startPicker.show();
                break;
            case R.id.et_end_date:
                endPicker.show();
                break;

            case R.id.bt_on:
                AppUtils.toggleButtonState(getActivity(), onButton);
                break;
            case R.id.btn_off:
                AppUtils.toggleButtonState(getActivity(), offButton);
                break;
            case R.id.bttn_pdf:
                AppUtils.toggleButtonState(getActivity(), pdfButton);
                break;
            case R.id.bttn_excel:
                AppUtils.toggleButtonState(getActivity(), excelButton);
                break;

            // The group filter also rewrites the tracker flags. Each tracker is enabled exactly
            // when it shares a group with the selection, and the tracker summary text changes to
            // match.
            case R.id.ll_report_groups:

                ReportFilterFragment fragment1 = new ReportFilterFragment(reportGroups, selectedGroupCount);
                fragment1
                        .setListener(new FilterSelectionListener() {
                            @Override
                            public void onSelectionChanged(String text,
                                                           int selectedCount) {

                                enableParentLayout();
                                selectedGroupCount = selectedCount;
                                if (text != null)
                                    reportGroupsText.setText(text);

                                // With no group selected, the tracker flags and tracker text are
                                // left as they were.
                                if (selectedCount > 0) {
                                    ArrayList<Integer> groupIds = new ArrayList<>();
                                    for (int j = 0; j < reportGroups.length; j++) {
                                        if (reportGroups[j].isEnable())
                                            groupIds.add(reportGroups[j].getId());

                                    }

                                    // A tracker is enabled when the selected group ids and its own
                                    // group ids have at least one in common, and disabled
                                    // otherwise.
                                    int count = 0;
                                    for (int j = 0; j < trackerList.size(); j++) {
                                        List<?> trackerGroupIds = Arrays.asList(trackerList.get(j).getGroupIds());
                                        List<Integer> commonIds = new ArrayList<>(groupIds);
                                        commonIds.retainAll(trackerGroupIds);
                                        if (commonIds.size() > 0) {
                                            trackerList.get(j).setEnable(true);
                                            count++;
                                        } else {
                                            trackerList.get(j).setEnable(false);
                                        }
                                    }

                                    selectedTrackerCount = count;

                                    // The summary says none for zero, all when every tracker
                                    // matched, and otherwise shows the count.
                                    if (selectedTrackerCount <= 0)
                                        trackersText.setText(getString(R.string.report_none_selected));
                                    else if (selectedTrackerCount == trackers.length && selectedTrackerCount > 0)
                                        trackersText.setText(getString(R.string.reports_all_selected));
                                    else if (selectedTrackerCount > 0)
                                        trackersText.setText(getString(R.string.report_number_of_selected, selectedTrackerCount + ""));
                                }
                            }

                        });
                getContainer().addFragment(fragment1);
                disableParentLayout();
                break;
            case R.id.ll_mul_trackers:

                // The tracker filter edits the flags on the shared tracker objects, so
                // getTrackerImeis sees the change without any copying back.
                ReportFilterFragment fragment = new ReportFilterFragment(trackers, selectedTrackerCount);
                fragment.setListener(new FilterSelectionListener() {
                    @Override
                    public void onSelectionChanged(String text, int selectedCount) {

                        enableParentLayout();
                        selectedTrackerCount = selectedCount;
                        if (text != null) trackersText.setText(text);


                    }

                });
                getContainer().addFragment(fragment);
                disableParentLayout();
                break;

            case R.id.ll_report_fields:

                // Opens the field list of the currently selected report. The list is replaced
                // whenever the report type changes.
                ReportFilterFragment fragment2 = new ReportFilterFragment(reportFields, selectedReportFieldCount);
                fragment2
                        .setListener(new FilterSelectionListener() {
                            @Override
                            public void onSelectionChanged(String text,
                                                           int selectedCount) {

                                enableParentLayout();
                                selectedReportFieldCount = selectedCount;
                                if (text != null)
                                    reportFieldsText.setText(text);

                            }

                        });
                getContainer().addFragment(fragment2);
                disableParentLayout();
                break;

            case R.id.ll_custom_fields:

                ReportFilterFragment fragment3 = new ReportFilterFragment(customFields, selectedCustomFieldCount);
                fragment3
                        .setListener(new FilterSelectionListener() {
                            @Override
                            public void onSelectionChanged(String text,
                                                           int selectedCount) {

                                enableParentLayout();
                                selectedCustomFieldCount = selectedCount;
                                if (text != null)
                                    customFieldsText.setText(text);

                            }

                        });
                getContainer().addFragment(fragment3);
                disableParentLayout();
                break;

            // One row serves four lists, and reportMode picks which. The chosen count is kept per
            // list, so switching report types keeps each list's earlier selection.
            case R.id.ll_custom_multi:
                if (reportMode == 0) {
                    ReportFilterFragment fragment4 = new ReportFilterFragment(zones, selectedZoneCount);
                    fragment4
                            .setListener(new FilterSelectionListener() {
                                @Override
                                public void onSelectionChanged(String text,
                                                               int selectedCount) {

                                    enableParentLayout();
                                    selectedZoneCount = selectedCount;
                                    if (text != null)
                                        customMultiText.setText(text);

                                }

                            });
                    getContainer().addFragment(fragment4);
                    disableParentLayout();
                } else if (reportMode == 1) {
                    ReportFilterFragment fragment4 = new ReportFilterFragment(events, selectedEventCount);
                    fragment4
                            .setListener(new FilterSelectionListener() {
                                @Override
                                public void onSelectionChanged(String text,
                                                               int selectedCount) {

                                    enableParentLayout();
                                    selectedEventCount = selectedCount;
                                    if (text != null)
                                        customMultiText.setText(text);

                                }

                            });
                    getContainer().addFragment(fragment4);
                    disableParentLayout();
                } else if (reportMode == 2) {
                    ReportFilterFragment fragment4 = new ReportFilterFragment(routes, selectedRouteCount);
                    fragment4
                            .setListener(new FilterSelectionListener() {
                                @Override
                                public void onSelectionChanged(String text,
                                                               int selectedCount) {

                                    enableParentLayout();
                                    selectedRouteCount = selectedCount;
                                    if (text != null)
                                        customMultiText.setText(text);

                                }

                            });
                    getContainer().addFragment(fragment4);
                    disableParentLayout();
                } else if (reportMode == 3) {
                    ReportFilterFragment fragment4 = new ReportFilterFragment(users, selectedUserCount);
                    fragment4
                            .setListener(new FilterSelectionListener() {
                                @Override
                                public void onSelectionChanged(String text,
                                                               int selectedCount) {

                                    enableParentLayout();
                                    selectedUserCount = selectedCount;
                                    if (text != null)
                                        customMultiText.setText(text);

                                }

                            });
                    getContainer().addFragment(fragment4);
                    disableParentLayout();
                }
                break;

            // The back image sits on the left, or on the right for Arabic, so only the image on
            // the back side navigates back.
            case R.id.left_img:
                if (!LanguageUtils.isArabic(getActivity())) {
                    ((MainContainerActivity) getActivity()).handleBackNavigation();
                }
                break;

            case R.id.right_img:
                if (LanguageUtils.isArabic(getActivity())) {
                    ((MainContainerActivity) getActivity()).handleBackNavigation();
                }
                break;

            // Both title labels generate, since either may be the active side depending on layout
            // direction.
            case R.id.left_title:

                generateReport(v);
                break;

            case R.id.right_title:

                generateReport(v);
                break;
        }
    }

    // ---------------------- [LIFE CYCLE]
    // -----------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets every tracker's enable flag back to true, since the tracker and group filters left
        // some of them false on the cached tracker objects.
        if (trackers != null) {
            for (ReportFilter tracker : trackers) {
                tracker.setEnable(true);
            }
        }
    }

    /**
     * Sends each response to its handler by URL. Each handler acts only when the response message
     * is "success"; any exception is logged and ends the handling of that response.
     */
    @Override
    public void successResponse(Object result, String URL, Class<?> classType) {
        super.successResponse(result, URL, classType);
        // Responses are handled only when isAccessDenied() is false after the base class has
        // processed them.
        if (!isAccessDenied()) {
            try {
                if (URL.equals("reports/getSettings")) {
                    ReportsResponse reportsResponse = (ReportsResponse) result;
                    if (reportsResponse.getMessage().equals("success")) {

                        // Reports arrive after the listeners are in place, so filling the spinner
                        // here is what first lays out the form for a report.
                        this.reports = reportsResponse.getData();

                        trackersText.setText(getString(R.string.reports_all_selected));
                        try {
                            populateSpinners();

                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                } else if (URL.equals("UserTrackerGroups/list")) {
                    ReportGroupsResponse reportGroupsResponse = (ReportGroupsResponse) result;
                    if (reportGroupsResponse.getMessage().equals("success")) {

                        this.reportGroups = reportGroupsResponse.getData();
                    }
                } else if (URL.equals("trackerSensors/list")) {
                    SensorsResponse sensorsResponse = (SensorsResponse) result;
                    if (sensorsResponse.getMessage().equals("success")) {

                        // The loaded sensors replace any previous list, and populateSensors
                        // rebuilds the first spinner from them.
                        this.sensors = sensorsResponse.getData();
                        try {
                            populateSensors();

                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                } else if (URL.equals("reports/getSettingsDetails")) {
                    ReportDetailsResponse zonesResponse = (ReportDetailsResponse) result;
                    if (zonesResponse.getMessage().equals("success")) {

                        // These arrays back the multi-select filters and the round_trip and
                        // customer spinners. Until this response arrives the filter arrays are
                        // empty, so a filter opened before then lists nothing.
                        this.zones = zonesResponse.getData().getZones();
                        this.customers = zonesResponse.getData().getCustomers();
                        this.customFields = zonesResponse.getData().getCustomFields();
                        this.events = zonesResponse.getData().getEvents();
                        this.routes = zonesResponse.getData().getRoutes();
                        this.users = zonesResponse.getData().getUsers();

                        customFieldsText.setText(getString(R.string.report_none_selected));
                    }
                } else if (URL.equals("reports/generate")) {
                    ResponsePacket packet = (ResponsePacket) result;
                    if (packet.getMessage().equals("success")) {
                        // On success the fragment leaves the form; otherwise it shows the generic
                        // failure message and keeps the form as entered.
                        getContainer().handleBackNavigation();
                    } else {
                        DialogUtils
                                .showMessage(
                                        getActivity(),
                                        getString(R.string.reports_generate_fail));
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

}
