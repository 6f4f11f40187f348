/*
 * Adds a read-only long id to the inherited filter fields.
 */
package com.dalvanix.beans;

/**
 * A user route a routes report can be limited to.
 */
public class ReportRoutes extends ReportFilter {
    private long id;

    public long getId() {
        return id;
    }
}
