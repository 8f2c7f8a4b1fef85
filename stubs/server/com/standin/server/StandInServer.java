/*
 * Stand-in for the SDK's backend (the service behind BGUrl and ChannelUrl), for tests and the
 * example run only: a small in-memory server. HTTP (JDK HttpServer) answers every path the SDK
 * posts to with {"code":"200","msg":...,"data":{...}} computed from the request and the kept
 * state (accounts, tokens, binds, orders, products, feedback, uploads, reports), or an error
 * code with msg. It also serves a generated placeholder PNG (banners, icons), a tiny page for
 * web links, and a WebSocket (Java-WebSocket) on the next port that pushes messages given to
 * push(userId, json) to a logged-in user.
 */
package com.standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StandInServer {

    /** One request the server answered: its path, its params (body fields plus query) and the code answered. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String code;

        Request(String path, Map<String, String> params, String code) {
            this.path = path;
            this.params = params;
            this.code = code;
        }
    }

    /** The product ids this backend sells; the billing stand-in knows the same ids. */
    private static final List<String> PRODUCTS = Arrays.asList(
            "com.briromex.google.item1", "com.briromex.google.item2", "com.briromex.google.item3");

    private static class Account {
        String uid, account, password, token, email, emailPassword;
        int logins;
        final Set<String> binds = new HashSet<>();
    }

    private static class Order {
        String orderId, uid, productId;
        boolean paid, reported;
    }

    /** Thrown by a handler: the answer is this code and msg, with no data. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A handler's data may carry its own success msg under this key. */
    private static final String MSG = "__msg";

    /** Answers one path: the request params and the base url of this server give the data. */
    public interface Handler {
        Map<String, Object> handle(Map<String, String> p, String base);
    }

    private final Gson gson = new Gson();
    private final AtomicInteger seq = new AtomicInteger(10000);
    private final Map<String, Account> accounts = new ConcurrentHashMap<>(); // by account name
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> customData = new ConcurrentHashMap<>(); // custom_md5 -> custom_data
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // phone -> code sent, not yet used
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Set<String> eventsSeen = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> faceShown = Collections.synchronizedSet(new HashSet<String>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<String> socketReceived = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>(); // user id -> socket
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final WebSocketServer ws;

    public StandInServer(int httpPort, int wsPort) throws IOException {
        table();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                Map<String, String> q = query(handshake.getResourceDescriptor());
                Account a = byUid(q.get("tx_id"));
                if (a == null || a.token == null || !a.token.equals(q.get("token"))) {
                    conn.close(CloseFrame.POLICY_VALIDATION, "token invalid");
                    return;
                }
                conn.setAttachment(a.uid);
                sockets.put(a.uid, conn);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                Object uid = conn.getAttachment();
                if (uid != null) {
                    sockets.remove(uid, conn);
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                socketReceived.add(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                System.err.println("[stand-in server] socket: " + ex);
            }

            @Override
            public void onStart() {
            }
        };
        ws.setReuseAddr(true);
    }

    public static StandInServer start(int httpPort, int wsPort) throws IOException {
        StandInServer server = new StandInServer(httpPort, wsPort);
        server.http.start();
        server.ws.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends a message to the user's open socket; false when that user has none. */
    public boolean push(String userId, String json) {
        WebSocket conn = sockets.get(userId);
        if (conn == null || !conn.isOpen()) {
            return false;
        }
        conn.send(json);
        return true;
    }

    public boolean isConnected(String userId) {
        WebSocket conn = sockets.get(userId);
        return conn != null && conn.isOpen();
    }

    /** The handler of a path, and setting another one: for tests of a failing or switched backend. */
    public Handler handler(String path) {
        return handlers.get(path);
    }

    public void setHandler(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The verification code last sent to a phone and not yet used (what the phone received), or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Every API request answered so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Every text message the SDK sent over the socket, oldest first. */
    public List<String> socketMessages() {
        synchronized (socketReceived) {
            return new ArrayList<>(socketReceived);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        final StandInServer server = start(port, port + 1);
        System.out.println("stand-in server: http://127.0.0.1:" + port + "  ws://127.0.0.1:" + (port + 1));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---- the handler table -------------------------------------------------------------------

    private void table() {
        handlers.put("/v2/init/init", (p, base) -> {
            Map<String, Object> ext = new HashMap<>();
            // af_level / fb_level are read with Integer.parseInt(x.toString()): strings.
            ext.put("report_cfg", "{\"af_level\":[\"5\",\"10\",\"20\"],\"fb_level\":[\"5\",\"10\",\"20\"]}");
            ext.put("af_event_sync", "1");
            ext.put("is_swh_facebook", "0");
            ext.put("not_google", "0");
            ext.put("not_facebook", "0");
            ext.put("not_apple", "0");
            Map<String, Object> d = new HashMap<>();
            d.put("is_connect_socket", 1);
            d.put("float_icon_url", base + "/img/float_icon.png");
            d.put("is_phone_reg", 0);
            d.put("phone_msg", "");
            d.put("is_visitor_reg", 1);
            d.put("visitor_msg", "");
            d.put("is_float", 1);
            d.put("has_red_packet", 1);
            d.put("is_force_update", 0);
            d.put("ac_way", "2");
            d.put("ac_lk", base + "/h5/share?package_id=" + p.getOrDefault("package_id", ""));
            d.put("swh_lk", base + "/h5/pay");
            d.put("is_swh", 0);
            d.put("google_notify_url", "");
            d.put("extConfig", ext);
            return d;
        });
        handlers.put("/v2/user/fastAccount", (p, base) -> {
            Account a = newAccount("guest" + seq.incrementAndGet());
            String plain = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            a.password = md5(md5(plain) + plain); // what login sends for passwords up to 16 chars
            return map("account", a.account, "password", plain);
        });
        handlers.put("/v2/user/login", (p, base) -> {
            Account a;
            boolean issue = true;
            if (p.containsKey("tx_id") && p.containsKey("token")) {
                a = user(p);
                issue = false;
            } else if (p.containsKey("account")) {
                a = byName(p.get("account"));
                String pwd = need(p, "password");
                if (a == null) throw new Fail("404", "account not found");
                if (!pwd.equals(a.password) && !pwd.equals(a.emailPassword)) throw new Fail("402", "wrong password");
            } else if ("firebase".equals(p.get("sdk_type"))) {
                need(p, "firebase_id_token");
                a = byBind("firebase:" + need(p, "firebase_email"));
            } else if ("facebook".equals(p.get("sdk_type"))) {
                need(p, "facebook_token");
                a = byBind("facebook:" + need(p, "facebook_id"));
            } else {
                throw new Fail("400", "missing account or token");
            }
            return loggedIn(a, issue);
        });
        handlers.put("/v2/verify/send", (p, base) -> {
            smsCodes.put(need(p, "phone"), String.format("%06d", new Random().nextInt(1000000)));
            return map(MSG, "verification code sent");
        });
        handlers.put("/v2/user/phone", (p, base) -> {
            String phone = need(p, "phone");
            if (!need(p, "code").equals(smsCodes.get(phone))) throw new Fail("402", "wrong verification code");
            smsCodes.remove(phone);
            return loggedIn(byBind("phone:" + phone), true);
        });
        handlers.put("/v2/user/loginOut", (p, base) -> {
            user(p).token = null;
            return map();
        });
        handlers.put("/v2/user/cancel", (p, base) -> {
            Account a = user(p);
            accounts.remove(a.account);
            a.token = null;
            return map("tx_id", a.uid);
        });
        handlers.put("/v2/user/getInfo", (p, base) -> {
            Account a = user(p);
            Map<String, Object> d = map("tx_id", a.uid, "account", a.account, "email", a.email == null ? "" : a.email);
            for (String type : p.getOrDefault("check_bind", "").split(",")) {
                if (type.isEmpty()) continue;
                boolean bound = false;
                for (String b : a.binds) bound |= b.startsWith(type + ":");
                d.put("is_bind_" + type, bound ? "1" : "0");
            }
            return d;
        });
        handlers.put("/v2/user/bindAccount", (p, base) -> {
            Account a = user(p);
            String type = need(p, "sdk_type");
            String key = type + ":" + need(p, "firebase".equals(type) ? "firebase_email" : type + "_id");
            Account other = bound(key);
            if (other != null && other != a) throw new Fail("409", "already bound to another account");
            a.binds.add(key);
            return map("tx_id", a.uid, "sdk_type", type);
        });
        handlers.put("/v2/user/bindEmail", (p, base) -> {
            Account a = user(p);
            String email = need(p, "email");
            for (Account o : accounts.values()) {
                if (o != a && email.equals(o.email)) throw new Fail("409", "email already bound");
            }
            a.email = email;
            a.emailPassword = need(p, "password");
            return map("email", email);
        });
        handlers.put("/v2/user/forgetEmailPassword", (p, base) -> {
            String email = need(p, "email");
            for (Account o : accounts.values()) {
                if (email.equals(o.email)) return map("email", email);
            }
            throw new Fail("404", "email not bound");
        });
        handlers.put("/v2/popup/forceUpgrade", (p, base) -> map("is_force", 0, "type", p.getOrDefault("type", "")));
        handlers.put("/v2/payment/swh", (p, base) -> {
            user(p);
            return map("cp_order_id", need(p, "cp_order_id"), "is_os_swh", "0", "jump_type", "0", "os_swh_lk", "");
        });
        handlers.put("/v2/payment/createOrder", (p, base) -> {
            Account a = user(p);
            String productId = need(p, "product_id");
            if (!PRODUCTS.contains(productId)) throw new Fail("404", "unknown product " + productId);
            Order o = new Order();
            o.orderId = "ORD" + seq.incrementAndGet();
            o.uid = a.uid;
            need(p, "cp_order_id");
            o.productId = productId;
            orders.put(o.orderId, o);
            String notify = p.getOrDefault("cp_notify_url", "");
            return map("order_id", o.orderId, "product_id", productId, "notify_url", notify);
        });
        handlers.put("/v2/payment/checkOrderStatus", (p, base) -> {
            Order o = order(user(p), need(p, "order_id"));
            if (!o.paid) throw new Fail("201", "order " + o.orderId + " is not paid yet");
            return map("order_id", o.orderId, "status", "paid", MSG, "order " + o.orderId + " is paid");
        });
        handlers.put("/v2/payment/backendNotify", (p, base) -> {
            Account a = user(p);
            Map purchase = gson.fromJson(need(p, "purchase_data"), Map.class);
            Order o = order(a, String.valueOf(purchase.get("obfuscatedProfileId")));
            if (!o.productId.equals(purchase.get("productId"))) throw new Fail("400", "product does not match order");
            o.paid = true;
            return map("order_id", o.orderId, "status", "paid");
        });
        handlers.put("/v2/report/payOrderReport", (p, base) -> {
            Map purchase = gson.fromJson(need(p, "purchase_data"), Map.class);
            Order o = order(user(p), String.valueOf(purchase.get("obfuscatedProfileId")));
            int needReport = o.reported ? 0 : 1;
            o.reported = true;
            return map("order_id", o.orderId, "need_report", needReport);
        });
        handlers.put("/v2/payment/listProductInfo", (p, base) -> {
            user(p);
            return map("list", gson.toJson(PRODUCTS));
        });
        handlers.put("/v2/info/custom", (p, base) -> {
            user(p);
            String data = need(p, "custom_data");
            String key = md5(data);
            customData.put(key, data);
            return map("custom_md5", key);
        });
        handlers.put("/v2/util/uploadImg", (p, base) -> {
            byte[] bytes = uploads.get(need(p, "__upload"));
            if (bytes == null || bytes.length == 0) throw new Fail("400", "empty image");
            return map("url", base + "/uploads/" + p.get("__upload"));
        });
        handlers.put("/v2/report/userFeedback", (p, base) -> {
            Account a = user(p);
            Map<String, String> f = new HashMap<>(p);
            f.put("content", need(p, "content"));
            f.put("tx_id", a.uid);
            feedback.add(f);
            return map("feedback_id", feedback.size() + "");
        });
        handlers.put("/v2/report/osEventReport", (p, base) -> {
            String event = need(p, "event_name");
            // One-time events are counted once per user/device: the first report says report it.
            String who = p.containsKey("tx_id") ? p.get("tx_id") : p.getOrDefault("uuid", "");
            boolean first = eventsSeen.add(event + "|" + who + "|" + p.getOrDefault("role_id", ""));
            return map("event_name", event, "need_report", first ? "1" : "0");
        });
        handlers.put("/v2/popup/faceRecharge", (p, base) -> {
            Account a = user(p);
            String role = p.getOrDefault("role_id", "");
            boolean popup = !role.isEmpty() && faceShown.add(a.uid + "|" + role);
            return map("is_popup", popup ? 1 : 0, "recharge_url", base + "/img/banner.png",
                    "banner_url", base + "/h5/recharge?role_id=" + role);
        });
        handlers.put("/marketingApi/sdk/appWelfareInfo", (p, base) ->
                map("red_dot", map("reddot_show", p.getOrDefault("role_id", "").isEmpty() ? "0" : "1")));
        Handler record = (p, base) -> map("received", p.size() + "");
        for (String path : Arrays.asList("/v2/report/log", "/v2/report/actionLog", "/v2/report/quickData")) {
            handlers.put(path, record);
        }
    }

    // ---- state helpers ------------------------------------------------------------------------

    private Account newAccount(String name) {
        Account a = new Account();
        a.uid = String.valueOf(seq.incrementAndGet());
        a.account = name;
        accounts.put(name, a);
        return a;
    }

    private Account byName(String name) {
        Account a = accounts.get(name);
        if (a != null) return a;
        for (Account o : accounts.values()) {
            if (name.equals(o.email)) return o;
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) return a;
        }
        return null;
    }

    private Account bound(String key) {
        for (Account a : accounts.values()) {
            if (a.binds.contains(key)) return a;
        }
        return null;
    }

    /** The account bound to a third-party key; a new one is made on its first login. */
    private Account byBind(String key) {
        Account a = bound(key);
        if (a == null) {
            a = newAccount(key.replace(':', '_'));
            a.binds.add(key);
        }
        return a;
    }

    /** The login answer for an account; issue: a new token (not a token login). */
    private Map<String, Object> loggedIn(Account a, boolean issue) {
        if (issue) {
            a.token = UUID.randomUUID().toString().replace("-", "");
        }
        Map<String, Object> ext = map("open_id", "oid_" + a.uid, "email", a.email == null ? "" : a.email, "is_show_cmp", "0");
        Map<String, Object> d = map("tx_id", a.uid, "token", a.token, "account", a.account,
                "is_first_login", a.logins == 0 ? 1 : 0, "ext", ext);
        a.logins++;
        return d;
    }

    /** The logged-in user named by tx_id + token. */
    private Account user(Map<String, String> p) {
        Account a = byUid(need(p, "tx_id"));
        String token = need(p, "token");
        if (a == null || a.token == null || !a.token.equals(token)) throw new Fail("401", "token invalid, please log in again");
        return a;
    }

    private Order order(Account a, String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.uid.equals(a.uid)) throw new Fail("404", "order not found: " + orderId);
        return o;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail("400", "missing " + key);
        return v;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = parseBody(body);
            String signError = checkSign(params);
            for (Map.Entry<String, String> e : query(ex.getRequestURI().toString()).entrySet()) {
                params.putIfAbsent(e.getKey(), e.getValue());
            }
            Handler h = handlers.get(path);
            Map<String, Object> resp = new LinkedHashMap<>();
            if (h == null) {
                resp.put("code", "404");
                resp.put("msg", "no such api: " + path);
            } else {
                try {
                    if (signError != null) throw new Fail("403", signError);
                    Map<String, Object> data;
                    synchronized (this) {
                        data = h.handle(params, base);
                    }
                    Object msg = data.remove(MSG);
                    resp.put("code", "200");
                    resp.put("msg", msg != null ? msg : "success");
                    resp.put("data", data);
                } catch (Fail f) {
                    resp.put("code", f.code);
                    resp.put("msg", f.getMessage());
                }
            }
            requests.add(new Request(path, Collections.unmodifiableMap(params), (String) resp.get("code")));
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(resp).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("{\"code\":\"500\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
            send(ex, 200, "image/*", uploads.get(path.substring(9)));
        } else if (path.endsWith(".png")) {
            // A solid colour placeholder; its colour comes from the file name.
            BufferedImage img = new BufferedImage(path.contains("banner") ? 320 : 64, path.contains("banner") ? 120 : 64, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(path.hashCode() & 0xFFFFFF);
            for (int x = 0; x < img.getWidth(); x++)
                for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else {
            // Web pages (pay page, links): a plain page naming the url and, for a pay link, the order data.
            String order = customData.getOrDefault(query(ex.getRequestURI().toString()).getOrDefault("custom_md5", ""), "");
            String html = "<html><body><h3>stand-in page</h3><p>" + ex.getRequestURI() + "</p><p>" + order + "</p></body></html>";
            send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The SDK signs md5 of the body params sorted by key as "k=v&" (BGHttp.sign); null when it matches. */
    private static String checkSign(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null) return "missing sign";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("__upload") || e.getValue() == null) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(sb.toString()).equals(sign) ? null : "sign error";
    }

    /** JSON object body, or multipart form (fields as params, the file kept under __upload). */
    private Map<String, String> parseBody(byte[] body) {
        Map<String, String> out = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (text.startsWith("--")) {
            String boundary = text.substring(0, text.indexOf("\r\n"));
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4, part.length() - 2); // strip trailing CRLF
                String name = attr(head, "name");
                String file = attr(head, "filename");
                if (file != null) {
                    String key = UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "_" + file;
                    uploads.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
                    out.put("__upload", key);
                } else if (name != null) {
                    out.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return out;
        }
        String json = new String(body, StandardCharsets.UTF_8).trim();
        if (json.startsWith("{")) {
            Map<?, ?> m = gson.fromJson(json, Map.class);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (e.getValue() != null) out.put(e.getKey().toString(), e.getValue().toString());
            }
        }
        return out;
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static Map<String, String> query(String uri) {
        Map<String, String> out = new HashMap<>();
        int q = uri.indexOf('?');
        if (q < 0) return out;
        for (String kv : uri.substring(q + 1).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
