/*
 * A long id alongside the inherited name and selection flag.
 */
package com.dalvanix.beans;

/**
 * A user a login report can be limited to.
 */
public class ReportUsers extends ReportFilter {
    private long id;

    public long getId() {
        return id;
    }
}
