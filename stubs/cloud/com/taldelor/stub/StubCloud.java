/*
 * StubCloud: a stand-in replacement of the Taldelor cloud, for the SDK's tests, the example and
 * local runs, on this machine only. It is not the real cloud and talks to nothing outside.
 *
 * It serves, all on free ports of 127.0.0.1:
 *  - the HTTP API (route, app token and servers, room auth/clientUrl/context/videoUrl/liveStatus/
 *    recordingTime, statistic) and the app's POST /common/favorite/save, with the JDK HttpServer;
 *  - socket.io (netty-socketio): chat on the default namespace, statistics on "/stat";
 *  - one TCP acceptor per CDN stream host, which accepts connections and closes them at once.
 * Apps, rooms and CDNs come from cloud.json beside this class; the rest is real state kept here
 * (tokens with expiry, roles, accounts, live status, recording times, CDN index per room token,
 * chat members, stat players, statistic events, favorites), following the SDK's wire contract.
 *
 * Run alone with the README's command; it prints "taldelor.route.url=<url>" (pass it to the SDK
 * as -Dtaldelor.route.url) and runs until killed.
 */
package com.taldelor.stub;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.netty.channel.EventLoopGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class StubCloud {

    private static final String HOST = "127.0.0.1";
    private static final int ROLE_APP = 1, ROLE_HOST = 2, ROLE_PLAYER = 4;

    /** A room of cloud.json, with its live state. */
    private static final class Room {
        final String roomId, thirdId, hostPwd, playerPwd;
        final List<String> qualities = new ArrayList<>();
        final Map<String, String> accounts = new HashMap<>();   // nickName -> account id
        final List<long[]> recordingTimes = new ArrayList<>();
        int liveStatus;                                          // 0 stopped, 1 living

        Room(JSONObject o) {
            roomId = o.optString("roomId");
            thirdId = o.optString("thirdId");
            hostPwd = o.optString("hostPwd");
            playerPwd = o.optString("playerPwd");
            JSONArray q = o.optJSONArray("qualities");
            for (int i = 0; q != null && i < q.length(); i++) {
                qualities.add(q.optString(i));
            }
        }
    }

    /** An issued token: an app token (room == null) or a room token. */
    private static final class Token {
        final String value = UUID.randomUUID().toString().replace("-", "");
        final long expiresAt;
        final Room room;
        final String nickName, account;
        final int role;
        int cdnIndex;

        Token(long expiresAt, Room room, String nickName, String account, int role) {
            this.expiresAt = expiresAt;
            this.room = room;
            this.nickName = nickName;
            this.account = account;
            this.role = role;
        }
    }

    /** A logged-in socket.io connection (chat member or stat player) and the token it logged in with. */
    private static final class Member {
        final SocketIOClient client;
        final Room room;   // null for an app token (stat only)
        final Token token;

        Member(SocketIOClient client, Token token) {
            this.client = client;
            this.room = token.room;
            this.token = token;
        }
    }

    /** A CDN stream host: accepts connections and closes them at once, until closed. */
    private static final class CdnAcceptor extends Thread {
        final ServerSocket socket;

        CdnAcceptor(String name) throws IOException {
            super("stub-cloud-cdn-" + name);
            socket = new ServerSocket(0, 50, InetAddress.getByName(HOST));
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try {
                    socket.accept().close();
                } catch (IOException e) {
                    // closed by stopCdn/stop, or one failed accept: the loop condition decides
                }
            }
        }

        /** Closes the socket and waits for this thread: only then is the port really closed. */
        void close() {
            try {
                socket.close();
                join(1000);
            } catch (IOException ignored) {
                // already closed
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * netty-socketio's stop() waits netty's 2 s quiet period once per event loop group (4 s). This
     * shuts the (private, hence reflection) groups down first without one; super.stop() then finds
     * them terminated and stops the rest, and alone still stops everything if reflection fails.
     */
    private static final class QuickStopServer extends SocketIOServer {
        QuickStopServer(Configuration config) {
            super(config);
        }

        @Override
        public void stop() {
            for (String name : new String[]{"bossGroup", "workerGroup"}) {
                try {
                    Field field = SocketIOServer.class.getDeclaredField(name);
                    field.setAccessible(true);
                    EventLoopGroup group = (EventLoopGroup) field.get(this);
                    if (group != null) {
                        group.shutdownGracefully(0, 2, TimeUnit.SECONDS).syncUninterruptibly();
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // left to super.stop()
                }
            }
            super.stop();
        }
    }

    private final long tokenExpiresIn;
    private final Map<String, JSONObject> apps = new HashMap<>();       // cloud.json apps, by appkey
    private final List<Room> rooms = new ArrayList<>();
    private final List<CdnAcceptor> cdns = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<UUID, Member> members = new LinkedHashMap<>();   // chat, by session id
    private final Map<UUID, Member> players = new LinkedHashMap<>();   // "/stat", by session id
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> favorites = new ArrayList<>();
    private int heartbeats;                                      // chat heartbeats received
    private int accountSeq;

    private HttpServer http;
    private ExecutorService httpExecutor;
    private SocketIOServer sio;
    private int httpPort;
    private int sioPort;

    private StubCloud(JSONObject data) {
        tokenExpiresIn = data.optLong("tokenExpiresIn", 7200);
        JSONArray a = data.optJSONArray("apps");
        for (int i = 0; a != null && i < a.length(); i++) {
            apps.put(a.optJSONObject(i).optString("appkey"), a.optJSONObject(i));
        }
        JSONArray r = data.optJSONArray("rooms");
        for (int i = 0; r != null && i < r.length(); i++) {
            rooms.add(new Room(r.optJSONObject(i)));
        }
    }

    // ------------------------------------------------------------------ public API

    /** Loads cloud.json and starts HTTP, socket.io and one TCP acceptor per CDN on 127.0.0.1. */
    public static StubCloud start() throws IOException {
        JSONObject data;
        try (InputStream in = StubCloud.class.getResourceAsStream("cloud.json")) {
            if (in == null) {
                throw new IOException("cloud.json not found beside " + StubCloud.class.getName());
            }
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("cloud.json is not a JSON object", e);
        }
        StubCloud cloud = new StubCloud(data);
        boolean started = false;
        try {
            JSONArray names = data.optJSONArray("cdns");
            for (int i = 0; names != null && i < names.length(); i++) {
                CdnAcceptor cdn = new CdnAcceptor(names.optString(i));
                cloud.cdns.add(cdn);
                cdn.start();
            }
            cloud.startHttp();
            cloud.startSocketIo();
            started = true;
        } finally {
            if (!started) {
                cloud.stop();
            }
        }
        return cloud;
    }

    public String getRouteUrl() {
        return getBaseUrl() + "/route";
    }

    public String getBaseUrl() {
        return "http://" + HOST + ":" + httpPort;
    }

    /** Stops the socket.io server (chat and /stat): the chat server going away. */
    public void stopChat() {
        SocketIOServer server;
        synchronized (this) {
            server = sio;
            sio = null;
        }
        if (server != null) {
            server.stop();   // not under the lock: its disconnect listeners take it
        }
        synchronized (this) {
            members.clear();
            players.clear();
        }
    }

    /** Closes the acceptor of CDN number index: its stream urls then refuse connections. */
    public void stopCdn(int index) {
        cdns.get(index).close();
    }

    public void stop() {
        stopChat();
        HttpServer server;
        synchronized (this) {
            server = http;
            http = null;
        }
        if (server != null) {
            server.stop(0);
            httpExecutor.shutdownNow();
        }
        for (CdnAcceptor cdn : cdns) {
            cdn.close();
        }
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized int getHeartbeats() {
        return heartbeats;
    }

    public synchronized List<JSONObject> getFavorites() {
        return new ArrayList<>(favorites);
    }

    public synchronized List<long[]> getRecordingTimes(String roomId) {
        List<long[]> times = new ArrayList<>();
        for (Room room : rooms) {
            if (room.roomId.equals(roomId)) {
                for (long[] t : room.recordingTimes) {
                    times.add(t.clone());
                }
            }
        }
        return times;
    }

    public static void main(String[] args) throws Exception {
        StubCloud cloud = start();
        System.out.println("taldelor.route.url=" + cloud.getRouteUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ HTTP

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
        httpPort = http.getAddress().getPort();
        httpExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-cloud-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(httpExecutor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject answer;
                    try {
                        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                        answer = api(exchange.getRequestURI().getPath(), new JSONObject(body));
                    } catch (JSONException e) {
                        answer = code(401);   // anything we cannot read
                    }
                    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    private String apiUrl() {
        return getBaseUrl() + "/api";
    }

    /** One HTTP call: path and JSON body in, JSON answer out. */
    private synchronized JSONObject api(String path, JSONObject in) {
        switch (path) {
            case "/route":
                return apps.containsKey(in.optString("appkey")) ? json("code", 200, "apiUrl", apiUrl()) : code(404);
            case "/common/favorite/save":
                favorites.add(in);
                return json("code", 200, "message", "favorite saved");
            case "/api/app/token":
                return issueAppToken(in);
            case "/api/app/servers":
                Token app = validToken(in.optString("token"));
                if (app == null || app.room != null) {
                    return code(401);
                }
                return json("code", 200,
                        "chatWebServerUrl", "http://" + HOST + ":" + sioPort,
                        "statiWebServer", "http://" + HOST + ":" + sioPort + "/stat",
                        "statusWebServer", apiUrl());
            case "/api/room/auth":
                return roomAuth(in);
            case "/api/statistic": {
                if (validToken(in.optString("token")) == null) {
                    return code(401);
                }
                JSONArray list = in.optJSONArray("events");
                for (int i = 0; list != null && i < list.length(); i++) {
                    if (list.optJSONObject(i) != null) {
                        events.add(list.optJSONObject(i));
                    }
                }
                return code(200);
            }
            case "/api/room/clientUrl":
            case "/api/room/context":
            case "/api/room/videoUrl":
            case "/api/room/liveStatus":
            case "/api/room/recordingTime":
                Token t = validToken(in.optString("token"));
                return t == null || t.room == null ? code(401) : roomCall(path, t, in);
            default:
                return code(404);
        }
    }

    private JSONObject issueAppToken(JSONObject in) {
        JSONObject app = apps.get(in.optString("appkey"));
        if (app == null) {
            return code(404);
        }
        if (!app.optString("accessSecret").equals(in.optString("accessSecret"))
                || !app.optString("companyId").equals(in.optString("companyId"))) {
            return code(401);
        }
        Token t = issue(null, "", "", ROLE_APP);
        return json("code", 200, "accessToken", t.value, "expiresIn", tokenExpiresIn,
                "userStatus", app.optInt("userStatus"), "role", ROLE_APP);
    }

    private JSONObject roomAuth(JSONObject in) {
        Token app = validToken(in.optString("token"));
        if (app == null || app.room != null) {
            return code(401);
        }
        String id = in.optString("roomId");
        int idType = in.optInt("roomIdType");
        Room room = null;
        for (Room r : rooms) {
            if ((idType == 0 && r.roomId.equals(id)) || (idType == 1 && r.thirdId.equals(id))) {
                room = r;
            }
        }
        if (room == null) {
            return code(404);
        }
        String pwd = in.optString("pwd");
        int role = pwd.equals(room.hostPwd) ? ROLE_HOST : pwd.equals(room.playerPwd) ? ROLE_PLAYER : 0;
        if (role == 0) {
            return code(401);
        }
        String nickName = in.optString("nickName");
        String account = room.accounts.get(nickName);
        if (account == null) {
            account = "u" + (++accountSeq);
            room.accounts.put(nickName, account);
        }
        Token t = issue(room, nickName, account, role);
        return json("code", 200, "accessToken", t.value, "expiresIn", tokenExpiresIn, "role", role);
    }

    /** The calls that need a valid room token t. */
    private JSONObject roomCall(String path, Token t, JSONObject in) {
        Room room = t.room;
        switch (path) {
            case "/api/room/clientUrl":
                return json("code", 200,
                        "educVisitorUrl", getBaseUrl() + "/visitor/" + room.roomId,
                        "modVisitorShareUrl", getBaseUrl() + "/share/" + room.roomId);
            case "/api/room/context":
                return json("code", 200, "playUserCount", count(players, room), "recordingStatus", room.liveStatus);
            case "/api/room/videoUrl": {
                if (in.optBoolean("renew")) {
                    t.cdnIndex = (t.cdnIndex + 1) % cdns.size();
                }
                int port = cdns.get(t.cdnIndex).socket.getLocalPort();
                JSONObject answer = json("code", 200, "cdnCount", cdns.size());
                for (String q : room.qualities) {
                    String stream = room.roomId + "_" + q;
                    String live = HOST + ":" + port + "/live/" + stream;
                    put(answer, q, json("rtmpUrl", "rtmp://" + live,
                            "httpUrl", "http://" + live + ".m3u8",
                            "flvUrl", "http://" + live + ".flv",
                            "uploadUrl", "rtmp://" + HOST + ":" + port + "/upload/" + stream));
                }
                return answer;
            }
            case "/api/room/liveStatus":
                if (t.role != ROLE_HOST) {
                    return code(403);
                }
                room.liveStatus = in.optInt("status") == 1 ? 1 : 0;
                return code(200);
            default:   // "/api/room/recordingTime"
                room.recordingTimes.add(new long[]{in.optLong("startTime"), in.optLong("endTime")});
                return code(200);
        }
    }

    private Token issue(Room room, String nickName, String account, int role) {
        Token t = new Token(System.currentTimeMillis() + tokenExpiresIn * 1000L, room, nickName, account, role);
        tokens.put(t.value, t);
        return t;
    }

    /** The token of that value if it exists and is not expired (room == null: an app token); else null. */
    private Token validToken(String value) {
        Token t = tokens.get(value);
        return t != null && System.currentTimeMillis() < t.expiresAt ? t : null;
    }

    // ------------------------------------------------------------------ socket.io

    /** The "msg" and disconnect listener of one namespace: chat (members) or "/stat" (players). */
    private final class Namespace implements DataListener<String>, DisconnectListener {
        final Map<UUID, Member> logins;

        Namespace(Map<UUID, Member> logins) {
            this.logins = logins;
        }

        @Override
        public void onData(SocketIOClient client, String data, AckRequest ack) {
            JSONObject answer = logins == members ? chat(client, decode(data)) : stat(client, decode(data));
            if (ack.isAckRequested()) {
                ack.sendAckData(encode(answer));
            }
        }

        @Override
        public void onDisconnect(SocketIOClient client) {
            synchronized (StubCloud.this) {
                logins.remove(client.getSessionId());
            }
        }
    }

    private void startSocketIo() throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt < 5; attempt++) {   // the free port may be taken meanwhile
            Configuration config = new Configuration();
            config.setHostname(HOST);
            config.setPort(freePort());
            config.getSocketConfig().setReuseAddress(true);
            SocketIOServer server = new QuickStopServer(config);
            Namespace chat = new Namespace(members);
            server.addEventListener("msg", String.class, chat);
            server.addDisconnectListener(chat);
            Namespace stat = new Namespace(players);
            SocketIONamespace statNamespace = server.addNamespace("/stat");
            statNamespace.addEventListener("msg", String.class, stat);
            statNamespace.addDisconnectListener(stat);
            try {
                server.start();
                synchronized (this) {
                    sio = server;
                    sioPort = config.getPort();
                }
                return;
            } catch (Exception e) {   // netty rethrows the BindException unchecked
                server.stop();
                failure = new IOException("socket.io server could not start on port " + config.getPort(), e);
            }
        }
        throw failure;
    }

    /** A chat packet (default namespace); answers the ack object. */
    private synchronized JSONObject chat(SocketIOClient client, JSONObject packet) {
        if (packet == null) {
            return code(401);
        }
        UUID sid = client.getSessionId();
        Member me = members.get(sid);
        JSONObject data = dataOf(packet);
        switch (packet.optInt("protocalId")) {
            case 1001: {   // login
                Token t = validToken(data.optString("token"));
                if (t == null || t.room == null) {
                    return code(401);
                }
                Iterator<Member> it = members.values().iterator();
                while (it.hasNext()) {
                    Member older = it.next();
                    if (older.token.account.equals(t.account) && !older.client.getSessionId().equals(sid)) {
                        push(older.client, 1005, new JSONObject());   // forced out by the new login
                        it.remove();
                    }
                }
                members.put(sid, new Member(client, t));
                return json("code", 200, "account", t.account, "nickname", t.nickName);
            }
            case 1003:   // logout
                members.remove(sid);
                return code(200);
            case 1015:   // heartbeat
                heartbeats++;
                return code(200);
            case 2001: {   // send a message
                if (me == null) {
                    return code(401);
                }
                String text = str(data, "text");
                if (text.isEmpty()) {
                    return code(1005);
                }
                String recvId = str(data, "recvId");
                Member receiver = null;
                if (!recvId.isEmpty()) {
                    for (Member m : members.values()) {
                        if (m.room == me.room && m.token.account.equals(recvId)) {
                            receiver = m;
                        }
                    }
                    if (receiver == null) {
                        return code(1007);
                    }
                }
                JSONObject message = json("messageType", data.optInt("messageType"), "text", text,
                        "extra", data.isNull("extra") ? null : data.optString("extra"),
                        "senderId", me.token.account, "senderNickname", me.token.nickName);
                for (Member m : members.values()) {
                    if (receiver != null ? m == receiver : (m.room == me.room && m != me)) {
                        push(m.client, 2002, message);
                    }
                }
                return code(200);
            }
            case 2003:   // member count of the sender's room
                return me == null ? code(401) : json("code", 200, "count", count(members, me.room));
            default:
                return code(404);
        }
    }

    /** A statistics packet ("/stat" namespace); answers the ack object. */
    private synchronized JSONObject stat(SocketIOClient client, JSONObject packet) {
        if (packet == null) {
            return code(401);
        }
        UUID sid = client.getSessionId();
        switch (packet.optInt("protocalId")) {
            case 1001: {   // login with a room token (a player of its room) or an app token
                Token t = validToken(dataOf(packet).optString("token"));
                if (t == null) {
                    return code(401);
                }
                players.put(sid, new Member(client, t));
                return json("code", 200, "account", t.account, "nickname", t.nickName);
            }
            case 3001: {   // live state of the player's room
                Member p = players.get(sid);
                if (p == null) {
                    return code(401);
                }
                return json("code", 200, "status", p.room == null ? 0 : p.room.liveStatus);
            }
            case 1015:   // heartbeat
                return code(200);
            default:
                return code(404);
        }
    }

    private static void push(SocketIOClient client, int protocalId, JSONObject data) {
        client.sendEvent("msg", encode(json("protocalId", protocalId, "data", data)));
    }

    /** base64 (MIME: the client's Android Base64 adds line breaks) of a JSON object; null if unreadable. */
    private static JSONObject decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String encode(JSONObject o) {
        return Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    /** How many of these logins are in that room. */
    private static int count(Map<UUID, Member> logins, Room room) {
        int count = 0;
        for (Member m : logins.values()) {
            if (m.room == room) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject dataOf(JSONObject packet) {
        JSONObject data = packet.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    /** The string field, "" when absent or null. */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }

    private static JSONObject code(int code) {
        return json("code", code);
    }

    /** A JSON object of key, value pairs (a null value leaves the key out). */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {   // only for non-finite numbers, which we never put
            throw new IllegalArgumentException(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            return s.getLocalPort();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
