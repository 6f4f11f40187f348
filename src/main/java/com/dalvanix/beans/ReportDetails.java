/*
 * Groups the lookup arrays a report screen draws from: users, zones, routes, events, custom fields
 * and customers. Nothing is initialised, so every getter returns null until its setter runs.
 * Setters keep the array passed in, and getters hand back that same array.
 */
package com.dalvanix.beans;

public class ReportDetails
{
    /**
     * Arrays rather than lists, so their size is fixed once set.
     */
    private ReportUsers[] users;
    private Zone[] zones;
    private ReportRoutes[] routes;
    private EventReport[] events;
    private CustomField[] customFields;
    private Customer[] customers;

    public CustomField[] getCustomFields()
    {
        return customFields;
    }

    public Customer[] getCustomers()
    {
        return customers;
    }

    public EventReport[] getEvents()
    {
        return events;
    }

    public ReportRoutes[] getRoutes()
    {
        return routes;
    }

    public ReportUsers[] getUsers()
    {
        return users;
    }

    public Zone[] getZones()
    {
        return zones;
    }

    public void setCustomFields(CustomField[] customFields)
    {
        this.customFields = customFields;
    }

    public void setCustomers(Customer[] customers)
    {
        this.customers = customers;
    }

    public void setEvents(EventReport[] events)
    {
        this.events = events;
    }

    public void setRoutes(ReportRoutes[] routes)
    {
        this.routes = routes;
    }

    public void setUsers(ReportUsers[] users)
    {
        this.users = users;
    }

    public void setZones(Zone[] zones)
    {
        this.zones = zones;
    }
}
