/*
 * Holds a last-date string, which starts empty rather than null, and a map from long ids to
 * integers, which stays null until setReadUnreadMap supplies one. The getter returns the map
 * itself, not a copy.
 */
package com.dalvanix.beans;

import java.util.HashMap;

public class EventConfiguration
{
    private String lastDate;
    private HashMap<Long, Integer> readUnreadMap;

    public EventConfiguration()
    {
        lastDate = "";
    }

    public String getLastDate()
    {
        return lastDate;
    }

    public HashMap<Long, Integer> getReadUnreadMap()
    {
        return readUnreadMap;
    }

    public void setLastDate(String lastDate)
    {
        this.lastDate = lastDate;
    }

    public void setReadUnreadMap(HashMap<Long, Integer> readUnreadMap)
    {
        this.readUnreadMap = readUnreadMap;
    }
}
