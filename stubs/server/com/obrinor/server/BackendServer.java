// Stand-in for the app's backend, for running and testing on this machine: HTTP transport, routing, envelope, uploads.
package com.obrinor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement of the app's backend. Every API call is a POST of a JSON object to
 * BASE_URL + path; the answer is always HTTP 200 with the envelope {code, message, result, cursor}.
 * Endpoints are registered by path ({@link #register}); later work adds more the same way
 * (see the register calls in the constructor).
 */
public class BackendServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset ISO = Charset.forName("ISO-8859-1");
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An endpoint: gets the parsed call, returns the result (any Gson-serialisable value, or null). */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** A refusal: sent as {code, message}. Code 12 means "not logged in". */
    public static class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    /** One uploaded multipart file part. */
    public static class Part {
        public String name, fileName, contentType;
        public byte[] data;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Handler> pages = new LinkedHashMap<String, Handler>();
    public final Store store;
    /** Prints one line per request when true (set by main). */
    public volatile boolean verbose;

    private BackendServer(int port) throws IOException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "obrinor-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        AccountApi.register(this);
        CommonApi.register(this);
        PublishApi.register(this);
        MainApi.register(this);
        FeedApi.register(this);
        PageApi.register(this);
        FriendApi.register(this);
        MessageApi.register(this);
        SearchApi.register(this);
        GroupApi.register(this);
        EventApi.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        store.deleteFiles();
    }

    /** The verification code last sent to this phone number or e-mail address (null if none). */
    public String lastCode(String phoneOrEmail) {
        synchronized (store) {
            return store.lastCode(phoneOrEmail);
        }
    }

    /** Adds H5 pages: a GET of any path that starts with prefix is answered with the handler's result as HTML. */
    public void page(String prefix, Handler handler) {
        pages.put(prefix, handler);
    }

    /** Adds an endpoint. With login=true a call without a valid AuthCode gets code 12. */
    public void register(String path, boolean login, Handler handler) {
        routes.put(path, new Route(login, handler));
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("obrinor.server.port", "8080"));
        BackendServer s = start(port);
        s.verbose = true;
        System.out.println("[obrinor-server] listening on " + s.baseUrl() + " (run the app with -Dobrinor.server=" + s.baseUrl() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith(Store.FILES)) {
                serveFile(ex, path.substring(Store.FILES.length()));
                return;
            }
            for (Map.Entry<String, Handler> p : pages.entrySet()) {
                if ("GET".equals(ex.getRequestMethod()) && path.startsWith(p.getKey())) {
                    servePage(ex, path, p.getValue());
                    return;
                }
            }
            Route route = routes.get(path);
            if (route == null) {
                if ("GET".equals(ex.getRequestMethod())) {
                    send(ex, 404, "text/plain; charset=utf-8", ("not found: /" + path).getBytes(UTF8));
                } else {
                    envelope(ex, path, 404, "接口不存在: " + path, null, null);
                }
                return;
            }
            Call c = new Call(this, ex, path);
            c.parse(readAll(ex.getRequestBody()));
            Object result;
            synchronized (store) {
                String auth = ex.getRequestHeaders().getFirst("AuthCode");
                c.authCode = auth == null || auth.isEmpty() ? null : auth;
                c.user = c.authCode == null ? null : store.userByToken(c.authCode);
                if (route.login && c.user == null) throw new ApiException(12, "请先登录");
                result = route.handler.handle(c);
                // Serialised under the lock, so a handler may return live stored objects.
                if (result != null && !(result instanceof JsonElement)) result = GSON.toJsonTree(result);
                else if (result != null) result = ((JsonElement) result).deepCopy();
            }
            envelope(ex, path, 0, "", result, c.cursor);
        } catch (ApiException e) {
            envelope(ex, path, e.code, e.getMessage(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            envelope(ex, path, 500, "服务器错误: " + e, null, null);
        } finally {
            ex.close();
        }
    }

    private void envelope(HttpExchange ex, String path, int code, String message, Object result, String cursor) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message == null ? "" : message);
        if (result != null) env.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        if (cursor != null) env.addProperty("cursor", cursor);
        if (verbose) System.out.println("[obrinor-server] " + ex.getRequestMethod() + " /" + path + " -> " + code + (code != 0 ? " " + message : ""));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    /** An H5 page; the reader is known by the AuthCode header or cookie the in-app browser sends. */
    private void servePage(HttpExchange ex, String path, Handler handler) throws Exception {
        Call c = new Call(this, ex, path);
        c.parse(new byte[0]);
        String auth = ex.getRequestHeaders().getFirst("AuthCode");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("AuthCode=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
        if ((auth == null || auth.isEmpty()) && m.find()) auth = m.group(1);
        int status = 200;
        String html;
        synchronized (store) {
            c.authCode = auth == null || auth.isEmpty() ? null : auth;
            c.user = c.authCode == null ? null : store.userByToken(c.authCode);
            try {
                html = String.valueOf(handler.handle(c));
            } catch (ApiException e) {
                status = 404;
                html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + e.getMessage() + "</title></head><body><p>" + e.getMessage() + "</p></body></html>";
            }
        }
        if (verbose) System.out.println("[obrinor-server] GET /" + path + " -> " + status);
        send(ex, status, "text/html; charset=utf-8", html.getBytes(UTF8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f;
        synchronized (store) {
            f = store.file(name);
        }
        if (f == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + name).getBytes(UTF8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        InputStream in = new FileInputStream(f);
        try {
            send(ex, 200, type == null ? "application/octet-stream" : type, readAll(in));
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ one call

    /** One API call: the JSON body (or multipart fields), the caller, and the paging cursor to send back. */
    public static class Call {
        public final BackendServer server;
        public final Store store;
        public final HttpExchange exchange;
        public final String path;
        public JsonObject body = new JsonObject();
        public final Map<String, Part> files = new LinkedHashMap<String, Part>();
        /** The user named by the AuthCode header, or null. */
        public Store.User user;
        public String authCode;
        /** Envelope cursor to send with the result (null = none). */
        public String cursor;

        Call(BackendServer server, HttpExchange ex, String path) {
            this.server = server;
            this.store = server.store;
            this.exchange = ex;
            this.path = path;
        }

        void parse(byte[] data) throws IOException {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) body.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (!m.find()) throw new ApiException(400, "multipart 缺少 boundary");
                for (Part p : parseMultipart(data, m.group(1))) {
                    if (p.fileName != null) files.put(p.name, p);
                    else body.addProperty(p.name, new String(p.data, UTF8));
                }
                return;
            }
            String text = new String(data, UTF8).trim();
            if (text.isEmpty()) return;
            JsonElement e;
            try {
                e = JsonParser.parseString(text);
            } catch (Exception ex) {
                throw new ApiException(400, "请求不是合法的 JSON");
            }
            if (!e.isJsonObject()) throw new ApiException(400, "请求体必须是 JSON 对象");
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) body.add(en.getKey(), en.getValue());
        }

        /** The logged-in user, or code 12. */
        public Store.User me() {
            if (user == null) throw new ApiException(12, "请先登录");
            return user;
        }

        public boolean has(String key) {
            JsonElement e = body.get(key);
            return e != null && !e.isJsonNull();
        }

        /** A field as text (numbers give their decimal text); null when absent. */
        public String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return e.getAsString();
            return e.toString();
        }

        public long lng(String key, long def) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) return def;
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(400, "参数 " + key + " 不是数字: " + s);
            }
        }

        public int num(String key, int def) {
            return (int) lng(key, def);
        }

        public double dbl(String key, double def) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) return def;
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(400, "参数 " + key + " 不是数字: " + s);
            }
        }

        /** A required text field. */
        public String need(String key) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) throw new ApiException(400, "缺少参数 " + key);
            return s.trim();
        }

        /** Base URL as the client reached this server ("http://host:port/"). */
        public String base() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            return host == null || host.isEmpty() ? server.baseUrl() : "http://" + host + "/";
        }

        /**
         * One page of a list, in either paging mode: pageNum (1-based) or cursor (an offset sent
         * as text or number, "0" first). Sets the envelope cursor to the next offset, "-1" at the end.
         */
        public <T> List<T> page(List<T> all) {
            int size = num("pageSize", 20);
            if (size <= 0) size = 20;
            int from;
            if (has("pageNum")) {
                from = (Math.max(1, num("pageNum", 1)) - 1) * size;
            } else {
                long cur = has("cursor") ? lng("cursor", 0) : 0;
                from = cur < 0 ? all.size() : (int) Math.min(cur, all.size());
            }
            from = Math.min(from, all.size());
            int to = Math.min(all.size(), from + size);
            cursor = to >= all.size() ? "-1" : String.valueOf(to);
            return new ArrayList<T>(all.subList(from, to));
        }
    }

    // ------------------------------------------------------------------ multipart

    static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<Part>();
        byte[] delim = ("\r\n--" + boundary).getBytes(ISO);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return parts;
        pos += delim.length - 2;
        byte[] headEnd = "\r\n\r\n".getBytes(ISO);
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        Pattern file = Pattern.compile("filename=\"([^\"]*)\"");
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int h = indexOf(body, headEnd, pos);
            if (h < 0) break;
            int end = indexOf(body, delim, h + 4);
            if (end < 0) break;
            Part p = new Part();
            for (String line : new String(body, pos, h - pos, UTF8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = name.matcher(line);
                    if (m.find()) p.name = m.group(1);
                    m = file.matcher(line);
                    if (m.find()) p.fileName = m.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, h + 4, end);
            if (p.name != null) parts.add(p);
            pos = end + delim.length;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
