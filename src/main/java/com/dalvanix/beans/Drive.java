/*
 * Single drive segment: start and end time strings, duration, speed, distance text and two
 * coordinate pairs. Instances are built from a positional row by getDrive. Route later parses the
 * date strings to place drives in time.
 */
package com.dalvanix.beans;

public class Drive
{
    private String startDate;
    private String endDate;
    private int duration;
    private int speed;
    private String distance;
    private double latitude1;
    private double longitude1;
    private double latitude2;
    private double longitude2;

    /**
     * Reads row indexes 1, 2, 3, 4, 6 and 10 to 13, ignoring the rest. The row needs at least 14
     * elements, and those read must be non-null. Otherwise an index or null-pointer exception
     * escapes, and non-numeric text throws NumberFormatException.
     */
    public static Drive getDrive(Object[] obj)
    {
        Drive returned = new Drive();

        returned.setStartDate(obj[1].toString());
        returned.setEndDate(obj[2].toString());
        // Parsed as a double and then cast, so a fraction is truncated toward zero. For example
        // "125.9" becomes 125.
        returned.setDuration((int) Double.parseDouble(obj[3].toString()));
        // Distance is kept as text, unparsed.
        returned.setDistance(obj[4].toString());
        returned.setSpeed((int) Double.parseDouble(obj[6].toString()));
        returned.setLatitude1(Double.parseDouble(obj[10].toString()));
        returned.setLongitude1(Double.parseDouble(obj[11].toString()));
        returned.setLatitude2(Double.parseDouble(obj[12].toString()));
        returned.setLongitude2(Double.parseDouble(obj[13].toString()));

        return returned;
    }

    public String getDistance()
    {
        return distance;
    }

    public int getDuration()
    {
        return duration;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public double getLatitude1()
    {
        return latitude1;
    }

    public double getLatitude2()
    {
        return latitude2;
    }

    public double getLongitude1()
    {
        return longitude1;
    }

    public double getLongitude2()
    {
        return longitude2;
    }

    public int getSpeed()
    {
        return speed;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setDistance(String distance)
    {
        this.distance = distance;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public void setLatitude1(double latitude1)
    {
        this.latitude1 = latitude1;
    }

    public void setLatitude2(double latitude2)
    {
        this.latitude2 = latitude2;
    }

    public void setLongitude1(double longitude1)
    {
        this.longitude1 = longitude1;
    }

    public void setLongitude2(double longitude2)
    {
        this.longitude2 = longitude2;
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }
}
