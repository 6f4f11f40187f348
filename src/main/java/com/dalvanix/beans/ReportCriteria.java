/*
 * Mutable set of report parameters: speed and stop thresholds, start/end and from/to strings, id
 * selections of zones, routes, events and users, object names, days, table and custom fields,
 * output formats and email recipients. The constructor gives every list an empty ArrayList and
 * every string "". Getters therefore never return null unless a setter is passed null. sensorValue
 * is the exception and stays null until set. Collection getters return the live lists, so adding
 * to them changes the criteria.
 */
package com.dalvanix.beans;

import java.util.ArrayList;

public class ReportCriteria
{
    private int speed;
    /**
     * Not initialised by the constructor, so it stays null until setSensorValue runs.
     */
    private SensorValue sensorValue;
    private int stopMinTime;
    /**
     * Both trip minimums default to 0 and have setters but no getters in this class.
     */
    private int minTripTime;
    private int minTripDistance;
    private String sdt;
    private String edt;
    private ArrayList<ReportField> tableFields;
    private ArrayList<String> customFields;
    private ArrayList<Long> zones;
    private ArrayList<Long> routes;
    private ArrayList<Long> events;
    private ArrayList<Long> users;
    /**
     * Objects are identified by strings, unlike the Long ids of zones, routes, events and users.
     */
    private ArrayList<String> objects;
    private String eventCommentStatus;
    /**
     * Single selections default to 0 rather than to an empty list.
     */
    private long zone1;
    private long zone2;
    private long customers;
    private ArrayList<String> days;
    private String from;
    private String to;
    /**
     * The getter is isReversed() and the setter is setReversed(boolean).
     */
    private boolean isReversed;
    private boolean pdf;
    private boolean excel;
    private ArrayList<String> emails;

    /**
     * Fills in defaults: numbers 0, strings "", lists empty, reversal off, PDF and Excel on.
     */
    public ReportCriteria()
    {
        speed = 0;
        stopMinTime = 0;
        sdt = "";
        edt = "";
        tableFields = new ArrayList<>();
        customFields = new ArrayList<>();
        zones = new ArrayList<>();
        routes = new ArrayList<>();
        events = new ArrayList<>();
        users = new ArrayList<>();
        objects = new ArrayList<>();
        zone1 = 0;
        zone2 = 0;
        customers = 0;
        eventCommentStatus = "";
        days = new ArrayList<>();
        from = "";
        to = "";
        isReversed = false;
        // Both output formats start enabled, so callers opt out by clearing them.
        pdf = true;
        excel = true;
        emails = new ArrayList<>();
    }

    public ArrayList<String> getCustomFields()
    {
        return customFields;
    }

    public long getCustomers()
    {
        return customers;
    }

    public ArrayList<String> getDays()
    {
        return days;
    }

    public String getEdt()
    {
        return edt;
    }

    public ArrayList<String> getEmails()
    {
        return emails;
    }

    public String getEventCommentStatus()
    {
        return eventCommentStatus;
    }

    public ArrayList<Long> getEvents()
    {
        return events;
    }

    public String getFrom()
    {
        return from;
    }

    public ArrayList<String> getObjects()
    {
        return objects;
    }

    public ArrayList<Long> getRoutes()
    {
        return routes;
    }

    public String getSdt()
    {
        return sdt;
    }

    public SensorValue getSensorValue()
    {
        return sensorValue;
    }

    public int getSpeed()
    {
        return speed;
    }

    public int getStopMinTime()
    {
        return stopMinTime;
    }

    public ArrayList<ReportField> getTableFields()
    {
        return tableFields;
    }

    public String getTo()
    {
        return to;
    }

    public ArrayList<Long> getUsers()
    {
        return users;
    }

    public long getZone1()
    {
        return zone1;
    }

    public long getZone2()
    {
        return zone2;
    }

    public ArrayList<Long> getZones()
    {
        return zones;
    }

    public boolean isExcel()
    {
        return excel;
    }

    public boolean isPdf()
    {
        return pdf;
    }

    /**
     * Reads the field of the same name.
     */
    public boolean isReversed()
    {
        return isReversed;
    }

    public void setCustomFields(ArrayList<String> customFields)
    {
        this.customFields = customFields;
    }

    public void setCustomers(long customers)
    {
        this.customers = customers;
    }

    public void setDays(ArrayList<String> days)
    {
        this.days = days;
    }

    public void setEdt(String edt)
    {
        this.edt = edt;
    }

    public void setEmails(ArrayList<String> emails)
    {
        this.emails = emails;
    }

    public void setEventCommentStatus(String eventCommentStatus)
    {
        this.eventCommentStatus = eventCommentStatus;
    }

    public void setEvents(ArrayList<Long> events)
    {
        this.events = events;
    }

    public void setExcel(boolean excel)
    {
        this.excel = excel;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public void setMinTripDistance(int minTripDistance)
    {
        this.minTripDistance = minTripDistance;
    }

    public void setMinTripTime(int minTripTime)
    {
        this.minTripTime = minTripTime;
    }

    public void setObjects(ArrayList<String> objects)
    {
        this.objects = objects;
    }

    public void setPdf(boolean pdf)
    {
        this.pdf = pdf;
    }

    /**
     * Assigns the isReversed field; there is no field named reversed.
     */
    public void setReversed(boolean reversed)
    {
        isReversed = reversed;
    }

    public void setRoutes(ArrayList<Long> routes)
    {
        this.routes = routes;
    }

    public void setSdt(String sdt)
    {
        this.sdt = sdt;
    }

    public void setSensorValue(SensorValue sensorValue)
    {
        this.sensorValue = sensorValue;
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public void setStopMinTime(int stopMinTime)
    {
        this.stopMinTime = stopMinTime;
    }

    public void setTableFields(ArrayList<ReportField> tableFields)
    {
        this.tableFields = tableFields;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public void setUsers(ArrayList<Long> users)
    {
        this.users = users;
    }

    public void setZone1(long zone1)
    {
        this.zone1 = zone1;
    }

    public void setZone2(long zone2)
    {
        this.zone2 = zone2;
    }

    public void setZones(ArrayList<Long> zones)
    {
        this.zones = zones;
    }
}
