/*
 * A plain stand-in for the live servers that cannot be had here: the live API (https://live-api.example), the room
 * socket (ws://srvIP/access) and the doll status socket (live domain + /dollstatus). Plain JVM code (no Android),
 * HTTP and WebSocket on ONE port of 127.0.0.1: a small router reads each request's head, answers plain HTTP itself
 * and hands WebSocket upgrades on to a Java-WebSocket server on an inner port. Every answer is computed from the
 * request and from the state set through the control calls (pushToRoom/pushToStatus stand in for the game server).
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=qsbk.app.stub.StubServer -Dexec.arguments=PORT (8088 when none).
 * API calls carry sign (md5 of the other parameters sorted as k=v&... followed by LIVE_SALT, as ParamsHelper makes it);
 * /ctl/ and /img/ need none. Coins come only from paying, a stand-in here: a user the server was never told about
 * has 0, and only setBalance or /ctl/balance sets a balance.
 * Settings for the app: live_api_domain = "http://127.0.0.1:PORT", doll_live_domain = "ws://127.0.0.1:PORT".
 * Control over HTTP: POST /ctl/push?room=R (body JSON), POST /ctl/status (body JSON), POST /ctl/config (body: barrage
 * JSON array), GET /ctl/room?id=&status=&sys_msg=&machine=, /ctl/balance?user=&coins=, /ctl/ban?user=,
 * /ctl/fail_select?n=.
 */
package qsbk.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StubServer {

    public static final String LIVE_SALT = "qsbk_live_salt";
    private static final String DEFAULT_BARRAGE = "[{\"t\":\"b1\",\"h\":\"普通弹幕\",\"p\":1},{\"t\":\"b2\",\"h\":\"高级弹幕\",\"p\":10}]";
    private static final String TEXT = "text/plain; charset=utf-8";

    private static class Room {
        int status = 1;
        String sysMsg;
        long machineId;
        final Set<WebSocket> clients = ConcurrentHashMap.newKeySet();
    }

    private static class Client {
        long roomId, userId, origin;
    }

    private final int mRequestedPort;
    private ServerSocket mServer;
    private Sockets mSockets;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<Long, Room> mRooms = new ConcurrentHashMap<>();
    private final Map<Long, Long> mLedger = new ConcurrentHashMap<>();
    private final Set<Long> mBanned = ConcurrentHashMap.newKeySet();
    private final Set<WebSocket> mStatusClients = ConcurrentHashMap.newKeySet();
    private final Map<Long, List<JsonObject>> mDollHistory = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> mGameHistory = new ConcurrentHashMap<>();
    private final AtomicInteger mFailSelects = new AtomicInteger();
    private volatile JsonArray mBarrage = JsonParser.parseString(DEFAULT_BARRAGE).getAsJsonArray();

    /** port 0 takes any free port. */
    public StubServer(int port) {
        mRequestedPort = port;
    }

    public void start() throws IOException, InterruptedException {
        mSockets = new Sockets();
        mSockets.start();
        mSockets.mStarted.await();
        mServer = new ServerSocket(mRequestedPort, 50, InetAddress.getByName("127.0.0.1"));
        mExecutor.execute(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket s = mServer.accept();
                    mExecutor.execute(() -> route(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        try {
            mServer.close();
            mSockets.stop(500);
        } catch (IOException | InterruptedException ignored) {
        }
        mExecutor.shutdownNow();
    }

    /** The one port for HTTP and both sockets. */
    public int httpPort() {
        return mServer.getLocalPort();
    }

    /** Same as httpPort(): srvIP is "127.0.0.1:" + wsPort(). */
    public int wsPort() {
        return httpPort();
    }

    // ---- control (tests call these; the command line goes through /ctl/...)

    /** Sends json as-is to every room socket of roomId (after recording lottery catches and game results); returns how many. */
    public int pushToRoom(long roomId, String json) {
        record(roomId, json);
        return send(room(roomId).clients, json);
    }

    /** Sends json as-is to every /dollstatus socket; returns how many. */
    public int pushToStatus(String json) {
        return send(mStatusClients, json);
    }

    /** sysMsg null keeps the room's system message. */
    public void setRoom(long roomId, int status, String sysMsg) {
        Room room = room(roomId);
        room.status = status;
        if (sysMsg != null) room.sysMsg = sysMsg;
    }

    /** The doll machine of a room (default: the room id): lottery catches pushed to the room are kept under it. */
    public void setMachine(long roomId, long machineId) {
        room(roomId).machineId = machineId;
    }

    public void setBalance(long userId, long coins) {
        mLedger.put(userId, coins);
    }

    public long getBalance(long userId) {
        return mLedger.getOrDefault(userId, 0L);
    }

    /** The barrage types /config answers, as a JSON array of {"t","h","p"}. */
    public void setConfig(String barrageJson) {
        mBarrage = JsonParser.parseString(barrageJson).getAsJsonArray();
    }

    /** The user's next /access handshakes are refused with HTTP 403. */
    public void ban(long userId) {
        mBanned.add(userId);
    }

    /** The next n /select requests answer HTTP 500. */
    public void failSelects(int n) {
        mFailSelects.set(n);
    }

    private Room room(long roomId) {
        return mRooms.computeIfAbsent(roomId, id -> {
            Room room = new Room();
            room.sysMsg = "欢迎来到房间 " + id + "，请文明发言";
            room.machineId = id;
            return room;
        });
    }

    private static int send(Set<WebSocket> clients, String json) {
        int n = 0;
        for (WebSocket c : clients) {
            try {
                c.send(json);
                n++;
            } catch (RuntimeException ignored) {
                // closed meanwhile
            }
        }
        return n;
    }

    private void record(long roomId, String json) {
        JsonObject msg = parse(json);
        JsonObject m = msg == null ? null : obj(msg, "m");
        if (m == null) return;
        long p = num(msg, "p");
        if (p >= 86 && p <= 88 && num(m, "op") == 5 && num(m, "r") == 1) {
            JsonObject mu = obj(m, "mu") != null ? obj(m, "mu") : new JsonObject();
            mDollHistory.computeIfAbsent(room(roomId).machineId, k -> new CopyOnWriteArrayList<>())
                    .add(0, o("n", str(mu, "name"), "av", str(mu, "headurl"), "t", System.currentTimeMillis()));
        } else if (p == 45) {
            long index = -1;
            try {
                index = m.getAsJsonArray("rb").get(0).getAsJsonObject().getAsJsonObject("gs").getAsJsonArray("rg").get(0).getAsLong();
            } catch (RuntimeException ignored) {
                // no result group in this round
            }
            mGameHistory.computeIfAbsent(num(m, "g") + "_" + roomId, k -> new CopyOnWriteArrayList<>())
                    .add(0, o("gr", num(m, "gr"), "r", index));
        }
    }

    // ---- one port: plain HTTP is answered here, WebSocket upgrades are handed on to the inner socket server

    private void route(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, state = 0;
            while (state < 4 && head.size() < 65536 && (b = in.read()) != -1) {
                head.write(b);
                state = (b == '\r' && state % 2 == 0) || (b == '\n' && state % 2 == 1) ? state + 1 : (b == '\r' ? 1 : 0);
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            String[] first = lines[0].split(" ");
            if (first.length < 2) return;
            boolean upgrade = false, expect = false;
            int length = 0;
            for (String line : lines) {
                String l = line.toLowerCase();
                upgrade |= l.startsWith("upgrade:") && l.contains("websocket");
                expect |= l.startsWith("expect:") && l.contains("100-continue");
                if (l.startsWith("content-length:")) length = Integer.parseInt(l.substring(15).trim());
            }
            int q = first[1].indexOf('?');
            String path = q < 0 ? first[1] : first[1].substring(0, q);
            Map<String, String> params = query(q < 0 ? "" : first[1].substring(q + 1));
            OutputStream out = socket.getOutputStream();
            if (upgrade) {
                String refusal = refusal(path, params);
                if (refusal != null) {
                    respond(out, 403, TEXT, refusal.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                try (Socket inner = new Socket("127.0.0.1", mSockets.getPort())) {
                    inner.getOutputStream().write(head.toByteArray());
                    mExecutor.execute(() -> pump(in, inner));
                    pump(inner.getInputStream(), socket);
                }
                return;
            }
            if (expect) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            answer(path, params, new String(in.readNBytes(length), StandardCharsets.UTF_8), out);
        } catch (IOException | RuntimeException e) {
            // a dropped connection ends its routing
        }
    }

    private static void pump(InputStream from, Socket to) {
        try (Socket s = to) {
            from.transferTo(s.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /** Why a socket handshake is refused (HTTP 403), or null to accept it. */
    private String refusal(String path, Map<String, String> params) {
        if (!signed(params)) return "签名错误";
        if ("/access".equals(path) && mBanned.contains(lng(params, "source_id"))) return "你已被禁止进入该直播间";
        return "/access".equals(path) || "/dollstatus".equals(path) ? null : "没有这个地址";
    }

    private void answer(String path, Map<String, String> params, String body, OutputStream out) throws IOException {
        if (path.startsWith("/img/")) {
            respond(out, 200, "image/png", png(path.substring(5)));
        } else if (path.startsWith("/ctl/")) {
            json(out, 200, control(path.substring(5), params, body));
        } else if ("/access".equals(path)) {
            // the room screen asks a refused socket URL over HTTP for the error text
            String refusal = refusal(path, params);
            respond(out, 403, TEXT, (refusal != null ? refusal : "请使用 WebSocket 连接").getBytes(StandardCharsets.UTF_8));
        } else if (!signed(params)) {
            json(out, 403, o("err", -1, "err_msg", "签名错误"));
        } else if ("/select".equals(path) && mFailSelects.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
            respond(out, 500, TEXT, "服务器忙，请稍后再试".getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject r = api(path, params);
            json(out, r.get("err").getAsInt() == -404 ? 404 : 200, r);
        }
    }

    private JsonObject api(String path, Map<String, String> params) {
        switch (path) {
            case "/select": {
                long roomId = lng(params, "room_id");
                if (roomId <= 0) return o("err", -3, "err_msg", "房间不存在");
                Room room = room(roomId);
                String message = room.status == 0 ? "直播已结束" : room.status == 2 ? "主播暂时离开，马上回来" : "直播中";
                return o("err", 0, "roomID", roomId, "srvIP", "127.0.0.1:" + wsPort(), "sys_msg", room.sysMsg,
                        "room_status", o("status", room.status, "message", message),
                        "template", o("a", "http://127.0.0.1:" + httpPort() + "/img/$"));
            }
            case "/user/avatar": {
                JsonArray a = new JsonArray();
                for (String key : params.getOrDefault("ids", "").split(",")) {
                    String[] parts = key.trim().split("_");
                    if (key.trim().matches("\\d+_\\d+")) {
                        a.add(o("i", Long.parseLong(parts[0]), "s", Long.parseLong(parts[1]), "a", "avatar_" + parts[0] + ".png", "t", "a"));
                    }
                }
                return o("err", 0, "a", a);
            }
            case "/doll/user/balance":
                return o("err", 0, "coin", getBalance(lng(params, "source_id")));
            case "/config":
                return o("err", 0, "barrage", mBarrage.deepCopy(), "marquee_level", 10, "qba_percent", 0);
            case "/doll/history":
                return o("err", 0, "h", list(mDollHistory.get(lng(params, "machine_id"))));
            case "/game/history":
                return o("err", 0, "h", list(mGameHistory.get(lng(params, "game_id") + "_" + lng(params, "room_id"))));
            default:
                return o("err", -404, "err_msg", "没有这个接口：" + path);
        }
    }

    private JsonObject control(String what, Map<String, String> params, String body) {
        switch (what) {
            case "push":
                return o("err", 0, "sent", pushToRoom(lng(params, "room"), body));
            case "status":
                return o("err", 0, "sent", pushToStatus(body));
            case "config":
                setConfig(body);
                break;
            case "room": {
                long id = lng(params, "id");
                setRoom(id, params.containsKey("status") ? (int) lng(params, "status") : room(id).status, params.get("sys_msg"));
                if (params.containsKey("machine")) setMachine(id, lng(params, "machine"));
                break;
            }
            case "balance":
                setBalance(lng(params, "user"), lng(params, "coins"));
                break;
            case "ban":
                ban(lng(params, "user"));
                break;
            case "fail_select":
                failSelects((int) lng(params, "n"));
                break;
            default:
                return o("err", -404, "err_msg", "没有这个控制：" + what);
        }
        return o("err", 0);
    }

    // ---- the room socket and the status socket

    private class Sockets extends WebSocketServer {
        final CountDownLatch mStarted = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setDaemon(true);
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            mStarted.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String target = handshake.getResourceDescriptor();
            if (target.startsWith("/dollstatus")) {
                mStatusClients.add(conn);
                return;
            }
            Map<String, String> params = query(target.indexOf('?') < 0 ? "" : target.substring(target.indexOf('?') + 1));
            Client client = new Client();
            client.roomId = lng(params, "room_id");
            client.userId = lng(params, "source_id");
            client.origin = lng(params, "source");
            conn.setAttachment(client);
            Room room = room(client.roomId);
            room.clients.add(conn);
            // an enter notice of the newcomer to the whole room
            send(room.clients, o("p", 4, "i", client.userId, "o", client.origin, "oc", room.clients.size(),
                    "u", sender(client),
                    "m", o("c", "进入了直播间")).toString());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            mStatusClients.remove(conn);
            Client client = conn.getAttachment();
            if (client != null) room(client.roomId).clients.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject msg = parse(text);
            if (msg == null) return;
            if (num(msg, "p") == 0) {
                conn.send("{\"p\":0}");
                return;
            }
            Client client = conn.getAttachment();
            if (client == null) return;
            Room room = room(client.roomId);
            msg.addProperty("i", client.userId);
            msg.addProperty("o", client.origin);
            if (obj(msg, "u") == null) {
                msg.add("u", sender(client));
            }
            msg.addProperty("oc", room.clients.size());
            long balance = -1;
            if (num(msg, "p") == 24) {
                long price = obj(msg, "m") == null ? 0 : num(obj(msg, "m"), "pr");
                synchronized (mLedger) {
                    long coins = getBalance(client.userId);
                    if (coins < price) {
                        conn.send(o("p", 9, "ci", num(msg, "ci"), "i", client.userId, "o", client.origin,
                                "m", o("e", -2, "c", "余额不足")).toString());
                        return;
                    }
                    balance = coins - price;
                    mLedger.put(client.userId, balance);
                }
            }
            send(room.clients, msg.toString());
            if (balance >= 0) conn.send(o("p", 14, "m", o("b", balance)).toString());
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            mStarted.countDown();
        }
    }

    // ---- helpers

    private static Map<String, String> query(String q) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            params.put(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), StandardCharsets.UTF_8),
                    e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** sign = md5 hex of the sorted, unencoded "k=v&k=v" of every other param + LIVE_SALT. */
    private static boolean signed(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if ("sign".equals(e.getKey())) continue;
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((sb + LIVE_SALT).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(params.getOrDefault("sign", ""));
        } catch (Exception e) {
            return false;
        }
    }

    private static long lng(Map<String, String> params, String key) {
        try {
            return Long.parseLong(params.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number, or anything else as a string). */
    private static JsonObject sender(Client client) {
        return o("n", "用户" + client.userId, "av", "avatar_" + client.userId + ".png", "t", "a", "l", 1);
    }

    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) r.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) r.addProperty((String) kv[i], (Number) v);
            else r.addProperty((String) kv[i], String.valueOf(v));
        }
        return r;
    }

    private static JsonObject parse(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static long num(JsonObject o, String key) {
        try {
            return o.has(key) ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        if (items != null) for (JsonObject item : new ArrayList<>(items)) a.add(item);
        return a;
    }

    /** A small solid square whose colour is computed from the image name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, name.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(OutputStream out, int status, JsonObject body) throws IOException {
        respond(out, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Server Error";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        server.start();
        System.out.println("StubServer: live API and sockets on 127.0.0.1:" + server.httpPort()
                + " (live_api_domain http://127.0.0.1:" + server.httpPort() + ", doll_live_domain ws://127.0.0.1:" + server.wsPort() + ")");
        new CountDownLatch(1).await();
    }
}
