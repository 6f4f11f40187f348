/*
 * Tracker identity (imei and name) plus the update that fired an event. It implements Serializable
 * because Event, which is Serializable, holds it in a field.
 */
package com.dalvanix.beans;

import java.io.Serializable;

public class EventTracker implements Serializable
{
    private String imei;
    private String name;
    private TrackerUpdate firedUpdate;

    public TrackerUpdate getFiredUpdate()
    {
        return firedUpdate;
    }

    public String getImei()
    {
        return imei;
    }

    public String getName()
    {
        return name;
    }

    public void setFiredUpdate(TrackerUpdate firedUpdate)
    {
        this.firedUpdate = firedUpdate;
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
