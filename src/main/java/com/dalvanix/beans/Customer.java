/*
 * Adds a read-only numeric id to the inherited name and selection flag.
 */
package com.dalvanix.beans;

/**
 * A customer, picked for customer_visits reports.
 */
public class Customer extends ReportFilter {
    private long id;

    public long getId() {
        return id;
    }
}
