/*
 * setItems keeps the given map itself; getItems is null until then, and an IMEI with no entry maps
 * to null.
 */
package com.dalvanix.beans;

import java.util.Map;

/**
 * The stored hidden flag of each tracker, keyed by IMEI.
 */
public class TrackerVisibilityItems {
    private Map<String, Boolean> items;

    public Map<String, Boolean> getItems() {
        return items;
    }

    public void setItems(Map<String, Boolean> items) {
        this.items = items;
    }
}
