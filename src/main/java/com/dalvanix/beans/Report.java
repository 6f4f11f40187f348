/*
 * Adds a read-only int id, an action and a column array to the inherited filter fields; fields is
 * null when the settings carry none.
 */
package com.dalvanix.beans;

/**
 * A report type from "reports/getSettings": its action (e.g. "trip", "zones") and the table
 * fields it can show. Id 10 is the events report.
 */
public class Report extends ReportFilter {
    private int id;
    private String action;
    private ReportField[] fields;

    public String getAction() {
        return action;
    }

    public ReportField[] getFields() {
        return fields;
    }

    public int getId() {
        return id;
    }
}
