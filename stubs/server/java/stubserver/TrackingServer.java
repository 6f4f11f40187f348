// Stand-in for the tracking server the app talks to: its HTTP API (POST or GET /?r=<apiName> with
// the request JSON in "data", replies {message, count, data}), the units' icons
// (/img/markers/objects/<icon>) and the socket.io node that pushes live positions. Its answers are
// computed from stubs/server/data.json and the requests it gets.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import stubserver.TrackingData.Event;
import stubserver.TrackingData.Point;
import stubserver.TrackingData.Unit;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TrackingServer {

    private final Path dir;
    private final TrackingData data;
    private final Reports reports;
    private final int socketPort;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    /** SMS codes issued by users/forgetPasswordRequest, by their id: {username, code}. */
    private final Map<Long, String[]> smsCodes = new HashMap<>();
    /** The last SMS text sent to each number. */
    private final Map<String, String> smsOutbox = new HashMap<>();
    /** Messages received by site/contactUs. */
    final List<JsonObject> contactMessages = new ArrayList<>();
    /** The units each socket client registered for. */
    private final Map<UUID, Set<String>> registered = new ConcurrentHashMap<>();
    private SocketIOServer io;
    private EventLoopGroup httpGroup;
    private Channel httpChannel;

    private TrackingServer(Path dir, int socketPort) throws Exception {
        this.dir = dir;
        this.data = new TrackingData(dir.resolve("data.json"));
        this.reports = new Reports(data);
        this.socketPort = socketPort;
    }

    /** Starts the server on httpPort, with the socket node on the port the data names. */
    public static TrackingServer start(int httpPort) throws Exception {
        return start(httpPort, -1);
    }

    /**
     * Starts the server from the data in stubs/server (or the directory the system property
     * tracking.data names): HTTP on httpPort, socket.io on socketPort (the data's nodePort when
     * negative). Users get the socket port in their server node.
     */
    public static TrackingServer start(int httpPort, int socketPort) throws Exception {
        Path dir = Paths.get(System.getProperty("tracking.data", "stubs/server"));
        TrackingServer server = new TrackingServer(dir, socketPort);
        server.startSocket();
        try {
            server.startHttp(httpPort);
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : -1;
        TrackingServer server = start(httpPort, socketPort);
        System.out.println("Tracking server stand-in: http://127.0.0.1:" + httpPort + ", socket.io on port " + server.socketPort());
    }

    public int socketPort() {
        return socketPort >= 0 ? socketPort : data.root.getAsJsonObject("server").get("nodePort").getAsInt();
    }

    public void stop() {
        if (httpChannel != null)
            httpChannel.close().syncUninterruptibly();
        if (httpGroup != null)
            httpGroup.shutdownGracefully().syncUninterruptibly();
        if (io != null)
            io.stop();
    }

    /** The last SMS text the server sent to a number (a user's username), or null. */
    public synchronized String lastSms(String number) {
        return smsOutbox.get(number);
    }

    /** The devices (push tokens) a user's sign-ins registered, as JSON text. */
    public synchronized String devices(String username) {
        JsonObject user = userBy("username", username);
        return user.has("devices") ? user.get("devices").toString() : "[]";
    }

    /**
     * Moves a unit: stores the position as its newest message (engine on while it moves, as it was
     * when it stops), fires the zone and speed events the move causes, and pushes the update to
     * the socket clients registered for the unit.
     */
    public void moveUnit(String imei, double lat, double lng, double speed, double angle) {
        Unit unit;
        synchronized (this) {
            unit = data.units.get(imei);
            if (unit == null)
                throw new IllegalArgumentException("unknown unit " + imei);
            data.addPoint(unit, lat, lng, speed, angle, speed > 0 ? 1 : unit.last().acc);
        }
        push(unit);
    }

    // ---------------------------------------------------------------- socket.io

    private void startSocket() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort());
        io = new SocketIOServer(config);
        io.addConnectListener(client -> client.sendEvent("DalvanixReceive", toMap("{\"type\":\"reg\"}")));
        io.addDisconnectListener(client -> registered.remove(client.getSessionId()));
        // The app sends its registration as a JSON string: {userId, imeis}. Only the user's units count.
        io.addEventListener("DalvanixRegister", Object.class, (client, payload, ack) -> {
            String json = payload instanceof String ? (String) payload : new ObjectMapper().writeValueAsString(payload);
            JsonObject reg = JsonParser.parseString(json).getAsJsonObject();
            Set<String> imeis = new HashSet<>();
            synchronized (this) {
                JsonObject user = userById(reg.get("userId").getAsLong());
                if (user != null && reg.has("imeis"))
                    for (JsonElement e : reg.getAsJsonArray("imeis"))
                        if (owns(user, e.getAsString()))
                            imeis.add(e.getAsString());
                // A user signed in as himself (no manager) sends no IMEIs: he follows all his units.
                if (user != null && imeis.isEmpty())
                    for (Unit unit : units(user))
                        imeis.add(unit.imei);
            }
            registered.put(client.getSessionId(), imeis);
        });
        io.start();
    }

    private static Map<?, ?> toMap(String json) {
        try {
            return new ObjectMapper().readValue(json, Map.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Emits {type:"updates", data:{imei:{d, cv, lv, eh, o}}} to the clients registered for the unit. */
    private void push(Unit unit) {
        JsonObject msg = new JsonObject(), payload = new JsonObject(), update = new JsonObject();
        synchronized (this) {
            Point p = unit.last();
            JsonArray rows = new JsonArray();
            rows.add(TrackingData.row(TrackingData.time(p.time.plusSeconds(2)), TrackingData.time(p.time), p.lat, p.lng,
                    unit.def.get("alt").getAsDouble(), p.angle, p.speed, unit.params(p), p.acc));
            update.add("d", rows);
            update.addProperty("cv", unit.online ? 1 : 0);
            update.addProperty("lv", 1);
            update.addProperty("eh", data.engineHours(unit));
            update.addProperty("o", (long) data.odometer(unit));
        }
        payload.add(unit.imei, update);
        msg.addProperty("type", "updates");
        msg.add("data", payload);
        Map<?, ?> event = toMap(msg.toString());
        for (SocketIOClient client : io.getAllClients())
            if (registered.getOrDefault(client.getSessionId(), new HashSet<>()).contains(unit.imei))
                client.sendEvent("DalvanixReceive", event);
    }

    // ---------------------------------------------------------------- HTTP

    private void startHttp(int port) throws InterruptedException {
        httpGroup = new NioEventLoopGroup(2);
        httpChannel = new ServerBootstrap().group(httpGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(4 << 20), new HttpHandler());
                    }
                }).bind("127.0.0.1", port).sync().channel();
    }

    /** Netty rather than the JDK server: a GET query may hold raw, unencoded JSON. */
    private class HttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
            String uri = req.uri();
            String path = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
            HttpResponseStatus status = HttpResponseStatus.OK;
            String type = "application/json; charset=utf-8";
            byte[] body;
            if (path.startsWith("/img/markers/objects/")) {
                Path icon = dir.resolve("icons").resolve(Paths.get(path.substring(path.lastIndexOf('/') + 1)).getFileName().toString());
                if (Files.isRegularFile(icon)) {
                    type = "image/png";
                    body = Files.readAllBytes(icon);
                } else {
                    status = HttpResponseStatus.NOT_FOUND;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Map<String, String> fields = form(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : "");
                fields.putAll(form(req.content().toString(StandardCharsets.UTF_8)));
                String api = fields.getOrDefault("r", "");
                Object reply;
                try {
                    JsonElement json = JsonParser.parseString(fields.getOrDefault("data", "{}"));
                    reply = handle(api, json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(),
                            ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress());
                } catch (RuntimeException e) {
                    System.err.println("stand-in server: " + api + ": " + e);
                    reply = reply("error", null);
                }
                if (reply instanceof String)
                    type = "text/html; charset=utf-8";
                body = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            }
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, type).setInt(HttpHeaderNames.CONTENT_LENGTH, body.length);
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            HttpUtil.setKeepAlive(res, keepAlive);
            if (keepAlive)
                ctx.writeAndFlush(res);
            else
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * Parses a query or form body. "data" takes the rest of the text, since raw JSON may hold
     * '&'; URL-encoded values are decoded, raw JSON only has its %XX escapes decoded.
     */
    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        int d = text.startsWith("data=") ? -1 : text.indexOf("&data=");
        if (d >= 0 || text.startsWith("data=")) {
            String raw = text.substring(d + 6).replaceAll("&+$", "");
            text = text.substring(0, Math.max(0, d));
            map.put("data", raw.startsWith("{") || raw.startsWith("[") ? percentDecode(raw) : URLDecoder.decode(raw, StandardCharsets.UTF_8));
        }
        for (String kv : text.split("&"))
            if (kv.contains("="))
                map.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        return map;
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- API

    private static JsonObject reply(String message, JsonElement payload) {
        JsonObject r = new JsonObject();
        r.addProperty("message", message);
        r.addProperty("count", payload == null ? 0 : payload.isJsonArray() ? payload.getAsJsonArray().size() : 1);
        r.add("data", payload);
        return r;
    }

    private static String str(JsonObject o, String key) {
        return Reports.str(o, key);
    }

    private JsonObject userBy(String key, String value) {
        for (JsonElement e : data.array("users"))
            if (str(e.getAsJsonObject(), key).equals(value) && !value.isEmpty())
                return e.getAsJsonObject();
        return null;
    }

    private JsonObject userById(long id) {
        return userBy("id", String.valueOf(id));
    }

    private boolean owns(JsonObject user, String imei) {
        for (JsonElement e : user.getAsJsonArray("trackers"))
            if (e.getAsString().equals(imei))
                return true;
        return false;
    }

    private List<Unit> units(JsonObject user) {
        List<Unit> list = new ArrayList<>();
        for (Unit unit : data.units.values())
            if (owns(user, unit.imei))
                list.add(unit);
        return list;
    }

    /** A User as the app reads it: no password, unit list or devices; the server node and app settings added. */
    private JsonObject userJson(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("password");
        u.remove("trackers");
        u.remove("devices");
        JsonObject server = data.root.getAsJsonObject("server").deepCopy();
        server.addProperty("nodePort", socketPort());
        u.add("server", server);
        u.add("appSetting", data.root.get("appSetting"));
        return u;
    }

    private static LocalDateTime date(JsonObject req, String key, LocalDateTime otherwise) {
        return str(req, key).isEmpty() ? otherwise : LocalDateTime.parse(str(req, key), TrackingData.FORMAT);
    }

    private static double[] latLng(String text) {
        String[] p = text.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Answers one API call: a JSON reply, or a String holding an HTML page. */
    synchronized Object handle(String api, JsonObject req, String ip) {
        switch (api) {
            case "site/appSettingsGps":
                return reply("success", data.root.get("appSetting"));
            case "users/login": {
                JsonObject user;
                if (req.has("apiKey")) {
                    user = userBy("api_key", str(req, "apiKey"));
                    if (user == null)
                        return reply("access_denied", null);
                } else {
                    user = userBy("username", str(req, "username"));
                    if (user == null)
                        return reply("username_not_found", null);
                    if (!str(user, "password").equals(str(req, "password")))
                        return reply("fail", null);
                }
                if (req.has("device") && req.get("device").isJsonObject()) {
                    if (!user.has("devices"))
                        user.add("devices", new JsonArray());
                    if (!user.getAsJsonArray("devices").contains(req.get("device")))
                        user.getAsJsonArray("devices").add(req.get("device"));
                }
                Reports.Login login = new Reports.Login();
                login.userId = user.get("id").getAsLong();
                login.time = LocalDateTime.now();
                login.ip = ip;
                reports.logins.add(login);
                return reply("success", userJson(user));
            }
            case "users/logout": {
                JsonObject user = userById((long) Reports.num(req, "userId"));
                if (user == null)
                    return reply("fail", null);
                if (user.has("devices") && req.has("device"))
                    user.getAsJsonArray("devices").remove(req.get("device"));
                return reply("success", null);
            }
            case "users/forgetPasswordRequest": {
                JsonObject user = userBy("username", str(req, "username"));
                if (user == null)
                    return reply("username_not_found", null);
                long id = smsCodes.size() + 1;
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(id, new String[]{str(user, "username"), code});
                smsOutbox.put(str(user, "username"), str(req, "message") + code);
                System.out.println("SMS to " + str(user, "username") + ": " + str(req, "message") + code);
                JsonObject sms = new JsonObject(), smsCode = new JsonObject();
                smsCode.addProperty("id", id);
                sms.add("username", user.get("username"));
                sms.add("smsCode", smsCode);
                return reply("success", sms);
            }
            case "users/forgetPassword": {
                JsonObject smsCode = req.has("smsCode") ? req.getAsJsonObject("smsCode") : new JsonObject();
                String[] issued = smsCodes.get((long) Reports.num(smsCode, "id"));
                if (issued == null || !issued[0].equals(str(req, "username")) || !issued[1].equals(str(smsCode, "code")))
                    return reply("invalid_code", null);
                if (str(req, "password").isEmpty())
                    return reply("fail", null);
                JsonObject user = userBy("username", issued[0]);
                user.addProperty("password", str(req, "password"));
                smsCodes.remove((long) Reports.num(smsCode, "id"));
                return reply("success", userJson(user));
            }
        }
        // every other call needs the user's API key
        JsonObject user = userBy("api_key", str(req, "apiKey"));
        if (user == null)
            return api.equals("reports/viewer") ? "<html><body><p>access_denied</p></body></html>" : reply("access_denied", null);
        switch (api) {
            case "users/updateSettings": {
                if (req.has("unites"))
                    user.add("units", req.get("unites"));
                if (req.has("timezone"))
                    user.add("timezone", req.get("timezone"));
                if (req.has("notification"))
                    user.add("notification", req.get("notification"));
                if (req.has("mapIcon"))
                    user.getAsJsonObject("map").add("icon", req.get("mapIcon"));
                if (req.has("rememberMapPosition"))
                    user.getAsJsonObject("map").addProperty("rememberMapPosition", Boolean.parseBoolean(str(req, "rememberMapPosition")));
                return reply("success", userJson(user));
            }
            case "site/aboutUs":
                return reply("success", data.root.get("aboutUs"));
            case "site/contactUs":
                if (str(req, "message").isEmpty())
                    return reply("fail", null);
                contactMessages.add(req);
                return reply("success", null);
            case "userTrackers/list": {
                JsonArray list = new JsonArray();
                List<Unit> units = units(user);
                int offset = (int) Reports.num(req, "offset"), limit = req.has("limit") ? (int) Reports.num(req, "limit") : units.size();
                for (int i = offset; i < units.size() && i < offset + limit; i++)
                    list.add(data.tracker(units.get(i)));
                return reply("success", list);
            }
            case "UserTrackerGroups/list": {
                Set<Long> ids = new LinkedHashSet<>();
                for (Unit unit : units(user))
                    for (JsonElement g : unit.def.getAsJsonArray("groupIds"))
                        ids.add(g.getAsLong());
                JsonArray list = new JsonArray();
                for (JsonElement g : data.array("groups")) {
                    JsonObject group = g.getAsJsonObject();
                    if (ids.contains(group.get("id").getAsLong()))
                        list.add(group);
                    else
                        for (JsonElement other : data.array("groups"))
                            if (ids.contains(other.getAsJsonObject().get("id").getAsLong())
                                    && other.getAsJsonObject().get("parent_id").getAsLong() == group.get("id").getAsLong()) {
                                list.add(group);
                                break;
                            }
                }
                return reply("success", list);
            }
            case "trackers/getaddress": {
                JsonArray list = new JsonArray();
                for (JsonElement e : req.getAsJsonArray("latlngs"))
                    list.add(data.address(e.getAsJsonArray().get(0).getAsDouble(), e.getAsJsonArray().get(1).getAsDouble()));
                return reply("success", list);
            }
            case "trackers/generateRoute": {
                JsonArray points = req.getAsJsonArray("points");
                double[] a = latLng(points.get(0).getAsString()), b = latLng(points.get(points.size() - 1).getAsString());
                double km = TrackingData.km(a[0], a[1], b[0], b[1]);
                int n = Math.max(1, (int) Math.ceil(km));
                List<double[]> path = new ArrayList<>();
                for (int i = 0; i <= n; i++)
                    path.add(new double[]{a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n});
                double meters = 0;
                for (int i = 1; i < path.size(); i++)
                    meters += TrackingData.km(path.get(i - 1)[0], path.get(i - 1)[1], path.get(i)[0], path.get(i)[1]) * 1000;
                JsonObject line = new JsonObject(), route = new JsonObject();
                line.addProperty("path", TrackingData.encodePolyline(path));
                JsonArray lines = new JsonArray();
                lines.add(line);
                route.addProperty("address", data.address(b[0], b[1]));
                route.addProperty("totalDistance", Math.round(meters));
                // at an average city speed of 40 km/h
                route.addProperty("totalDuration", Math.round(meters / 1000 / 40 * 3600));
                route.add("lines", lines);
                return reply("success", route);
            }
            case "userTrackers/history": {
                if (!owns(user, str(req, "imei")))
                    return reply("fail", null);
                JsonObject route = data.history(data.units.get(str(req, "imei")), date(req, "dateFrom", LocalDateTime.MIN),
                        date(req, "dateTo", LocalDateTime.MAX), req.has("minStop") ? (int) Reports.num(req, "minStop") : 1);
                return reply("success", route);
            }
            case "trackerSensors/list": {
                if (!owns(user, str(req, "imei")))
                    return reply("fail", null);
                JsonArray list = new JsonArray();
                for (JsonElement e : data.units.get(str(req, "imei")).def.getAsJsonArray("sensors")) {
                    JsonObject sensor = e.getAsJsonObject().deepCopy();
                    sensor.addProperty("imei", str(req, "imei"));
                    list.add(sensor);
                }
                return reply("success", list);
            }
            case "userCommands/list":
                return reply("success", data.array("commands"));
            case "userTrackers/sendCommand": {
                Unit unit = data.units.get(str(req, "imei"));
                if (unit == null || !owns(user, unit.imei))
                    return reply("fail", null);
                String protocol = unit.def.get("params").getAsString().replaceAll(".*protocol=([^|]*).*", "$1");
                JsonObject command = null;
                for (JsonElement e : data.array("commands")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("protocol").getAsString().equals(protocol)
                            && (str(c, "id").equals(str(req, "command")) || str(c, "code").equals(str(req, "command"))))
                        command = c;
                }
                if (command == null)
                    return reply("command_not_supported", null);
                if (!unit.online)
                    return reply("fail", null);
                String code = str(command, "code");
                if (code.equals("acc_on") || code.equals("acc_off")) {
                    Point p = unit.last();
                    data.addPoint(unit, p.lat, p.lng, code.equals("acc_on") ? p.speed : 0, p.angle, code.equals("acc_on") ? 1 : 0);
                    new Thread(() -> push(unit)).start();
                }
                return reply("success", null);
            }
            case "userEventsData/list": {
                String key = str(req, "searchKey").toLowerCase();
                List<Event> found = new ArrayList<>();
                for (Event ev : data.events)
                    if (owns(user, ev.unit.imei) && (key.isEmpty() || (ev.desc + " " + ev.type + " " + ev.unit.imei + " "
                            + ev.unit.def.get("name").getAsString()).toLowerCase().contains(key)))
                        found.add(ev);
                found.sort((x, y) -> y.at.time.compareTo(x.at.time) != 0 ? y.at.time.compareTo(x.at.time) : Long.compare(y.id, x.id));
                int offset = (int) Reports.num(req, "offset"), limit = req.has("limit") ? (int) Reports.num(req, "limit") : 10;
                JsonArray list = new JsonArray();
                for (int i = offset; i < found.size() && i < offset + limit; i++)
                    list.add(data.event(found.get(i)));
                JsonObject r = reply("success", list);
                r.addProperty("count", found.size());
                return r;
            }
            case "reports/getSettings": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.array("reports")) {
                    JsonObject report = e.getAsJsonObject().deepCopy();
                    JsonArray fields = new JsonArray();
                    for (JsonElement f : report.getAsJsonArray("fields")) {
                        JsonObject field = new JsonObject();
                        field.add("name", f);
                        field.addProperty("enable", true);
                        fields.add(field);
                    }
                    report.add("fields", fields);
                    report.addProperty("enable", true);
                    list.add(report);
                }
                return reply("success", list);
            }
            case "reports/getSettingsDetails": {
                JsonObject details = new JsonObject();
                for (String[] part : new String[][]{{"zones", "zones"}, {"customers", "customers"}, {"routes", "routes"},
                        {"events", "eventTypes"}, {"customFields", "customFields"}}) {
                    JsonArray list = new JsonArray();
                    for (JsonElement e : data.array(part[1])) {
                        JsonObject item = new JsonObject();
                        if (e.getAsJsonObject().has("id"))
                            item.add("id", e.getAsJsonObject().get("id"));
                        item.add("name", e.getAsJsonObject().get("name"));
                        item.addProperty("enable", false);
                        list.add(item);
                    }
                    details.add(part[0], list);
                }
                JsonArray users = new JsonArray();
                for (JsonElement e : data.array("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (u == user || u.get("managerId").getAsLong() == user.get("id").getAsLong()) {
                        JsonObject item = new JsonObject();
                        item.add("id", u.get("id"));
                        item.addProperty("name", str(u.getAsJsonObject("info"), "fname") + " " + str(u.getAsJsonObject("info"), "lname"));
                        item.addProperty("enable", false);
                        users.add(item);
                    }
                }
                details.add("users", users);
                return reply("success", details);
            }
            case "reports/generate": {
                boolean allowed = !user.has("permissions") || user.get("permissions").isJsonNull()
                        || user.getAsJsonArray("permissions").contains(gson.toJsonTree("REPORTS-CREATE"));
                Reports.Report r = allowed ? reports.generate(user.get("id").getAsLong(), req) : null;
                return r == null ? reply("fail", null) : reply("success", r.toJson());
            }
            case "reports/archive":
            case "reports/status": {
                Set<String> ids = Reports.strings(req, "ids");
                JsonArray list = new JsonArray();
                for (Reports.Report r : reports.archive.values())
                    if (r.userId == user.get("id").getAsLong() && (api.equals("reports/archive") || ids.contains(r.id)))
                        list.add(r.toJson());
                return reply("success", list);
            }
            case "reports/delete": {
                Reports.Report r = reports.archive.get(str(req, "id"));
                if (r == null || r.userId != user.get("id").getAsLong())
                    return reply("fail", null);
                reports.archive.remove(r.id);
                return reply("success", null);
            }
            case "reports/viewer": {
                Reports.Report r = reports.archive.get(str(req, "reportId"));
                if (r == null || r.userId != user.get("id").getAsLong())
                    return "<html><body><p>Report not found</p></body></html>";
                Set<String> imeis = new LinkedHashSet<>();
                for (String imei : Reports.strings(r.criteria, "objects"))
                    if (owns(user, imei))
                        imeis.add(imei);
                if (imeis.isEmpty() && r.action.equals("latest_update"))
                    for (Unit unit : units(user))
                        imeis.add(unit.imei);
                return reports.html(r, imeis);
            }
            default:
                return reply("error", null);
        }
    }
}
