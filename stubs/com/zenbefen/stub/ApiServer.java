package com.zenbefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that answers
 * the API keys of the configuration from the data files beside it (data/&lt;file&gt;.json, one
 * key each). A request is "/&lt;file&gt;/&lt;key&gt;?params". For a list, each param that names a
 * field of its items filters them by that value, and offset and count (20 by default) page it; an
 * object is answered as it is. "{host}" in an answer becomes the server's address, and
 * /files/&lt;name&gt; serves the media files beside it. A POST stores its params as a new item of the key's list, so that
 * it is listed after (url-encoded or multipart form fields; a multipart file is kept and its param
 * is the URL that serves it back, "{host}uploads/&lt;name&gt;"). Keys that need more work have a Route of
 * their own.
 */
public class ApiServer implements HttpHandler {
    public static final int PAGE = 20;
    private static final Map<String, Route> routes = new HashMap<>();

    static {
        route("search/search", new SearchRoute());
        route("shake/tv_interact", new ShakeRoute());
        route("shake/m_member_credits", new ShakeRoute());
        for (String key : new String[]{"comment_url", "comment_hot_url", "comment_vote_url", "related_content_url", "praise",
                "praise_info", "web_update", "web", "operation_confirm", "favorite_add", "favorite_delete", "subscribe_add", "subscribe_delete"}) {
            route("news/" + key, new NewsRoute());
        }
        for (String key : new String[]{"comment_url", "comment_hot_url", "comment_vote_url", "related_content_url", "praise",
                "praise_info", "web_update", "web", "operation_confirm"}) {
            route("vod/" + key, new NewsRoute());
        }
        LiveRoute.register();
    }

    private final HttpServer server;
    private final Map<String, JSONObject> files = new HashMap<>();
    private final java.io.File uploads;

    /**
     * The answer of one key; data is the key's value in its data file (null when it has none).
     */
    public interface Route {
        String answer(ApiServer server, String path, Map<String, String> params, Object data) throws Exception;
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    private ApiServer(int port) throws IOException {
        uploads = java.nio.file.Files.createTempDirectory("uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts a server on the port (0 for any free one).
     */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address to give the app as its api_host setting.
     */
    public String getHost() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("serving on " + server.getHost());
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                byte[] bytes = read(exchange.getRequestBody());
                if (type.startsWith("multipart/form-data")) {
                    params.putAll(multipart(bytes, type.substring(type.indexOf("boundary=") + 9)));
                } else {
                    params.putAll(parse(new String(bytes, "UTF-8")));
                }
            }
            InputStream file = path.startsWith("files/") ? ApiServer.class.getResourceAsStream(path)
                    : path.startsWith("uploads/") ? new java.io.FileInputStream(new java.io.File(uploads, path.substring(8))) : null;
            if (file != null) {
                send(exchange, 200, guessType(path), read(file));
                return;
            }
            body = answer(path, params, "POST".equals(exchange.getRequestMethod()));
            if (body != null) {
                body = body.replace("{host}", getHost());
            } else {
                status = 404;
                body = "{\"ErrorCode\":\"NOT_FOUND\",\"ErrorText\":\"no such key\"}";
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"ErrorCode\":\"SERVER\",\"ErrorText\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        send(exchange, status, "application/json; charset=utf-8", body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String guessType(String path) {
        String type = java.net.URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "application/octet-stream";
    }

    private String answer(String path, Map<String, String> params, boolean post) throws Exception {
        if (path.startsWith("files/")) {
            return null;
        }
        Object data = data(path);
        Route route = routes.get(path);
        if (route != null) {
            return route.answer(this, path, params, data);
        }
        if (post) {
            return add(path, params).toString();
        }
        if (data instanceof JSONArray) {
            return page(filter((JSONArray) data, params), params).toString();
        }
        return data == null ? null : data.toString();
    }

    /**
     * The value of a key ("file/key") in its data file, with what was posted to it.
     */
    public synchronized Object data(String path) throws IOException, JSONException {
        int slash = path.indexOf('/');
        if (slash < 0) {
            return null;
        }
        String file = path.substring(0, slash);
        JSONObject json = files.get(file);
        if (json == null) {
            InputStream in = ApiServer.class.getResourceAsStream("data/" + file + ".json");
            if (in == null) {
                return null;
            }
            json = new JSONObject(new String(read(in), "UTF-8"));
            files.put(file, json);
        }
        return json.opt(path.substring(slash + 1));
    }

    /**
     * Stores an item at the end of the key's list, with a new id unless it has one.
     */
    public synchronized JSONObject add(String path, Map<String, String> params) throws IOException, JSONException {
        Object data = data(path);
        JSONArray list = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
        JSONObject item = new JSONObject(params);
        if (!item.has("id")) {
            int max = 0;
            for (int i = 0; i < list.length(); i++) {
                max = Math.max(max, list.getJSONObject(i).optInt("id"));
            }
            item.put("id", String.valueOf(max + 1));
        }
        list.put(item);
        files.get(path.substring(0, path.indexOf('/'))).put(path.substring(path.indexOf('/') + 1), list);
        return item;
    }

    /**
     * The items whose fields equal the params of the same names.
     */
    public static JSONArray filter(JSONArray list, Map<String, String> params) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (item.has(param.getKey()) && !item.get(param.getKey()).toString().equals(param.getValue())) {
                    match = false;
                }
            }
            if (match) {
                result.put(item);
            }
        }
        return result;
    }

    /**
     * The items from offset, count of them.
     */
    public static JSONArray page(JSONArray list, Map<String, String> params) throws JSONException {
        int offset = number(params.get("offset"), 0);
        int count = number(params.get("count"), PAGE);
        JSONArray result = new JSONArray();
        for (int i = offset; i < list.length() && i < offset + count; i++) {
            result.put(list.get(i));
        }
        return result;
    }

    public static int number(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.length() > 0) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    /**
     * The fields of a multipart form; a file is kept in the uploads and given as its URL.
     */
    private Map<String, String> multipart(byte[] body, String boundary) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (fileName != null) {
                java.io.File kept = new java.io.File(uploads, System.nanoTime() + "-" + fileName);
                java.nio.file.Files.write(kept.toPath(), value);
                params.put(name, "{host}uploads/" + kept.getName());
            } else {
                params.put(name, new String(value, "UTF-8"));
            }
            start = next + 2;
        }
        return params;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
