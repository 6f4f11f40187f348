/*
 * Pairs any entry with a date so that entries of different classes can share one list sorted by
 * HistoryComparator; getObject gives back a plain Object.
 */
package com.dalvanix.beans;

import java.util.Comparator;
import java.util.Date;

/**
 * A history entry (Event, Drive or RouteStop) paired with the date it is sorted by.
 */
public class History {
    private Date date;
    private Object object;

    public History(Date date, Object object) {
        this.date = date;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Orders entries by date, oldest first.
     */
    public static class HistoryComparator implements Comparator<History> {
        @Override
        public int compare(History h1, History h2) {
            // A null date on either side throws NullPointerException.
            return h1.date.compareTo(h2.date);
        }
    }
}
