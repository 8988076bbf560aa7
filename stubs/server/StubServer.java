/*
 * Stand-in for the outside servers that the app and its SDK talk to (account, contact, group,
 * file, share, shop and chat services). It binds 127.0.0.1 on a free port; each service adds its
 * routes from its own file in this folder. The sign-in part is a plain stand-in; every other
 * service keeps what it is sent in memory and answers from that.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final Gson GSON = new Gson();

    /** A registered user of the sign-in stand-in, found by its access token. */
    public static class User {
        public String duid, imsi, msisdn, accessToken, refreshToken, deviceId;
    }

    public static class Request {
        public String method, path;
        public Map<String, String> query = new HashMap<>();
        public Headers headers;
        public byte[] body;
        public Matcher match;
        public User user;

        public String header(String name) { return headers.getFirst(name); }

        public String text() { return new String(body, StandardCharsets.UTF_8); }

        public <T> T json(Class<T> type) { return GSON.fromJson(text(), type); }

        /** The body as a JSON object; an empty body or one that is no object gives an empty one. */
        public JsonObject jsonObject() {
            JsonElement e = body.length == 0 ? null : GSON.fromJson(text(), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** A string member of a JSON object, or null. */
    public static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=UTF-8";
        public Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public static Response json(Object o) { return json(200, o); }

        public static Response json(int status, Object o) {
            Response r = new Response();
            r.status = status;
            r.body = (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response bytes(byte[] data, String type) {
            Response r = new Response();
            r.body = data;
            r.contentType = type;
            return r;
        }

        public static Response xml(String xml) { return bytes(xml.getBytes(StandardCharsets.UTF_8), "text/xml"); }

        /** The error shape the code parses: {"rcode":..., "rmsg":...}. */
        public static Response error(int status, long rcode, String rmsg) {
            Map<String, Object> m = new HashMap<>();
            m.put("rcode", rcode);
            m.put("rmsg", rmsg);
            return json(status, m);
        }
    }

    public interface Handler { Response handle(Request r) throws Exception; }

    private static class Route {
        String method; Pattern path; Handler handler; boolean auth;
    }

    private static StubServer sInstance;
    private final HttpServer mHttp;
    private final List<Route> mRoutes = new ArrayList<>();
    public final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    public final Map<String, User> usersByDuid = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.createContext("/", this::serve);
    }

    /** Starts the one server of this process (again the same one on later calls). */
    public static synchronized StubServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StubServer();
            // each service adds its routes here
            AccountService.register(sInstance);
            ChatService.register(sInstance);
            ShareService.register(sInstance);
            ShopService.register(sInstance);
            GroupService.register(sInstance);
            ProfileService.register(sInstance);
            sInstance.mHttp.start();
        }
        return sInstance;
    }

    public static StubServer get() { return sInstance; }

    public String host() { return "127.0.0.1:" + mHttp.getAddress().getPort(); }

    public String url() { return "http://" + host(); }

    /** A route open to anyone. */
    public void route(String method, String pathRegex, Handler h) { add(method, pathRegex, h, false); }

    /** A route for a signed-in user: the Access-token header must name one, or 400 with rcode 4000401112 (bad token). */
    public void userRoute(String method, String pathRegex, Handler h) { add(method, pathRegex, h, true); }

    private synchronized void add(String method, String pathRegex, Handler h, boolean auth) {
        Route r = new Route();
        r.method = method; r.path = Pattern.compile(pathRegex); r.handler = h; r.auth = auth;
        mRoutes.add(r);
    }

    public User addUser(User u) {
        usersByToken.put(u.accessToken, u);
        usersByDuid.put(u.duid, u);
        return u;
    }

    private void serve(HttpExchange ex) throws IOException {
        Response res;
        try {
            res = dispatch(ex);
        } catch (Exception e) {
            res = Response.error(500, 50000, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
    }

    private Response dispatch(HttpExchange ex) throws Exception {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.headers = ex.getRequestHeaders();
        req.body = readAll(ex.getRequestBody());
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                req.query.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        List<Route> routes;
        synchronized (this) { routes = new ArrayList<>(mRoutes); }
        for (Route r : routes) {
            Matcher m = r.path.matcher(req.path);
            if (!r.method.equals(req.method) || !m.matches()) continue;
            req.match = m;
            if (r.auth) {
                String token = req.header("Access-token");
                req.user = token == null ? null : usersByToken.get(token);
                if (req.user == null) return Response.error(400, 4000401112L, "Invalid access_token.");
            }
            return r.handler.handle(req);
        }
        return Response.error(404, 40400, "no such resource: " + req.method + " " + req.path);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
