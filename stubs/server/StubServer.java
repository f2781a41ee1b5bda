/**
 * Stand-in for the outside services the SDK parts call (DNS-over-HTTPS, domestic HTTP DNS, IP lookup
 * and detail, analytics report endpoint, game server API): not the real services. A small JDK-only
 * HTTP program for tests, the example and local runs.
 * Run: java stubs/server/StubServer.java [port] [appKey] [serversFile]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String DES_KEY = "YOUR_KEY";
    private static final List<String> ROLE_KEYS = List.of("gameId", "opId", "userId", "serverId", "roleId");
    private static final Pattern QUOTED = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String appKey;
    private final List<Map<String, Object>> servers;
    private final List<String> reports = new ArrayList<>(); // guarded by itself
    private final Map<String, Role> roles = new LinkedHashMap<>(); // guarded by this
    private long maxEnterTime;

    private static final class Role {
        String gameId, opId, opGameId = "", userId, serverId, roleId, roleName = "", roleLevel = "";
        long createTime, enterTime;

        Map<String, Object> toMap() {
            return obj("gameId", gameId, "opId", opId, "opGameId", opGameId, "userId", userId,
                    "serverId", serverId, "roleId", roleId, "roleName", roleName, "roleLevel", roleLevel,
                    "createTime", createTime, "enterTime", enterTime);
        }
    }

    private StubServer(HttpServer http, ExecutorService pool, String appKey, List<Map<String, Object>> servers) {
        this.http = http;
        this.pool = pool;
        this.appKey = appKey;
        this.servers = servers;
    }

    public static StubServer start(int port, String appKey, Path serversFile) throws IOException {
        List<Map<String, Object>> servers = readServers(serversFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer s = new StubServer(http, pool, appKey == null ? "YOUR_APP_KEY" : appKey, servers);
        http.setExecutor(pool);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String appKey = args.length > 1 ? args[1] : "YOUR_APP_KEY";
        Path file = Path.of(args.length > 2 ? args[2] : "stubs/server/servers.csv");
        if (!Files.isRegularFile(file)) {
            System.err.println("servers file not found, no servers: " + file);
        }
        StubServer s = start(port, appKey, file);
        System.out.println(s.url());
        new CountDownLatch(1).await();
    }

    private static List<Map<String, Object>> readServers(Path file) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        if (file == null || !Files.isRegularFile(file)) {
            return List.of();
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String l = line.trim();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            String[] p = l.split(",", -1);
            if (p.length < 5) {
                continue;
            }
            String name = String.join(",", List.of(p).subList(3, p.length - 1)).trim();
            list.add(obj("gameId", p[0].trim(), "opId", p[1].trim(), "serverId", p[2].trim(),
                    "serverName", name, "openTime", Long.parseLong(p[p.length - 1].trim())));
        }
        return List.copyOf(list);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            String remote = hostAddress(ex.getRemoteAddress().getAddress());
            switch (path) {
                case "/resolve" -> resolve(ex, q.get("name"), q.getOrDefault("type", "A"));
                case "/d" -> send(ex, 200, TEXT, httpDns(q.get("dn")));
                case "/ip" -> send(ex, 200, TEXT, remote);
                case "/ipdetail" -> send(ex, 200, JSON, json(ipDetail(ex.getRemoteAddress().getAddress())));
                case "/analysis/report" -> {
                    if ("POST".equals(method)) {
                        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                        synchronized (reports) {
                            reports.add(body);
                        }
                        send(ex, 200, JSON, json(obj("code", 0, "msg", "success")));
                    } else if ("GET".equals(method)) {
                        String all;
                        synchronized (reports) {
                            all = String.join("\n", reports);
                        }
                        send(ex, 200, TEXT, all);
                    } else {
                        send(ex, 405, TEXT, "method not allowed");
                    }
                }
                default -> {
                    if (!path.startsWith("/gserver/") || !isGamePath(path)) {
                        send(ex, 404, TEXT, "not found");
                    } else if (!"POST".equals(method)) {
                        send(ex, 405, TEXT, "method not allowed");
                    } else {
                        String ct = ex.getRequestHeaders().getFirst("Content-Type");
                        byte[] body = ex.getRequestBody().readAllBytes();
                        if (ct == null || ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                            q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                        }
                        send(ex, 200, JSON, json(game(path, q)));
                    }
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, TEXT, "bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String hostAddress(InetAddress a) {
        String s = a.getHostAddress();
        int i = s.indexOf('%');
        return i < 0 ? s : s.substring(0, i);
    }

    // ---------------------------------------------------------------- DNS, IP

    private static void resolve(HttpExchange ex, String name, String type) throws IOException {
        if (name == null || name.isBlank()) {
            send(ex, 400, JSON, json(obj("Status", 2, "Comment", "name is empty")));
            return;
        }
        int t = "AAAA".equalsIgnoreCase(type) || "28".equals(type) ? 28 : 1;
        String fq = name.endsWith(".") ? name : name + ".";
        String host = name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
        Map<String, Object> out = obj("Status", 0, "Question", List.of(obj("name", fq, "type", t)));
        try {
            List<Object> answers = new ArrayList<>();
            for (InetAddress a : InetAddress.getAllByName(host)) {
                if (t == 1 ? a instanceof Inet4Address : a instanceof Inet6Address) {
                    answers.add(obj("name", fq, "type", t, "TTL", 300, "data", hostAddress(a)));
                }
            }
            if (!answers.isEmpty()) {
                out.put("Answer", answers);
            }
        } catch (UnknownHostException e) {
            out.put("Status", 3);
        }
        send(ex, 200, JSON, json(out));
    }

    private static String httpDns(String dn) {
        try {
            String domain = new String(des(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(dn)), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            for (InetAddress a : InetAddress.getAllByName(domain.trim())) {
                if (a instanceof Inet4Address) {
                    sb.append(a.getHostAddress()).append(",600;");
                }
            }
            if (sb.length() == 0) {
                return "";
            }
            return HexFormat.of().formatHex(des(Cipher.ENCRYPT_MODE, sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        return c.doFinal(data);
    }

    private static Map<String, Object> ipDetail(InetAddress a) {
        boolean v6 = a instanceof Inet6Address;
        String scope = a.isLoopbackAddress() ? "loopback"
                : a.isLinkLocalAddress() ? "link-local"
                : a.isSiteLocalAddress() || (v6 && (a.getAddress()[0] & 0xfe) == 0xfc) ? "private" : "public";
        return obj("ip", hostAddress(a), "version", v6 ? 6 : 4, "scope", scope);
    }

    // ---------------------------------------------------------------- game server API

    private static boolean isGamePath(String p) {
        return Set.of("/gserver/role/create", "/gserver/role/enter", "/gserver/role/update", "/gserver/role/delete",
                "/gserver/role/deleteNew", "/gserver/role/list", "/gserver/role/lastLogin",
                "/gserver/server/list", "/gserver/server/reco").contains(p);
    }

    private String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(appKey);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(md.digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> err(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static Map<String, Object> ok(Object data) {
        return obj("code", 0, "msg", "success", "data", data);
    }

    private static String key(Map<String, String> p) {
        return String.join("\u0001", p.get("gameId"), p.get("opId"), p.get("userId"), p.get("serverId"), p.get("roleId"));
    }

    private Map<String, Object> game(String path, Map<String, String> p) {
        if (!sign(p).equals(p.get("sign"))) {
            return err(-1001, "sign error");
        }
        List<String> required = new ArrayList<>(List.of("appId"));
        if (path.startsWith("/gserver/server/")) {
            required.addAll(ROLE_KEYS.subList(0, 2));
        } else if (path.endsWith("/list") || path.endsWith("/lastLogin")) {
            required.addAll(ROLE_KEYS.subList(0, 3));
        } else {
            required.addAll(ROLE_KEYS);
        }
        for (String r : required) {
            String v = p.get(r);
            if (v == null || v.isEmpty()) {
                return err(-1002, r + " is empty");
            }
        }
        List<String> cols = columns(p.get("backColumns"));
        String gameId = p.get("gameId");
        String opId = p.get("opId");
        synchronized (this) {
            switch (path.substring("/gserver/".length())) {
                case "role/create": {
                    Role r = newRole(p);
                    r.roleName = p.getOrDefault("roleName", "");
                    r.roleLevel = p.getOrDefault("roleLevel", "");
                    r.createTime = parseLong(p.get("createTime"), System.currentTimeMillis() / 1000);
                    roles.put(key(p), r);
                    return ok(r.toMap());
                }
                case "role/enter": {
                    Role r = roles.get(key(p));
                    if (r == null) {
                        r = newRole(p);
                        roles.put(key(p), r);
                    }
                    if (p.containsKey("roleName")) {
                        r.roleName = p.get("roleName");
                    }
                    if (p.containsKey("roleLevel")) {
                        r.roleLevel = p.get("roleLevel");
                    }
                    maxEnterTime = Math.max(System.currentTimeMillis() / 1000, maxEnterTime + 1);
                    r.enterTime = maxEnterTime;
                    return ok(r.toMap());
                }
                case "role/update": {
                    Role r = roles.get(key(p));
                    if (r == null) {
                        return err(-1003, "role not found");
                    }
                    if (p.containsKey("roleName")) {
                        r.roleName = p.get("roleName");
                    }
                    if (p.containsKey("roleLevel")) {
                        r.roleLevel = p.get("roleLevel");
                    }
                    return ok(r.toMap());
                }
                case "role/delete":
                case "role/deleteNew":
                    return roles.remove(key(p)) == null ? err(-1003, "role not found") : ok(null);
                case "role/list": {
                    List<Object> out = new ArrayList<>();
                    for (Role r : userRoles(gameId, opId, p.get("userId"))) {
                        out.add(pick(r.toMap(), cols));
                    }
                    return ok(out);
                }
                case "role/lastLogin": {
                    Role best = null;
                    for (Role r : userRoles(gameId, opId, p.get("userId"))) {
                        if (r.enterTime > 0 && (best == null || r.enterTime > best.enterTime)) {
                            best = r;
                        }
                    }
                    return ok(best == null ? List.of() : List.of(pick(best.toMap(), cols)));
                }
                case "server/list":
                    return ok(page(gameServers(gameId, opId), p, cols));
                case "server/reco": {
                    String user = p.get("userId");
                    if (user == null || user.isEmpty()) {
                        Role last = null;
                        for (Role r : roles.values()) {
                            if (r.gameId.equals(gameId) && r.opId.equals(opId) && r.enterTime > 0
                                    && (last == null || r.enterTime > last.enterTime)) {
                                last = r;
                            }
                        }
                        user = last == null ? null : last.userId;
                    }
                    Map<String, Long> latest = new HashMap<>();
                    if (user != null) {
                        for (Role r : userRoles(gameId, opId, user)) {
                            latest.merge(r.serverId, r.enterTime, Math::max);
                        }
                    }
                    List<Map<String, Object>> list = gameServers(gameId, opId);
                    list.sort((a, b) -> {
                        Long la = latest.get((String) a.get("serverId"));
                        Long lb = latest.get((String) b.get("serverId"));
                        if ((la == null) != (lb == null)) {
                            return la == null ? 1 : -1;
                        }
                        return la != null ? Long.compare(lb, la)
                                : Long.compare((Long) b.get("openTime"), (Long) a.get("openTime"));
                    });
                    return ok(page(list, p, cols));
                }
                default:
                    throw new IllegalArgumentException("unknown path");
            }
        }
    }

    private static Role newRole(Map<String, String> p) {
        Role r = new Role();
        r.gameId = p.get("gameId");
        r.opId = p.get("opId");
        r.userId = p.get("userId");
        r.serverId = p.get("serverId");
        r.roleId = p.get("roleId");
        r.opGameId = p.getOrDefault("opGameId", "");
        r.createTime = System.currentTimeMillis() / 1000;
        return r;
    }

    private List<Role> userRoles(String gameId, String opId, String userId) {
        List<Role> out = new ArrayList<>();
        for (Role r : roles.values()) {
            if (r.gameId.equals(gameId) && r.opId.equals(opId) && r.userId.equals(userId)) {
                out.add(r);
            }
        }
        return out;
    }

    private List<Map<String, Object>> gameServers(String gameId, String opId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : servers) {
            if (gameId.equals(s.get("gameId")) && opId.equals(s.get("opId"))) {
                out.add(s);
            }
        }
        return out;
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p, List<String> cols) {
        int pageNo = (int) Math.max(1, parseLong(p.get("pageNo"), 1));
        int size = (int) Math.max(0, parseLong(p.get("pageSize"), 0));
        long from = size == 0 ? 0 : Math.min((long) (pageNo - 1) * size, all.size());
        long to = size == 0 ? all.size() : Math.min(from + size, all.size());
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : all.subList((int) from, (int) to)) {
            list.add(pick(s, cols));
        }
        return obj("total", all.size(), "pageNo", pageNo, "pageSize", size, "list", list);
    }

    private static List<String> columns(String backColumns) {
        if (backColumns == null || backColumns.isBlank()) {
            return null;
        }
        List<String> cols = new ArrayList<>();
        Matcher m = QUOTED.matcher(backColumns);
        while (m.find()) {
            cols.add(m.group(1).replaceAll("\\\\(.)", "$1"));
        }
        return cols.isEmpty() ? null : cols;
    }

    private static Map<String, Object> pick(Map<String, Object> m, List<String> cols) {
        if (cols == null) {
            return m;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (String c : cols) {
            if (m.containsKey(c)) {
                out.put(c, m.get(c));
            }
        }
        return out;
    }

    private static long parseLong(String s, long def) {
        try {
            return s == null || s.isBlank() ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- JSON writing

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') {
                    sb.append(',');
                }
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Iterable<?> it) {
            sb.append('[');
            for (Object x : it) {
                if (sb.charAt(sb.length() - 1) != '[') {
                    sb.append(',');
                }
                write(sb, x);
            }
            sb.append(']');
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        sb.append('"');
    }
}
