/*
 * Stand-in for the app's company server, for the tests and the start command: one HTTPS server on
 * 127.0.0.1 (port -Dstub.port, default 443) that answers every URL the app calls, dispatching on the
 * file name (the last path segment), storing what the app sends and computing each reply from its
 * data (Api, Store). The hosts file stubs/hosts points the app's host names here.
 *
 * System properties: stub.port (443), stub.keystore (target/stub-server.p12, PKCS12, password
 * "changeit", alias "stub"), stub.seed (stubs/server/seed.txt, relative to the project root),
 * stub.log (true: print each call's file name and reply).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final Object LOCK = new Object();
    private static final Set<String> SETTINGS =
            Set.of("version", "maintenance", "fldImage1", "fldImage2", "fldImage3", "fldImage4");
    private static HttpsServer server;
    private static ExecutorService executor;
    private static Store store;
    /** The raw URL query of each endpoint's latest call, by file name. */
    private static final Map<String, String> QUERIES = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer() { }

    /** Starts the server once (later calls do nothing) and loads the seed if none is loaded. */
    public static synchronized void start() {
        if (server != null) return;
        synchronized (LOCK) {
            if (store == null) store = loadSeed();
        }
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = java.nio.file.Files.newInputStream(
                    Path.of(System.getProperty("stub.keystore", "target/stub-server.p12")))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf;
            SSLContext ssl;
            try {
                kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                ssl = SSLContext.getInstance("TLS", "SunJSSE");
            } catch (java.security.GeneralSecurityException e) {
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                ssl = SSLContext.getInstance("TLS");
            }
            kmf.init(ks, pass);
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("stub.port", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::handle);
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("stub server TLS setup failed", e);
        }
    }

    /** Stops the server (start() may be called again; the stored data stays). */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Drops all stored state and reloads the seed (-Dstub.seed, default stubs/server/seed.txt). */
    public static synchronized void reset() {
        Store fresh = loadSeed();
        synchronized (LOCK) {
            store = fresh;
        }
        QUERIES.clear();
    }

    /** Changes a scalar setting: version, maintenance ("0".."3"), fldImage1..fldImage4 ("0" = no popup). */
    public static void set(String key, String value) {
        if (!SETTINGS.contains(key)) throw new IllegalArgumentException("unknown setting " + key + ", one of " + SETTINGS);
        if (value == null)
            throw new IllegalArgumentException("bad value " + value);
        synchronized (LOCK) {
            data().table("settings").get(0).put(key, value);
        }
    }

    /** A scalar setting's current value. */
    public static String get(String key) {
        synchronized (LOCK) {
            return data().table("settings").get(0).get(key);
        }
    }

    /** Adds an announcement, dated now (so it is listed first), for one employee ID or "ALL". Returns its fldID. */
    public static String addMessage(String title, String body, String adminName, String idnumberOrAll) {
        for (String v : new String[] {title, body, adminName, idnumberOrAll})
            if (v == null || v.indexOf('|') >= 0)
                throw new IllegalArgumentException("bad value " + v);
        synchronized (LOCK) {
            Store db = data();
            Map<String, String> m = new LinkedHashMap<>();
            m.put("fldID", db.nextId("message", "fldID"));
            m.put("fldTitle", title);
            m.put("fldBody", body);
            m.put("adminName", adminName);
            m.put("fldDateTime", java.time.LocalDateTime.now().format(Api.STAMP));
            m.put("fldIDNumber", idnumberOrAll);
            db.insert("message", m);
            return m.get("fldID");
        }
    }

    /**
     * Copies of a table's rows. Tables: settings, employee, division, department, section, position,
     * agency, province, city, barangay, question, vaccine, survey, terminal, location, bus, contact,
     * message, checklist; and made at run time: record (locations and temperatures), trip, passenger.
     */
    public static List<Map<String, String>> rows(String table) {
        synchronized (LOCK) {
            return data().copy(table);
        }
    }

    /** The raw URL query of the latest call to an endpoint ("null" when it had none), or null if not called. */
    public static String query(String name) {
        return QUERIES.get(name);
    }

    /** Starts the server and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on https://127.0.0.1:" + Integer.getInteger("stub.port", 443));
        new CountDownLatch(1).await();
    }

    private static Store data() {
        if (store == null) store = loadSeed();
        return store;
    }

    private static Store loadSeed() {
        try {
            return Store.load(Path.of(System.getProperty("stub.seed", "stubs/server/seed.txt")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            QUERIES.put(name, String.valueOf(ex.getRequestURI().getRawQuery()));
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded")))
                form(new String(body, StandardCharsets.UTF_8), params);
            String reply;
            try {
                synchronized (LOCK) {
                    reply = Api.call(data(), name, params);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "server error");
                return;
            }
            if (Boolean.getBoolean("stub.log")) System.out.println("stub server: " + name + " -> " + reply);
            if (reply == null) send(ex, 404, "not found: " + name);
            else send(ex, 200, reply);
        }
    }

    private static void form(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** URL-decodes. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
