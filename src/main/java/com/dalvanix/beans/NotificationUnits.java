/*
 * Container of events grouped under string keys. It starts with an empty map, and setUnits
 * replaces the whole map.
 */
package com.dalvanix.beans;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NotificationUnits
{
    /**
     * Events grouped by key, kept in insertion order.
     */
    private LinkedHashMap<String, ArrayList<Event>> units;

    public NotificationUnits()
    {
        units = new LinkedHashMap<>();
    }

    /**
     * Returns the live map, so callers add groups to it directly.
     */
    public LinkedHashMap<String, ArrayList<Event>> getUnits()
    {
        return units;
    }

    public void setUnits(LinkedHashMap<String, ArrayList<Event>> units)
    {
        this.units = units;
    }
}
