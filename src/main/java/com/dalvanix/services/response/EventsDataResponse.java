/*
 * getData returns the list itself, so changes made through it alter this reply; it is null when
 * there is no data.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.Event;

import java.util.ArrayList;

/**
 * Reply whose payload is one page of events; message and count are inherited from ResponsePacket.
 */
public class EventsDataResponse extends ResponsePacket {
    private ArrayList<Event> data;

    public ArrayList<Event> getData() {
        return data;
    }
}
