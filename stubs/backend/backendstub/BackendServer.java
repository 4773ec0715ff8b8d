/*
 * Stand-in for the app's backend (http://www.app-backend.example/api/*.php), used by the tests and
 * by the README's start. It is NOT the real server: it is a small plain-JDK HTTP server on
 * port 80 of the address stubs/hosts gives www.app-backend.example (127.0.0.1) that computes every answer from the request and the made-up records in
 * stubs/backend/data.json (read from the working directory), and serves the placeholder pictures
 * in stubs/backend/images. Give the JVM -Djdk.net.hosts.file=stubs/hosts so that the app's
 * unchanged URLs reach it.
 */
package backendstub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;

public final class BackendServer {

    public static final String DATA_FILE = "stubs/backend/data.json";
    public static final String IMAGE_DIR = "stubs/backend/images";
    /** Businesses and people farther than this from the given point are not "nearby". */
    public static final double NEARBY_KM = 50;
    /** Response header that marks answers from this stand-in (used to recognise a running one). */
    static final String MARK = "X-Backend-Stub";
    /** The app's backend host; the JVM's hosts file says which local address it is. */
    static final String HOST = "www.app-backend.example";

    /** Every POST received, accepted or not, as field name to value in arrival order. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> listings = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> contacts = Collections.synchronizedList(new ArrayList<>());

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern PART_NAME = Pattern.compile("name=['\"]?([^'\";\\r\\n]+)");
    private static HttpServer server;
    private static volatile JsonObject data;

    /**
     * Starts the server once per JVM; later calls do nothing. When port 80 is already served by this
     * stand-in from another JVM it does nothing either (the static lists below then stay empty here).
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        JsonObject loaded;
        try {
            loaded = JsonParser.parseString(Files.readString(Paths.get(DATA_FILE))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + Paths.get(DATA_FILE).toAbsolutePath(), e);
        }
        data = loaded;
        // Created from a daemon thread so that the server's threads are daemons and never keep a JVM alive.
        FutureTask<HttpServer> create = new FutureTask<>(() -> {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 50);
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            return s;
        });
        Thread starter = new Thread(create, "backend-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            server = create.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof BindException && alreadyServed()) {
                return; // another JVM's stand-in already answers on port 80
            }
            throw new IllegalStateException("cannot serve on " + HOST + ":80", e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server started by this class in this JVM, if any. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static boolean alreadyServed() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + "/api/get_places.php")
                    .openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            boolean ours = c.getResponseCode() == 200 && c.getHeaderField(MARK) != null;
            c.disconnect();
            return ours;
        } catch (IOException e) {
            return false;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            ex.getResponseHeaders().set(MARK, "1");
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                Path file = Paths.get(IMAGE_DIR, name);
                if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "image/jpeg";
                send(ex, 200, type, Files.readAllBytes(file));
                return;
            }
            Map<String, String> p = params(ex);
            JsonElement out;
            switch (path) {
                case "/api/get_categories.php": out = data.get("categories"); break;
                case "/api/get_business.php": out = businesses(p); break;
                case "/api/get_business_details.php": out = businessDetails(p); break;
                case "/api/get_residential.php": out = residential(p); break;
                case "/api/search_phone.php": out = searchPhone(p); break;
                case "/api/get_autocomplete.php": out = autocomplete(p); break;
                case "/api/get_places.php": out = strings(all("places").map(o -> str(o, "name")), p.get("input")); break;
                case "/api/get_ad_test.php": out = data.get("ads"); break;
                case "/api/create_report.php": out = keep(reports, p, "result", filled(p, "data")); break;
                case "/api/new_listing.php": out = keep(listings, p, "result", filled(p, "data") && filled(p, "name")); break;
                case "/api/add_contact.php": out = keep(contacts, p, "status", filled(p, "email") || filled(p, "phone")); break;
                default:
                    send(ex, 404, "application/json; charset=UTF-8", "{\"error\":\"unknown endpoint\"}".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    // ---- request parsing ----

    /** Query-string fields, then body fields (multipart as HttpCalls.execute writes it, or url-encoded). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseEncoded(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
            // HttpCalls.execute writes: --B\r\nContent-Disposition: form-data; name='K'\r\n\r\nV\r\n ... --B--\r\n
            // As a strict parser, only parts that a later delimiter closes count: after the last
            // delimiter comes the "--" of the close, or an unterminated part, which is dropped.
            String[] parts = text(body).split(Pattern.quote("--" + b.group(1).trim()), -1);
            for (String part : Arrays.copyOfRange(parts, 0, parts.length - 1)) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (m.find()) {
                    String v = part.substring(split + 4);
                    v = v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
                    p.put(m.group(1), m.group(1).equals("search") ? decode(v) : v); // the app Uri.encode()s search
                }
            }
        } else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseEncoded(text(body), p);
        }
        return p;
    }

    /** UTF-8 when the bytes are valid UTF-8, else one char per byte (what DataOutputStream.writeBytes sends). */
    private static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** Tolerates "?&a=1&&b=2", missing "=" and bad escapes. */
    private static void parseEncoded(String s, Map<String, String> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                // the app Uri.encode()s search and input before it builds the URL
                into.put(key, key.equals("search") || key.equals("input") ? decode(value) : value);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static boolean filled(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).trim().isEmpty();
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double[] point(Map<String, String> p) {
        try {
            return new double[] {Double.parseDouble(p.get("latitude").trim()), Double.parseDouble(p.get("longitude").trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- answers ----

    private static Stream<JsonObject> all(String table) {
        List<JsonObject> rows = new ArrayList<>();
        data.getAsJsonArray(table).forEach(e -> rows.add(e.getAsJsonObject()));
        return rows.stream();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean has(String haystack, String needle) {
        return haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static double km(JsonObject o, double[] at) {
        double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(o.get("latitude").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(o.get("longitude").getAsDouble() - at[1]);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static Stream<JsonObject> nearby(Stream<JsonObject> rows, double[] at) {
        return rows.filter(o -> km(o, at) <= NEARBY_KM).sorted(Comparator.comparingDouble(o -> km(o, at)));
    }

    /** 1-based page of limit rows; no (or a non-positive) limit means everything. */
    private static JsonArray page(Stream<JsonObject> rows, Map<String, String> p) {
        int limit = num(p, "limit", 0);
        if (limit > 0) {
            rows = rows.skip((long) (Math.max(1, num(p, "page", 1)) - 1) * limit).limit(limit);
        }
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    private static JsonArray businesses(Map<String, String> p) {
        Stream<JsonObject> rows = all("businesses");
        if (filled(p, "search")) {
            String q = p.get("search").trim();
            Map<Integer, String> catNames = all("categories").collect(Collectors.toMap(c -> c.get("id").getAsInt(), c -> str(c, "name")));
            rows = rows.filter(b -> has(str(b, "name"), q) || has(str(b, "tags"), q)
                    || has(catNames.getOrDefault(b.get("category").getAsInt(), ""), q));
            if (num(p, "category_id", 0) > 0) { // searching from a category screen: that category and the ones below it
                Set<Integer> inside = subtree(num(p, "category_id", -1));
                rows = rows.filter(b -> inside.contains(b.get("category").getAsInt()));
            }
        } else if (filled(p, "category_id")) {
            int id = num(p, "category_id", -1);
            rows = rows.filter(b -> b.get("category").getAsInt() == id);
        } else if (point(p) != null) {
            rows = nearby(rows, point(p));
        }
        // The list answers leave photos and deals out; only get_business_details.php carries them.
        return page(rows.map(b -> {
            JsonObject copy = b.deepCopy();
            copy.remove("photos");
            copy.remove("deals");
            return copy;
        }), p);
    }

    private static Set<Integer> subtree(int root) {
        Set<Integer> ids = new HashSet<>(Collections.singleton(root));
        for (int before = 0; before != ids.size(); ) {
            before = ids.size();
            all("categories").filter(c -> ids.contains(c.get("parent_id").getAsInt())).forEach(c -> ids.add(c.get("id").getAsInt()));
        }
        return ids;
    }

    private static JsonElement businessDetails(Map<String, String> p) {
        int id = num(p, "business_id", -1);
        return all("businesses").filter(b -> b.get("id").getAsInt() == id).findFirst().<JsonElement>map(b -> b).orElse(JsonNull.INSTANCE);
    }

    private static JsonArray residential(Map<String, String> p) {
        Stream<JsonObject> rows = all("people");
        if (filled(p, "search")) {
            String[] words = p.get("search").trim().split("\\s+");
            rows = rows.filter(o -> Stream.of(words).allMatch(w -> has(str(o, "name"), w)));
        } else if (point(p) != null) {
            rows = nearby(rows, point(p));
        }
        return page(rows, p);
    }

    private static JsonArray searchPhone(Map<String, String> p) {
        String d = digits(p.get("phone"));
        return page(all("people").filter(o -> !d.isEmpty() && digits(str(o, "phone")).contains(d)), p);
    }

    private static JsonArray autocomplete(Map<String, String> p) {
        String input = p.getOrDefault("input", "");
        switch (num(p, "type", 0)) {
            case 1: return strings(all("people").map(o -> str(o, "name")), input);
            case 2:
                String d = digits(input);
                return strings(all("people").map(o -> str(o, "phone")).filter(ph -> !d.isEmpty() && digits(ph).contains(d)), "");
            default: return strings(all("businesses").map(o -> str(o, "name")), input);
        }
    }

    /** At most 10 distinct strings containing the input, case-insensitively, in data order. */
    private static JsonArray strings(Stream<String> values, String input) {
        JsonArray out = new JsonArray();
        values.filter(v -> input == null || has(v, input.trim())).collect(Collectors.toCollection(LinkedHashSet::new)).stream().limit(10).forEach(out::add);
        return out;
    }

    private static JsonObject keep(List<Map<String, String>> store, Map<String, String> p, String key, boolean accepted) {
        store.add(Collections.unmodifiableMap(new LinkedHashMap<>(p)));
        JsonObject out = new JsonObject();
        out.addProperty(key, accepted ? 1 : 0);
        return out;
    }
}
