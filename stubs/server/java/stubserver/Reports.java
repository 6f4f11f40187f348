// Stand-in for the tracking server: the reports it generates, keeps in an archive and renders as
// HTML, computed from its data and the report's criteria.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.TrackingData.Event;
import stubserver.TrackingData.Point;
import stubserver.TrackingData.Unit;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Reports {

    /** A report takes this long from generation until its status reaches 100. */
    static final long BUILD_MILLIS = 3000;

    static class Report {
        String id, title, from, to, action;
        long userId, created;
        JsonObject criteria;

        int status() {
            return (int) Math.min(100, (System.currentTimeMillis() - created) * 100 / BUILD_MILLIS);
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title);
            o.addProperty("from", from);
            o.addProperty("to", to);
            o.addProperty("status", status());
            return o;
        }
    }

    /** One user login, for the user_login report. */
    static class Login {
        long userId;
        LocalDateTime time;
        String ip;
    }

    private final TrackingData data;
    final Map<String, Report> archive = new LinkedHashMap<>();
    final List<Login> logins = new ArrayList<>();
    private int nextId = 1;

    Reports(TrackingData data) {
        this.data = data;
    }

    JsonObject type(String action) {
        for (JsonElement e : data.array("reports"))
            if (e.getAsJsonObject().get("action").getAsString().equals(action))
                return e.getAsJsonObject();
        return null;
    }

    /** Keeps the report request; its rows are computed when it is viewed. Null for an unknown action. */
    Report generate(long userId, JsonObject req) {
        String action = str(req, "reportAction");
        if (type(action) == null)
            return null;
        Report r = new Report();
        r.id = String.valueOf(nextId++);
        r.userId = userId;
        r.action = action;
        r.title = str(req, "reportName").isEmpty() ? type(action).get("name").getAsString() : str(req, "reportName");
        r.criteria = req.has("reportCriteria") ? req.getAsJsonObject("reportCriteria") : new JsonObject();
        r.from = str(r.criteria, "sdt");
        r.to = str(r.criteria, "edt");
        r.created = System.currentTimeMillis();
        archive.put(r.id, r);
        return r;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    static Set<String> strings(JsonObject o, String key) {
        Set<String> set = new HashSet<>();
        if (o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key))
                set.add(e.getAsString());
        return set;
    }

    // ---------------------------------------------------------------- rows

    /** The points of the unit that the criteria's period, week days and hours of day select. */
    private List<Point> points(Unit unit, JsonObject c) {
        LocalDateTime from = str(c, "sdt").isEmpty() ? LocalDateTime.MIN : LocalDateTime.parse(str(c, "sdt"), TrackingData.FORMAT);
        LocalDateTime to = str(c, "edt").isEmpty() ? LocalDateTime.MAX : LocalDateTime.parse(str(c, "edt"), TrackingData.FORMAT);
        Set<String> days = strings(c, "days");
        String hFrom = str(c, "from"), hTo = str(c, "to");
        List<Point> list = new ArrayList<>();
        for (Point p : TrackingData.between(unit, from, to)) {
            String hm = p.time.toLocalTime().toString().substring(0, 5);
            if (!days.isEmpty() && !days.contains(p.time.getDayOfWeek().name().toLowerCase()))
                continue;
            if (!hFrom.isEmpty() && !hTo.isEmpty() && (hm.compareTo(hFrom) < 0 || hm.compareTo(hTo) > 0))
                continue;
            list.add(p);
        }
        return list;
    }

    private static String duration(long s) {
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private Map<String, String> row(Object... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], String.valueOf(kv[i + 1]));
        return m;
    }

    private JsonObject byId(String array, long id) {
        for (JsonElement e : data.array(array))
            if (e.getAsJsonObject().get("id").getAsLong() == id)
                return e.getAsJsonObject();
        return null;
    }

    /** Evaluates a sensor on a params string as the app does: logic, value (formula, calibration), percentage, string. */
    static String sensorValue(JsonObject sensor, String params) {
        String raw = null;
        for (String kv : params.split("\\|"))
            if (kv.startsWith(str(sensor, "param") + "="))
                raw = kv.substring(kv.indexOf('=') + 1);
        if (raw == null)
            return null;
        switch (str(sensor, "resultType")) {
            case "logic":
                return raw.equals("1") ? str(sensor, "text1") : str(sensor, "text0");
            case "value":
                double v = Double.parseDouble(raw);
                String[] f = str(sensor, "formula").split("\\|");
                if (f.length == 2) {
                    double n = Double.parseDouble(f[1]);
                    v = f[0].equals("mul") ? v * n : f[0].equals("div") ? v / n : f[0].equals("add") ? v + n : f[0].equals("sub") ? v - n : v;
                }
                JsonArray cal = sensor.has("calibration") && sensor.get("calibration").isJsonArray() ? sensor.getAsJsonArray("calibration") : new JsonArray();
                for (int i = 0; i + 1 < cal.size(); i++) {
                    double x1 = num(cal.get(i).getAsJsonObject(), "x"), y1 = num(cal.get(i).getAsJsonObject(), "y");
                    double x2 = num(cal.get(i + 1).getAsJsonObject(), "x"), y2 = num(cal.get(i + 1).getAsJsonObject(), "y");
                    if (v >= x1 && v <= x2) {
                        v = y1 + (y2 - y1) * (v - x1) / (x2 - x1);
                        break;
                    }
                }
                return String.format("%.2f %s", v, str(sensor, "units")).trim();
            case "percentage":
                double p = Double.parseDouble(raw), lv = num(sensor, "lv"), hv = num(sensor, "hv");
                return (int) Math.max(0, Math.min(100, (p - lv) / (hv - lv) * 100)) + " %";
            default:
                return raw;
        }
    }

    private List<Map<String, String>> rows(Report r, Set<String> imeis) {
        JsonObject c = r.criteria;
        List<Map<String, String>> rows = new ArrayList<>();
        if (r.action.equals("user_login")) {
            Set<String> users = strings(c, "users");
            for (Login l : logins) {
                JsonObject u = byId("users", l.userId);
                String t = TrackingData.time(l.time);
                if ((users.isEmpty() || users.contains(String.valueOf(l.userId)))
                        && (str(c, "sdt").isEmpty() || (t.compareTo(str(c, "sdt")) >= 0 && t.compareTo(str(c, "edt")) <= 0)))
                    rows.add(row("User", str(u, "username"), "Time", t, "IP", l.ip));
            }
            return rows;
        }
        for (String imei : imeis) {
            Unit unit = data.units.get(imei);
            String name = unit.def.get("name").getAsString();
            List<Point> pts = points(unit, c);
            switch (r.action) {
                case "latest_update": {
                    Point p = unit.last();
                    rows.add(row("Unit", name, "Time", TrackingData.time(p.time), "Speed", (int) p.speed + " km/h",
                            "Address", data.address(p.lat, p.lng), "Status", unit.online ? "online" : "offline"));
                    break;
                }
                case "stops":
                case "Idle":
                    for (int[] s : TrackingData.stops(pts, (int) num(c, "stopMinTime"))) {
                        Point a = pts.get(s[0]), b = pts.get(s[1]);
                        if (r.action.equals("Idle") && a.acc != 1)
                            continue;
                        rows.add(row("Unit", name, "Start", TrackingData.time(a.time), "End", TrackingData.time(b.time),
                                "Duration", duration(TrackingData.seconds(a.time, b.time)), "Address", data.address(a.lat, a.lng)));
                    }
                    break;
                case "trip":
                    for (int[] d : TrackingData.drives(pts, TrackingData.stops(pts, 1))) {
                        List<Point> part = pts.subList(d[0], d[1] + 1);
                        Point a = part.get(0), b = part.get(part.size() - 1);
                        long dur = TrackingData.seconds(a.time, b.time);
                        double km = TrackingData.length(part), top = 0;
                        for (Point p : part)
                            top = Math.max(top, p.speed);
                        if (dur >= num(c, "minTripTime") * 60 && km >= num(c, "minTripDistance"))
                            rows.add(row("Unit", name, "Start", TrackingData.time(a.time), "End", TrackingData.time(b.time),
                                    "Duration", duration(dur), "Distance", TrackingData.round(km, 2) + " km", "Top speed", (int) top + " km/h"));
                    }
                    break;
                case "overSpeed":
                case "underSpeed":
                    for (Point p : pts)
                        if (r.action.equals("overSpeed") ? p.speed > num(c, "speed") : p.speed > 0 && p.speed < num(c, "speed"))
                            rows.add(row("Unit", name, "Time", TrackingData.time(p.time), "Speed", (int) p.speed + " km/h",
                                    "Address", data.address(p.lat, p.lng)));
                    break;
                case "zones":
                case "customer_visits": {
                    boolean zones = r.action.equals("zones");
                    Set<String> ids = zones ? strings(c, "zones") : new HashSet<>();
                    if (!zones && num(c, "customers") > 0)
                        ids.add(String.valueOf((long) num(c, "customers")));
                    for (JsonElement e : data.array(zones ? "zones" : "customers")) {
                        JsonObject area = e.getAsJsonObject();
                        if (!ids.isEmpty() && !ids.contains(area.get("id").getAsString()))
                            continue;
                        Point enter = null, inside = null;
                        for (int i = 0; i <= pts.size(); i++) {
                            Point p = i < pts.size() ? pts.get(i) : null;
                            if (p != null && TrackingData.inCircle(area, p)) {
                                if (enter == null)
                                    enter = p;
                                inside = p;
                            } else if (enter != null) {
                                Point leave = p != null ? p : inside;
                                rows.add(row("Unit", name, zones ? "Zone" : "Customer", area.get("name").getAsString(),
                                        zones ? "Enter" : "Start", TrackingData.time(enter.time),
                                        zones ? "Leave" : "End", p != null ? TrackingData.time(leave.time) : "-",
                                        "Duration", duration(TrackingData.seconds(enter.time, leave.time))));
                                enter = null;
                            }
                        }
                    }
                    break;
                }
                case "routes":
                case "routes_visiting": {
                    Set<String> ids = strings(c, "routes");
                    for (JsonElement e : data.array("routes")) {
                        JsonObject route = e.getAsJsonObject();
                        if (!ids.isEmpty() && !ids.contains(route.get("id").getAsString()))
                            continue;
                        for (Point p : pts)
                            if (nearRoute(route, p))
                                rows.add(row("Unit", name, "Route", route.get("name").getAsString(),
                                        "Time", TrackingData.time(p.time), "Address", data.address(p.lat, p.lng)));
                    }
                    break;
                }
                case "sensors": {
                    JsonObject sv = c.has("sensorValue") ? c.getAsJsonObject("sensorValue") : new JsonObject();
                    JsonObject sensor = sv.has("sensor") ? sv.getAsJsonObject("sensor") : new JsonObject();
                    LocalDateTime lastRow = null;
                    for (Point p : pts) {
                        String params = unit.params(p), value = sensorValue(sensor, params);
                        if (value == null)
                            continue;
                        if (str(sensor, "resultType").equals("logic")) {
                            boolean on = value.equals(str(sensor, "text1"));
                            String flag = on ? "on" : "off";
                            if (sv.has(flag) && !sv.get(flag).getAsBoolean())
                                continue;
                        } else if (num(sv, "from") != 0 || num(sv, "to") != 0) {
                            double v = Double.parseDouble(value.split(" ")[0]);
                            if (v < num(sv, "from") || v > num(sv, "to"))
                                continue;
                        }
                        if (lastRow != null && TrackingData.seconds(lastRow, p.time) < num(sv, "messages") * 60)
                            continue;
                        lastRow = p.time;
                        rows.add(row("Unit", name, "Time", TrackingData.time(p.time), "Sensor", str(sensor, "name"), "Value", value));
                    }
                    break;
                }
                case "round_trip": {
                    JsonObject z1 = byId("zones", (long) num(c, "zone1")), z2 = byId("zones", (long) num(c, "zone2"));
                    Point left = null;
                    for (Point p : pts) {
                        if (z1 != null && TrackingData.inCircle(z1, p))
                            left = p;
                        else if (left != null && z2 != null && TrackingData.inCircle(z2, p)) {
                            rows.add(row("Unit", name, "From", str(z1, "name"), "To", str(z2, "name"), "Start", TrackingData.time(left.time),
                                    "End", TrackingData.time(p.time), "Duration", duration(TrackingData.seconds(left.time, p.time))));
                            left = null;
                        }
                    }
                    break;
                }
                default: // events, event_comment
                    Set<String> types = new HashSet<>();
                    for (String id : strings(c, "events"))
                        if (byId("eventTypes", Long.parseLong(id)) != null)
                            types.add(str(byId("eventTypes", Long.parseLong(id)), "type"));
                    for (Event ev : data.events)
                        if (ev.unit == unit && pts.contains(ev.at) && (types.isEmpty() || types.contains(ev.type)))
                            rows.add(row("Unit", name, "Time", TrackingData.time(ev.at.time), "Event", ev.desc,
                                    "Address", data.address(ev.at.lat, ev.at.lng)));
            }
        }
        return rows;
    }

    /** Within 300 m of the route's polyline. */
    private static boolean nearRoute(JsonObject route, Point p) {
        JsonArray pts = route.getAsJsonArray("points");
        double k = Math.cos(Math.toRadians(p.lat)) * 111.32, m = 110.57;
        for (int i = 0; i + 1 < pts.size(); i++) {
            double ax = pts.get(i).getAsJsonArray().get(1).getAsDouble() * k, ay = pts.get(i).getAsJsonArray().get(0).getAsDouble() * m;
            double bx = pts.get(i + 1).getAsJsonArray().get(1).getAsDouble() * k, by = pts.get(i + 1).getAsJsonArray().get(0).getAsDouble() * m;
            double px = p.lng * k, py = p.lat * m;
            double t = Math.max(0, Math.min(1, ((px - ax) * (bx - ax) + (py - ay) * (by - ay)) / ((bx - ax) * (bx - ax) + (by - ay) * (by - ay))));
            if (Math.hypot(px - (ax + t * (bx - ax)), py - (ay + t * (by - ay))) <= 0.3)
                return true;
        }
        return false;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The report as an HTML page: its table holds the columns the request enabled (all when none were sent). */
    String html(Report r, Set<String> imeis) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(r.title)).append("</title></head><body><h2>").append(esc(r.title)).append("</h2><p>")
                .append(esc(r.from.isEmpty() ? "Latest" : r.from + " - " + r.to)).append("</p>");
        if (r.status() < 100)
            return h.append("<p>Generating: ").append(r.status()).append("%</p></body></html>").toString();
        List<String> columns = new ArrayList<>();
        for (JsonElement e : type(r.action).getAsJsonArray("fields"))
            columns.add(e.getAsString());
        if (r.criteria.has("tableFields") && r.criteria.getAsJsonArray("tableFields").size() > 0) {
            columns.clear();
            for (JsonElement e : r.criteria.getAsJsonArray("tableFields"))
                if (!e.getAsJsonObject().has("enable") || e.getAsJsonObject().get("enable").getAsBoolean())
                    columns.add(str(e.getAsJsonObject(), "name"));
        }
        List<Map<String, String>> rows = rows(r, imeis);
        h.append("<table border=\"1\"><tr>");
        for (String col : columns)
            h.append("<th>").append(esc(col)).append("</th>");
        h.append("</tr>");
        for (Map<String, String> row : rows) {
            h.append("<tr>");
            for (String col : columns)
                h.append("<td>").append(esc(row.getOrDefault(col, ""))).append("</td>");
            h.append("</tr>");
        }
        return h.append("</table><p>").append(rows.size()).append(" rows</p></body></html>").toString();
    }
}
