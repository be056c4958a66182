/* Stand-in for the app's backend, which can't be had: a small server for the app's obj/act protocol. */
package com.jalrivia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A WebSocket endpoint for the JSON obj/act requests (one session per connection) and an HTTP
 * server for uploads and downloads, both on loopback.
 */
public final class BackendServer {

    /** Every area of acts. A new area is one more entry here. */
    static List<Acts> areas() {
        return List.of(
                new AccountActs(),
                new ContentActs(),
                new MessageActs(),
                new CatalogueActs(),
                new OrderActs(),
                new SellActs(),
                new WalletActs(),
                new PartnerActs(),
                new ServiceActs(),
                new OldHostActs());
    }

    public static final String PROJ = "car";

    private final Store store = new Store();
    private final Map<String, Act> table = new HashMap<String, Act>() {
        @Override
        public Act put(String key, Act value) {
            if (containsKey(key)) {
                throw new IllegalStateException("act registered twice: " + key);
            }
            return super.put(key, value);
        }
    };
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final int wsPortWanted;
    private final int httpPortWanted;
    private Ws ws;
    private HttpServer http;
    private ExecutorService httpPool;

    public BackendServer(int wsPort, int httpPort) {
        this.wsPortWanted = wsPort;
        this.httpPortWanted = httpPort;
        List<Acts> areas = areas();
        for (Acts area : areas) {
            area.register(table);
        }
        for (Acts area : areas) {
            area.init(store);
        }
    }

    public Store store() {
        return store;
    }

    /** Every log line so far (a copy). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void log(String line) {
        String l = "[backend] " + line;
        log.add(l);
        System.out.println(l);
    }

    public synchronized void start() throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress(loopback, httpPortWanted), 0);
        http.createContext("/upload", FileHttp.upload(this));
        http.createContext("/download", FileHttp.download(this));
        httpPool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpPool);
        http.start();

        ws = new Ws(new InetSocketAddress(loopback, wsPortWanted));
        ws.setReuseAddr(true);
        ws.setDaemon(true);
        ws.start();
        if (!ws.started.await(10, TimeUnit.SECONDS) || ws.startError != null) {
            stop();
            throw new IOException("WebSocket server did not start", ws.startError);
        }
        log("started: " + wsUrl() + " and " + httpBase());
    }

    public synchronized void stop() throws InterruptedException {
        if (ws != null) {
            ws.sweeper.shutdownNow();
            ws.stop(1000);
            ws = null;
        }
        if (http != null) {
            http.stop(0);
            httpPool.shutdownNow();
            http = null;
        }
    }

    /** Closes every open connection, as a dropped network would. */
    public void dropConnections() {
        for (WebSocket conn : ws.getConnections()) {
            conn.close();
        }
    }

    public int wsPort() {
        return ws.getPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** E.g. ws://127.0.0.1:8090/ */
    public String wsUrl() {
        return "ws://" + hostText(loopback.getHostAddress()) + ":" + wsPort() + "/";
    }

    private String httpBase() {
        return "http://" + hostText(loopback.getHostAddress()) + ":" + httpPort() + "/";
    }

    private static String hostText(String host) {
        return host.contains(":") && !host.startsWith("[") ? "[" + host + "]" : host;
    }

    /** server_info with links on the host the client connected to. */
    JsonObject serverInfo(String host) {
        String base = "http://" + hostText(host == null || host.isEmpty() ? loopback.getHostAddress() : host)
                + ":" + httpPort();
        JsonObject si = new JsonObject();
        si.addProperty("download_path", base + "/download?fid=");
        si.addProperty("upload_to", base + "/upload");
        si.addProperty("proj", PROJ);
        return si;
    }

    /** The reply to one text frame; the log gets one line of who asked what and how it went. */
    JsonObject handle(Session session, String text) {
        JsonObject req;
        try {
            JsonElement e = JsonParser.parseString(text);
            req = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            req = null;
        }
        if (req == null) {
            JsonObject r = new JsonObject();
            r.addProperty("ustr", "请求格式错误");
            r.addProperty("error", "请求格式错误");
            log(who(session) + " ? -> 请求格式错误");
            return r;
        }
        String key = Ctx.s(req, "obj") + "/" + Ctx.s(req, "act");
        Act act = table.get(key);
        if (act == null) {
            log(who(session) + " " + key + " -> 未知请求");
            Ctx c = new Ctx(this, session, req, "ustr");
            c.put("ustr", "未知请求");
            c.put("error", "未知请求");
            return c.reply;
        }
        Ctx c = new Ctx(this, session, req, act.errorKey());
        try {
            act.handle(c);
        } catch (Exception e) {
            log(key + " failed: " + e);
            e.printStackTrace(System.out);
            c.fail("服务器错误");
        }
        log(who(session) + " " + key + " -> " + (c.failed() ? Ctx.s(c.reply, act.errorKey()) : "ok"));
        return c.reply;
    }

    /** The session's phone, or "guest". */
    private String who(Session session) {
        Account a = store.account(session.accountId());
        return a == null ? "guest" : a.phone;
    }

    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;
        final ScheduledExecutorService sweeper = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-ws-sweep");
            t.setDaemon(true);
            return t;
        });

        Ws(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            sweeper.scheduleWithFixedDelay(this::sendQueued, 100, 100, TimeUnit.MILLISECONDS);
            started.countDown();
        }

        /**
         * Java-WebSocket's selector thread sets a connection back to read-only once it has written
         * all that was queued; a reply that a worker queues just then is left unsent until the next
         * traffic on that connection. This asks again for the write of anything still queued.
         */
        private void sendQueued() {
            for (WebSocket conn : getConnections()) {
                try {
                    if (conn.hasBufferedData()) {
                        onWriteDemand(conn);
                    }
                } catch (RuntimeException e) {
                    // the connection is closing
                }
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.setAttachment(new Session(hostOf(handshake.getFieldValue("Host"))));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Session s = conn.getAttachment();
            if (s == null) {
                s = new Session(null);
                conn.setAttachment(s);
            }
            JsonObject reply = handle(s, message);
            if (conn.isOpen()) {
                conn.send(reply.toString());
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            }
            log("websocket error: " + ex);
        }
    }

    /** The host part of a Host header ("127.0.0.1:8090", "[::1]:8090"). */
    static String hostOf(String hostHeader) {
        if (hostHeader == null || hostHeader.isEmpty()) {
            return null;
        }
        if (hostHeader.startsWith("[")) {
            int end = hostHeader.indexOf(']');
            return end > 0 ? hostHeader.substring(1, end) : hostHeader;
        }
        int colon = hostHeader.indexOf(':');
        return colon < 0 ? hostHeader : hostHeader.substring(0, colon);
    }

    private static int port(String[] args, int i, String property, int def) {
        String v = args.length > i ? args[i] : System.getProperty(property);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    /**
     * Runs until killed. Ports: args[0] (WebSocket) and args[1] (HTTP), else the system properties
     * backend.ws.port and backend.http.port, else 8090 and 8091 (0 = any free port).
     */
    public static void main(String[] args) throws Exception {
        final BackendServer server = new BackendServer(
                port(args, 0, "backend.ws.port", 8090),
                port(args, 1, "backend.http.port", 8091));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.stop();
            } catch (InterruptedException ignored) {
                // exiting
            }
        }));
        Thread.currentThread().join();
    }
}
