/*
 * A read-only long id on top of ReportFilter's name and flag.
 */
package com.dalvanix.beans;

/**
 * A user zone; selected ids go into zone reports, and round_trip takes two.
 */
public class Zone extends ReportFilter {
    private long id;

    public long getId() {
        return id;
    }
}
