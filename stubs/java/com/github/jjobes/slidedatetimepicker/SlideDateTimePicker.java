// Stand-in for jjobes' SlideDateTimePicker (com.github.jjobes.slidedatetimepicker), which is not
// served here: show() opens a dialog with a date picker and a time picker, starting at the initial
// date and going no later than the max date; OK hands the chosen date to the listener.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    private final FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    private Date initialDate;
    private Date maxDate;
    private int indicatorColor;

    private SlideDateTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Unlike the library, which throws NullPointerException from show() when no listener is set,
     * nothing is checked here, so a missing listener fails only when OK is pressed.
     */
    public void show() {
        DateTimeDialog dialog = new DateTimeDialog();
        dialog.picker = this;
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {

        private final SlideDateTimePicker picker;

        public Builder(FragmentManager fm) {
            picker = new SlideDateTimePicker(fm);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.initialDate = initialDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            picker.maxDate = maxDate;
            return this;
        }

        /** Colour of the line between the date and the time. */
        public Builder setIndicatorColor(int indicatorColor) {
            picker.indicatorColor = indicatorColor;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    /** The dialog; kept over configuration changes so that it keeps its picker. */
    public static class DateTimeDialog extends DialogFragment {

        private SlideDateTimePicker picker;

        public DateTimeDialog() {
            setRetainInstance(true);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            if (picker.initialDate != null) calendar.setTime(picker.initialDate);
            final DatePicker datePicker = new DatePicker(getActivity());
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            if (picker.maxDate != null) datePicker.setMaxDate(picker.maxDate.getTime());
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            View indicator = new View(getActivity());
            indicator.setBackgroundColor(picker.indicatorColor);

            // The date and time pickers are stacked in one scrolling column, whereas the library
            // shows them as two sliding tabs.
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (2 * getResources().getDisplayMetrics().density)));
            layout.addView(timePicker);
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(layout);

            // Cancel only dismisses this dialog, while the library's cancel also calls the
            // listener's onDateTimeCancel.
            return new AlertDialog.Builder(getActivity())
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        chosen.set(Calendar.MILLISECOND, 0);
                        Date date = chosen.getTime();
                        // The max date limits the time on the last day as well.
                        if (picker.maxDate != null && date.after(picker.maxDate)) date = picker.maxDate;
                        picker.listener.onDateTimeSet(date);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
