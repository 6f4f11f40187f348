/*
 * Route data for a time span: totals plus raw Object[] rows for track points, stops, drives and
 * events. getDrive picks the track points inside one drive's time window. sortRoute merges events,
 * drives and long-enough stops into one list ordered by History.HistoryComparator.
 */
package com.dalvanix.beans;

import android.app.Activity;

import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Route
{
    private double routeLength;
    private long stopsDuration;
    private long drivesDuration;
    private long engineWork;
    /**
     * Each row is decoded with RouteItem.getRouteItem when needed, not stored as objects.
     */
    private Object[][] route;
    private Object[][] stops;
    private Object[][] drives;
    private Object[][] events;

    /**
     * The try wraps the whole scan. An unparseable drive date yields an empty result, and the
     * first failing row ends the scan, returning the points gathered so far.
     */
    public static Object[][] getDrive(Route route, Drive drive)
    {
        ArrayList<Object[]> drives = new ArrayList<>();
        try
        {
            Date minDate = DateUtils.parseDateTime(drive.getStartDate());
            Date maxDate = DateUtils.parseDateTime(drive.getEndDate());
            for (Object[] obj : route.getRoute())
            {
                RouteItem item = RouteItem.getRouteItem(obj);
                // The test that follows keeps a point when the signs of the two compareTo results
                // agree or one is zero, i.e. start ≤ date ≤ end, inclusive. For a 10:00–10:30
                // drive, 10:15 gives (-1)(-1)=1 and is kept, while 09:50 gives (1)(-1)=-1 and is
                // dropped.
                Date date = item.getDate();
                // keep points lying between the drive's start and end
                if (minDate.compareTo(date) * date.compareTo(maxDate) >= 0)
                {
                    drives.add(obj);
                }
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
        return drives.toArray(new Object[drives.size()][]);
    }

    /**
     * Wraps each item in a History keyed by its time: events by server time, and drives and stops
     * by start time. Date parse failures are logged and that row is skipped. Event.getEvent and
     * Drive.getDrive run outside the try, so their exceptions propagate.
     */
    public static Object[] sortRoute(Activity act, Route route)
    {
        ArrayList<History> list = new ArrayList<>();
        Object[][] eventsArr = route.getEvents();
        for (Object[] events : eventsArr)
        {
            Event event = Event.getEvent(events);
            try
            {
                list.add(new History(DateUtils.parseDateTime(event.getTracker().getFiredUpdate().getOnServer()), event));
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
        }

        Object[][] drivesArr = route.getDrives();
        for (Object[] drives : drivesArr)
        {
            Drive drive = Drive.getDrive(drives);
            try
            {
                list.add(new History(DateUtils.parseDateTime(drive.getStartDate()), drive));
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
        }

        Settings setting = Settings.loadSettings(act);
        int selectedPosition = setting.getMinStopDurationPosition();
        // The stored position indexes a resource int array to get the threshold. The threshold is
        // compared directly with secondsBetween, so a value of 300 drops a stop lasting 299.
        int minStopDuration = act.getResources().getIntArray(R.array.min_stop_duration_values)[selectedPosition];
        Object[][] stopsArr = route.getStops();
        for (Object[] stops : stopsArr)
        {
            RouteStop stop = RouteStop.getRouteStop(stops);
            try
            {
                long stopDur = DateUtils.secondsBetween(DateUtils.parseDateTime(stop.getStart()), DateUtils.parseDateTime(stop.getEnd()));
                if (stopDur >= minStopDuration)
                    list.add(new History(DateUtils.parseDateTime(stop.getStart()), stop));
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
        }
        Collections.sort(list, new History.HistoryComparator());
        // The result mixes Event, Drive and RouteStop objects, so callers must check each
        // element's type.
        Object[] objArr = new Object[list.size()];
        for (int i = 0; i < list.size(); i++)
            objArr[i] = list.get(i).getObject();
        return objArr;
    }

    public Object[][] getDrives()
    {
        return drives;
    }

    public long getDrivesDuration()
    {
        return drivesDuration;
    }

    public long getEngineWork()
    {
        return engineWork;
    }

    public Object[][] getEvents()
    {
        return events;
    }

    public Object[][] getRoute()
    {
        return route;
    }

    public double getRouteLength()
    {
        return routeLength;
    }

    public Object[][] getStops()
    {
        return stops;
    }

    public long getStopsDuration()
    {
        return stopsDuration;
    }

    public void setDrives(Object[][] drives)
    {
        this.drives = drives;
    }

    public void setDrivesDuration(long drivesDuration)
    {
        this.drivesDuration = drivesDuration;
    }

    public void setEngineWork(long engineWork)
    {
        this.engineWork = engineWork;
    }

    public void setEvents(Object[][] events)
    {
        this.events = events;
    }

    public void setRoute(Object[][] route)
    {
        this.route = route;
    }

    public void setRouteLength(double routeLength)
    {
        this.routeLength = routeLength;
    }

    public void setStops(Object[][] stops)
    {
        this.stops = stops;
    }

    public void setStopsDuration(long stopsDuration)
    {
        this.stopsDuration = stopsDuration;
    }
}
