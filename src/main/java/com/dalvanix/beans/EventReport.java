/*
 * Adds a read-only long id to ReportFilter's name and selection flag.
 */
package com.dalvanix.beans;

/**
 * An event type a report can be limited to.
 */
public class EventReport extends ReportFilter {
    private long id;

    public long getId() {
        return id;
    }
}
