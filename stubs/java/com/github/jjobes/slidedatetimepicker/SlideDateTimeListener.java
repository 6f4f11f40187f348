// Stand-in for SlideDateTimePicker's listener (com.github.jjobes.slidedatetimepicker), which is not
// served here: told the date and time chosen in a SlideDateTimePicker.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    /**
     * There is no onDateTimeCancel here, unlike the library's listener.
     */
    public abstract void onDateTimeSet(Date date);
}
