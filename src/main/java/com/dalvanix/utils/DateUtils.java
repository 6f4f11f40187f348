/*
 * Converts between Date objects and "yyyy-MM-dd HH:mm:ss" strings, reformats such strings for
 * display, and turns elapsed time into short labels such as "2h 5min". The string reformatters
 * parse with the same pattern as parseDateTime; on a ParseException they log through Logger and
 * return the input text unchanged. The elapsed-time methods clamp negative differences to zero.
 * durationBetween and formatSeconds split a total into hours, minutes and seconds and hand those
 * to formatDuration, which picks the largest non-zero units.
 */
package com.dalvanix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Date addMinutes(Date date, int minutes) {
        long timeInMillis = date.getTime();
        // The int minutes is widened to long by the 60000L factor before multiplying, so large
        // counts do not wrap; 90 minutes adds 5,400,000 ms.
        return new java.util.Date(timeInMillis + (minutes * 60000L));
    }

    public static String formatDateTime(Date datetime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(datetime);
    }

    /**
     * Example: 3725 s gives 1 h, 2 min and 5 s, which formatDuration renders as "1h 2min", because
     * seconds are dropped once hours are shown.
     */
    public static String formatSeconds(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return formatDuration(hours, minutes, seconds);
    }

    /**
     * At most the two largest units are shown. Days and leftover hours are shown when hours >= 24,
     * and minutes are then ignored. Hours and minutes are shown under a day. Otherwise only
     * minutes, or only seconds. Examples: (49, 10, 0) gives "2d 1h"; (24, 30, 0) gives "1d"
     * because remainingHours is 0; (0, 0, 42) gives "42sec"; (0, 0, 0) gives "0sec".
     */
    public static String formatDuration(long hours, long minutes, long seconds) {
        String ret = "";
        if (hours >= 24) {
            long days = (hours / 24);
            ret += String.valueOf(days) + "d";
            long remainingHours = hours - (days * 24);
            if (remainingHours >= 1) {
                ret += " " + String.valueOf(remainingHours) + "h";
            }
        } else if (hours >= 1) {
            ret += String.valueOf(hours) + "h";
            if (minutes >= 1 && minutes <= 59) {
                ret += " " + String.valueOf(minutes) + "min";
            }
        } else if (minutes >= 1 && minutes <= 59) {
            ret += String.valueOf(minutes) + "min";
        } else {
            ret += String.valueOf(seconds) + "sec";
        }
        return ret;
    }

    /**
     * A stored time of 14:05:00 becomes "02:05 PM". Unparseable input comes back as it was passed
     * in.
     */
    public static String formatTime12h(String date) {
        String ret = date;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date);
            ret = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(d);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return ret;
    }

    public static String formatTimeHm(String date) {
        String ret = date;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date);
            ret = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(d);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return ret;
    }

    public static String formatDateDmy(String date) {
        String ret = date;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date);
            ret = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).format(d);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * The result is whole elapsed seconds, 0 if endDate is before startDate. Recombining the parts
     * returns the same total: 3725 s gives 5 + 2*60 + 1*3600 = 3725.
     */
    public static long hmsSecondsBetween(Date startDate, Date endDate) {
        long ret = 0;
        try {
            long diff = endDate.getTime() - startDate.getTime();
            if (diff < 0) {
                diff = 0;
            }
            ret = (long) (diff / 1000.0); //milli to sec

            long mins = (long) (ret / 60.0); //sec to minute
            long hours = (long) (mins / 60.0); //minute to hours

            ret = (ret % 60) + (mins % 60) * 60 + (hours * 60 * 60);

        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * The arguments are ordered with the later time first. If either string fails to parse, the
     * exception is logged and "" is returned.
     */
    public static String durationBetween(String dateTo, String dateFrom) {
        String ret = "";
        try {
            Date d1 = parseDateTime(dateFrom);
            Date d2 = parseDateTime(dateTo);

            long diff = d2.getTime() - d1.getTime();

            if (diff < 0) {
                diff = 0;
            }

            long secondsInMilli = 1000;

            // Example: 90,061,000 ms gives 90061 s, 1501 min and 25 h, so formatDuration(25, 1, 1)
            // yields "1d 1h".
            long totalSeconds = (long) (diff / (double) secondsInMilli);
            long totalMins = (long) (totalSeconds / (double) 60);
            long totalHrs = (long) (totalMins / (double) 60);
            ret = formatDuration(totalHrs, totalMins % 60, totalSeconds % 60);

        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    public static long secondsBetween(Date startDate, Date endDate) {
        long ret = 0;
        try {
            long diff = endDate.getTime() - startDate.getTime();
            if (diff < 0) {
                diff = 0;
            }
            ret = (long) (diff / 1000.0); //milli to sec
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * Uses the current day in the default time zone. The millisecond field keeps its value from
     * the current instant, because only hour, minute and second are set.
     */
    public static Date endOfDay() {
        Calendar calEnd = Calendar.getInstance();

        calEnd.set(Calendar.HOUR_OF_DAY, 23);
        calEnd.set(Calendar.MINUTE, 59);
        calEnd.set(Calendar.SECOND, 59);

        return calEnd.getTime();
    }

    /**
     * Each slot is 5 minutes after a fixed base midnight, so slot 12 maps to 01:00 on the base
     * day. Returns null only if the constant fails to parse.
     */
    public static Date dateFromSlot(int slot) {
        Date date = null;
        try {
            date = DateUtils.parseDateTime("2017-01-01 00:00:00");
            date = DateUtils.addMinutes(date, slot * 5);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return date;
    }

    /**
     * Mirrors endOfDay: it gives 00:00:00 of today, and the milliseconds are again left as they
     * were.
     */
    public static Date startOfDay() {
        Calendar calStart = Calendar.getInstance();

        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);

        return calStart.getTime();
    }

    public static String nowString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date());
    }

    /**
     * Both blank input, as judged by AppUtils.isEmptyString, and the all-zero placeholder
     * timestamp count as "no date".
     */
    public static boolean isEmptyDateTime(String date) {
        if (AppUtils.isEmptyString(date, true)) {
            return true;
        }
        return date.equals("0000-00-00 00:00:00");
    }

    /**
     * A new SimpleDateFormat is made on each call, because that class is not safe to share across
     * threads.
     */
    public static Date parseDateTime(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.parse(date);
    }

}
