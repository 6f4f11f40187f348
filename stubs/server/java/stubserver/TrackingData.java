// Stand-in for the tracking server: the data it holds (stubs/server/data.json) and what it computes
// from it (positions, histories with drives and stops, events, addresses, routes).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TrackingData {

    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One position message of a unit. */
    static class Point {
        LocalDateTime time;
        double lat, lng, speed, angle;
        int acc;
    }

    /** One event of a unit, fired at one of its points. */
    static class Event {
        long id;
        String type, desc;
        Unit unit;
        Point at;
    }

    static class Unit {
        JsonObject def;
        String imei;
        boolean online;
        final List<Point> points = new ArrayList<>();

        Point last() {
            return points.get(points.size() - 1);
        }

        String params(Point p) {
            return def.get("params").getAsString() + "|" + def.get("accParam").getAsString() + "=" + p.acc;
        }
    }

    final JsonObject root;
    final Map<String, Unit> units = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();
    private long nextEventId;

    /**
     * Reads the data file. Point times are stored as minutes before now, so the history always
     * ends around the moment the server starts.
     */
    TrackingData(Path file) throws IOException {
        root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        for (JsonElement e : root.getAsJsonArray("units")) {
            Unit unit = new Unit();
            unit.def = e.getAsJsonObject();
            unit.imei = unit.def.get("imei").getAsString();
            unit.online = unit.def.get("online").getAsBoolean();
            for (JsonElement r : unit.def.getAsJsonArray("points")) {
                JsonArray row = r.getAsJsonArray();
                Point p = new Point();
                p.time = now.minusMinutes(row.get(0).getAsLong());
                p.lat = row.get(1).getAsDouble();
                p.lng = row.get(2).getAsDouble();
                p.speed = row.get(3).getAsDouble();
                p.angle = row.get(4).getAsDouble();
                p.acc = row.get(5).getAsInt();
                unit.points.add(p);
            }
            units.put(unit.imei, unit);
        }
        for (JsonElement e : root.getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            Unit unit = units.get(o.get("imei").getAsString());
            addEvent(unit, unit.points.get(o.get("p").getAsInt()), o.get("type").getAsString(), o.get("desc").getAsString());
            nextEventId = Math.max(nextEventId, o.get("id").getAsLong());
            events.get(events.size() - 1).id = o.get("id").getAsLong();
        }
    }

    JsonArray array(String name) {
        return root.getAsJsonArray(name);
    }

    Event addEvent(Unit unit, Point at, String type, String desc) {
        Event ev = new Event();
        ev.id = ++nextEventId;
        ev.unit = unit;
        ev.at = at;
        ev.type = type;
        ev.desc = desc;
        events.add(ev);
        return ev;
    }

    /**
     * Appends a position to the unit and fires the events the move causes: entering or leaving a
     * zone, and passing the speed limit.
     */
    Point addPoint(Unit unit, double lat, double lng, double speed, double angle, int acc) {
        Point prev = unit.last();
        Point p = new Point();
        // the tracker's time: the server receives the message two seconds later, now
        p.time = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).minusSeconds(2);
        p.lat = lat;
        p.lng = lng;
        p.speed = speed;
        p.angle = angle;
        p.acc = acc;
        unit.points.add(p);
        unit.online = true;
        for (JsonElement z : array("zones")) {
            JsonObject zone = z.getAsJsonObject();
            boolean was = inCircle(zone, prev), is = inCircle(zone, p);
            if (was != is)
                addEvent(unit, p, is ? "zone_in" : "zone_out", (is ? "Entered zone " : "Left zone ") + zone.get("name").getAsString());
        }
        int limit = root.get("speedLimit").getAsInt();
        if (speed > limit && prev.speed <= limit)
            addEvent(unit, p, "overspeed", "Overspeed " + (int) speed + " km/h (limit " + limit + ")");
        return p;
    }

    // ---------------------------------------------------------------- geometry

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static double km(Point a, Point b) {
        return km(a.lat, a.lng, b.lat, b.lng);
    }

    static boolean inCircle(JsonObject area, Point p) {
        return km(area.get("lat").getAsDouble(), area.get("lng").getAsDouble(), p.lat, p.lng) * 1000
                <= area.get("radius").getAsDouble();
    }

    static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    /** "2.3 km NE of Abdali (31.97, 35.92)": the nearest place of the data and the coordinates. */
    String address(double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : array("places")) {
            JsonObject place = e.getAsJsonObject();
            double d = km(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = place;
            }
        }
        String coords = " (" + round(lat, 5) + ", " + round(lng, 5) + ")";
        if (bestKm < 0.3)
            return best.get("name").getAsString() + coords;
        double dy = lat - best.get("lat").getAsDouble(), dx = (lng - best.get("lng").getAsDouble()) * Math.cos(Math.toRadians(lat));
        String[] dirs = {"E", "NE", "N", "NW", "W", "SW", "S", "SE"};
        String dir = dirs[(int) Math.round((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360 / 45) % 8];
        return round(bestKm, 1) + " km " + dir + " of " + best.get("name").getAsString() + coords;
    }

    /** Google's encoded polyline format (precision 5). */
    static String encodePolyline(List<double[]> path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : path) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- units and history

    static String time(LocalDateTime t) {
        return FORMAT.format(t);
    }

    static long seconds(LocalDateTime from, LocalDateTime to) {
        return Duration.between(from, to).getSeconds();
    }

    /** The unit's points within from..to, ends included. */
    static List<Point> between(Unit unit, LocalDateTime from, LocalDateTime to) {
        List<Point> list = new ArrayList<>();
        for (Point p : unit.points)
            if (!p.time.isBefore(from) && !p.time.isAfter(to))
                list.add(p);
        return list;
    }

    JsonObject location(Point p) {
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", p.lat);
        loc.addProperty("lng", p.lng);
        loc.addProperty("add", address(p.lat, p.lng));
        return loc;
    }

    /** A TrackerUpdate: the unit's state at point p. */
    JsonObject update(Unit unit, Point p) {
        JsonObject u = new JsonObject();
        u.addProperty("onServer", time(p.time.plusSeconds(2)));
        u.addProperty("onTracker", time(p.time));
        u.addProperty("onSpeed", (int) p.speed);
        u.addProperty("onAngle", p.angle);
        u.addProperty("onAltitude", unit.def.get("alt").getAsDouble());
        u.addProperty("onAcc", p.acc);
        u.addProperty("onVC", unit.online ? 1 : 0);
        u.addProperty("onParams", unit.params(p));
        u.add("onLocation", location(p));
        return u;
    }

    double odometer(Unit unit) {
        return round(unit.def.get("odometer").getAsDouble() + length(unit.points), 1);
    }

    long engineHours(Unit unit) {
        return unit.def.get("engineHours").getAsLong() + engineSeconds(unit.points) / 3600;
    }

    /** A Tracker as userTrackers/list gives it. */
    JsonObject tracker(Unit unit) {
        JsonObject t = new JsonObject();
        for (String key : new String[]{"imei", "name", "icon", "groupIds", "deviceType", "deviceSerial", "simNumber", "accParam"})
            t.add(key, unit.def.get(key));
        t.addProperty("hidden", false);
        t.addProperty("active", true);
        t.addProperty("enable", true);
        t.addProperty("liveTrackingData", "");
        t.addProperty("totalOdometer", odometer(unit));
        // in seconds: the app shows whole hours of it
        t.addProperty("totalEngineHours", engineHours(unit) * 3600);
        t.add("lastUpdate", update(unit, unit.last()));
        return t;
    }

    /** An Event as userEventsData/list gives it. */
    JsonObject event(Event ev) {
        JsonObject tracker = new JsonObject();
        tracker.addProperty("imei", ev.unit.imei);
        tracker.add("name", ev.unit.def.get("name"));
        tracker.add("firedUpdate", update(ev.unit, ev.at));
        JsonObject o = new JsonObject();
        o.addProperty("id", ev.id);
        o.addProperty("type", ev.type);
        o.addProperty("desc", ev.desc);
        o.add("tracker", tracker);
        return o;
    }

    static double length(List<Point> pts) {
        double sum = 0;
        for (int i = 1; i < pts.size(); i++)
            sum += km(pts.get(i - 1), pts.get(i));
        return sum;
    }

    /** Seconds between consecutive points while the engine was on at the first of them. */
    static long engineSeconds(List<Point> pts) {
        long sum = 0;
        for (int i = 1; i < pts.size(); i++)
            if (pts.get(i - 1).acc == 1)
                sum += seconds(pts.get(i - 1).time, pts.get(i).time);
        return sum;
    }

    /**
     * Stops: runs of consecutive points at speed 0 lasting at least minStop minutes, each as
     * {first index, last index}.
     */
    static List<int[]> stops(List<Point> pts, int minStop) {
        List<int[]> stops = new ArrayList<>();
        int i = 0;
        while (i < pts.size()) {
            if (pts.get(i).speed > 0) {
                i++;
                continue;
            }
            int j = i;
            while (j + 1 < pts.size() && pts.get(j + 1).speed == 0)
                j++;
            long dur = seconds(pts.get(i).time, pts.get(j).time);
            if (dur > 0 && dur >= minStop * 60L)
                stops.add(new int[]{i, j});
            i = j + 1;
        }
        return stops;
    }

    /** Drives: the stretches between stops that hold a moving point, each as {first, last} index. */
    static List<int[]> drives(List<Point> pts, List<int[]> stops) {
        List<int[]> drives = new ArrayList<>();
        int from = 0;
        for (int k = 0; k <= stops.size(); k++) {
            int to = k < stops.size() ? stops.get(k)[0] : pts.size() - 1;
            boolean moving = false;
            for (int i = from; i <= to; i++)
                moving |= pts.get(i).speed > 0;
            if (moving && to > from)
                drives.add(new int[]{from, to});
            if (k < stops.size())
                from = stops.get(k)[1];
        }
        return drives;
    }

    /**
     * A Route: the unit's points between from and to as rows [time, lat, lng, altitude, angle,
     * speed, params], its stops [first, last, lat, lng, altitude, angle, start, end, seconds],
     * drives [n, start, end, seconds, km, top speed, average speed, engine seconds, first, last,
     * lat1, lng1, lat2, lng2] and events [id, desc, time, type, lat, lng, speed], with totals.
     */
    JsonObject history(Unit unit, LocalDateTime from, LocalDateTime to, int minStop) {
        List<Point> pts = between(unit, from, to);
        double alt = unit.def.get("alt").getAsDouble();
        JsonArray route = new JsonArray(), stopRows = new JsonArray(), driveRows = new JsonArray(), eventRows = new JsonArray();
        for (Point p : pts)
            route.add(row(time(p.time), p.lat, p.lng, alt, p.angle, p.speed, unit.params(p)));
        List<int[]> stops = stops(pts, minStop);
        long stopsDuration = 0, drivesDuration = 0;
        for (int[] s : stops) {
            Point a = pts.get(s[0]), b = pts.get(s[1]);
            long dur = seconds(a.time, b.time);
            stopsDuration += dur;
            stopRows.add(row(s[0], s[1], a.lat, a.lng, alt, a.angle, time(a.time), time(b.time), dur));
        }
        for (int[] d : drives(pts, stops)) {
            List<Point> part = pts.subList(d[0], d[1] + 1);
            Point a = part.get(0), b = part.get(part.size() - 1);
            long dur = seconds(a.time, b.time);
            double dist = length(part), top = 0;
            for (Point p : part)
                top = Math.max(top, p.speed);
            drivesDuration += dur;
            driveRows.add(row(driveRows.size() + 1, time(a.time), time(b.time), dur, String.valueOf(round(dist, 2)), top,
                    dur > 0 ? Math.round(dist / dur * 3600) : 0, engineSeconds(part), d[0], d[1], a.lat, a.lng, b.lat, b.lng));
        }
        for (Event ev : events)
            if (ev.unit == unit && !ev.at.time.isBefore(from) && !ev.at.time.isAfter(to))
                eventRows.add(row(ev.id, ev.desc, time(ev.at.time), ev.type, ev.at.lat, ev.at.lng, ev.at.speed));
        JsonObject r = new JsonObject();
        r.addProperty("routeLength", round(length(pts), 2));
        r.addProperty("stopsDuration", stopsDuration);
        r.addProperty("drivesDuration", drivesDuration);
        r.addProperty("engineWork", engineSeconds(pts));
        r.add("route", route);
        r.add("stops", stopRows);
        r.add("drives", driveRows);
        r.add("events", eventRows);
        return r;
    }

    static JsonArray row(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof Number)
                a.add((Number) v);
            else
                a.add(String.valueOf(v));
        }
        return a;
    }
}
