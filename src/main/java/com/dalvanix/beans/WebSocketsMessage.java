package com.dalvanix.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One live update pushed over the socket, parsed by Gson using the short keys below and merged
 * into a tracker by Tracker.updateFromSocket.
 */
public class WebSocketsMessage implements Serializable {

    /**
     * Rows of position values. Only the first row is used; it needs at least 8 entries, plus an
     * optional ninth for ACC.
     */
    @SerializedName("d")
    private List<List<Object>> positionData;

    @SerializedName("cv")
    private int conectionValid;

    @SerializedName("lv")
    private int locationValid;

    @SerializedName("eh")
    private double engineHours;

    @SerializedName("o")
    private long odemeter;

    @SerializedName("e")
    private String signal;

    /**
     * v, f, s and l have no SerializedName, so Gson matches them by field name. The isVisible,
     * isFollow and isSelected getters do not read these fields.
     */
    private final boolean v;

    private final boolean f;

    private final boolean s;

    private final String[] l;

    /**
     * Sets the defaults kept when a key is absent: visible true, follow and selected false, and an
     * empty l.
     */
    public WebSocketsMessage() {
        v = true;
        f = false;
        s = false;
        l = new String[0];
    }

    /**
     * @return the conectionValid
     */
    public int getConectionValid() {
        return conectionValid;
    }

    /**
     * @return the engineHours
     */
    public double getEngineHours() {
        return engineHours;
    }


    /**
     * @return the follow flag, always false
     */
    public boolean isFollow() {
        return false;
    }

    /**
     * @return the selected flag, always false
     */
    public boolean isSelected() {
        return false;
    }

    /**
     * @return the l array
     */
    public String[] getL() {
        return l;
    }

    /**
     * @return the visible flag, always true
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * @return the locationValid
     */
    public int getLocationValid() {
        return locationValid;
    }

    /**
     * @return the odemeter
     */
    public long getOdemeter() {
        return odemeter;
    }

    /**
     * @return the positionData
     */
    public List<List<Object>> getPositionData() {
        return positionData;
    }

    /**
     * @return signal
     */
    public String getSignal() {
        return signal;
    }

    /**
     * @param conectionValid the conectionValid to set
     */
    public void setConectionValid(int conectionValid) {
        this.conectionValid = conectionValid;
    }

    /**
     * @param engineHours the engineHours to set
     */
    public void setEngineHours(double engineHours) {
        this.engineHours = engineHours;
    }

    /**
     * @param locationValid the locationValid to set
     */
    public void setLocationValid(int locationValid) {
        this.locationValid = locationValid;
    }

    /**
     * @param odemeter the odemeter to set
     */
    public void setOdemeter(long odemeter) {
        this.odemeter = odemeter;
    }

    /**
     * @param positionData the positionData to set
     */
    public void setPositionData(List<List<Object>> positionData) {
        this.positionData = positionData;
    }

    /**
     * @param signal the signal to set
     */
    public void setSignal(String signal) {
        this.signal = signal;
    }

}
