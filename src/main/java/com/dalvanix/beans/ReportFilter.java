/*
 * Holds the name and flag that every filter shares; name stays null until setName, and toString
 * returns it as it is, null included.
 */
package com.dalvanix.beans;

/**
 * Base of everything a report can be filtered by: a name and whether it is selected. Subclasses
 * declare their own id, since their id types differ.
 */
public class ReportFilter {
    private String name;
    /**
     * Defaults to true, so a new filter counts as selected.
     */
    private boolean enable = true;

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, which spinners show as the label.
     */
    @Override
    public String toString() {
        return name;
    }
}
