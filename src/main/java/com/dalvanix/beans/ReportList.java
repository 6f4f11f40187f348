/*
 * Read-only except for status, which setStatus changes so that a newer progress value updates the
 * row in place.
 */
package com.dalvanix.beans;

/**
 * A generated report in the archive; status runs from 0 to 100, and 100 means ready.
 */
public class ReportList {
    private String id;
    private String title;
    private String from, to;
    /**
     * Stays 0 if the reply has no status.
     */
    private int status;

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTo() {
        return to;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
