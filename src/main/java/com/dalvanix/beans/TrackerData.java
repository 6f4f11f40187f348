package com.dalvanix.beans;

/**
 * Status block for one tracker, filled by Tracker.updateFromSocket on each socket message; follow,
 * selected and visible are overwritten there every time.
 */
public class TrackerData {
    private int validLocation;
    private double engineHours;
    private long odometer;
    private String error;
    private boolean visible;
    private boolean selected;
    private boolean follow;




    /**
     * @return the engineHours
     */
    public double getEngineHours() {
        return engineHours;
    }
    /**
     * @return the error
     */
    public String getError() {
        return error;
    }

    /**
     * @return the odometer
     */
    public long getOdometer() {
        return odometer;
    }

    /**
     * @return the validLocation
     */
    public int getValidLocation() {
        return validLocation;
    }

    /**
     * @return the follow
     */
    public boolean isFollow() {
        return follow;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @param engineHours the engineHours to set
     */
    public void setEngineHours(double engineHours) {
        this.engineHours = engineHours;
    }
    /**
     * @param error the error to set
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * @param follow the follow to set
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    /**
     * @param odometer the odometer to set
     */
    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @param validLocation the validLocation to set
     */
    public void setValidLocation(int validLocation) {
        this.validLocation = validLocation;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    @Override
    public String toString() {
        // Used as text for logging. error prints as null when the message carried no signal value.
        return "validLocation: "+validLocation+" , odometer: "+odometer+" , engineHours: "+
                engineHours+" , visible: "+visible+" , selected: "+
                selected+" , follow: "+follow+" , error: "+error;
    }


}
