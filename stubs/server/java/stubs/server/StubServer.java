package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/** The backend replacement used by tests and the start command: HTTP plumbing, routing, JSON, H5 pages and images. */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler {
        Object handle(Req r);
    }

    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Req {
        final Map<String, String> params;
        final Headers headers;
        final String base;
        User user;

        Req(Map<String, String> params, Headers headers, String base) {
            this.params = params;
            this.headers = headers;
            this.base = base;
        }

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key) {
            return (int) lng(key);
        }

        long lng(String key) {
            try {
                return Long.parseLong(str(key));
            } catch (NumberFormatException e) {
                throw new Refusal(2, "参数错误: " + key);
            }
        }

        double dbl(String key) {
            try {
                return Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                throw new Refusal(2, "参数错误: " + key);
            }
        }

        String header(String key) {
            String v = headers.getFirst(key);
            return v == null ? "" : v.trim();
        }

        String url(String path) {
            return base + path;
        }

        String photo(User u) {
            return url("img/avatar_" + u.userId + ".png");
        }
    }

    final State state = new State();
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        RewardEndpoints.register(this);
        TaskEndpoints.register(this);
        UserEndpoints.register(this);
        FriendEndpoints.register(this);
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public User user(String accessKey) {
        synchronized (state) {
            return state.byKey.get(accessKey);
        }
    }

    public State state() {
        return state;
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void openRoute(String path, Handler handler) {
        routes.put(path, handler);
        open.add(path);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * Math.max(1, pageSize));
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("h5/") || path.startsWith("img/")) {
                servePage(ex, path);
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                sendJson(ex, 404, map("code", 404, "message", "no such endpoint: /" + path));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(params(ex), ex.getRequestHeaders(), "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/");
            synchronized (state) {
                r.user = state.byKey(r.header("accessKey"));
                if (r.user != null) {
                    r.user.gps = r.header("gps");
                    r.user.oaid = r.header("oaid");
                }
                if (r.user == null && !open.contains(path)) {
                    sendJson(ex, 401, map("code", 401, "message", "登录已失效，请重新登录"));
                    return;
                }
                Object result = handler.handle(r);
                sendJson(ex, 200, map("code", 0, "message", "ok", "result", result));
            }
        } catch (Refusal e) {
            sendJson(ex, 400, map("code", e.code, "message", e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, map("code", 500, "message", String.valueOf(e)));
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void servePage(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("img/")) {
            byte[] png;
            synchronized (images) {
                png = images.computeIfAbsent(path, StubServer::png);
            }
            send(ex, 200, "image/png", png);
            return;
        }
        String name = path.substring(3).replaceAll("\\.html$", "");
        String title = State.PAGES.getOrDefault(name, name);
        String body = "";
        if (name.matches("news/\\d+") && Integer.parseInt(name.substring(5)) < State.NEWS.length) {
            String[] news = State.NEWS[Integer.parseInt(name.substring(5))];
            title = news[0];
            body = "<p>" + news[1] + "</p>";
        } else if (name.equals("invite")) {
            String query = ex.getRequestURI().getQuery();
            body = "<p>" + (query == null ? "" : query.replace("<", "&lt;")) + "</p>";
        }
        title = title.replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, color);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
