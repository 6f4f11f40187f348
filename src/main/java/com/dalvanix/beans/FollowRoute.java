/*
 * Result of a route query: destination address, total distance and duration as doubles, and the
 * route lines. Every field is unset until its setter runs.
 */
package com.dalvanix.beans;

public class FollowRoute
{
    private String address;
    private double totalDistance;
    private double totalDuration;
    private FollowRouteLine[] lines;

    public String getAddress()
    {
        return address;
    }

    public FollowRouteLine[] getLines()
    {
        return lines;
    }

    public double getTotalDistance()
    {
        return totalDistance;
    }

    public double getTotalDuration()
    {
        return totalDuration;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setLines(FollowRouteLine[] lines)
    {
        this.lines = lines;
    }

    public void setTotalDistance(double totalDistance)
    {
        this.totalDistance = totalDistance;
    }

    public void setTotalDuration(double totalDuration)
    {
        this.totalDuration = totalDuration;
    }

    /**
     * Shows the totals and address only, omitting the lines.
     */
    @Override
    public String toString()
    {
        return "totalDistance: " + totalDistance +
                " - totalDuration: " + totalDuration +
                " - address: " + address;
    }
}
