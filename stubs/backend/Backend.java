package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had here: an HTTP server on this machine that keeps its data
 * in memory for the life of the process and answers the endpoints the app calls,
 * computing each reply from the request and the stored state. Seed data (cities, projects, localities, other
 * brokers' listings and leads) comes from stubs/backend/seed.json.
 * Run on its own: {@code java -cp target/classes:<dependencies> backend.Backend [port]}; tests start it in-process.
 */
public class Backend {
    public static final int DEFAULT_PORT = 8080;

    /** What an endpoint does with a call; its return value is the reply (a JsonElement, a String or a byte[]). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An area of the API, registering its endpoints. */
    public interface Api {
        void register(Backend backend);
    }

    static final class NoAuth extends Exception {
    }

    /** A non-2xx reply {"err":{"message","code"}} (Path C endpoints that answer errors by HTTP status). */
    static final class HttpError extends Exception {
        final int code;
        final String errCode;

        HttpError(int code, String message) {
            this(code, String.valueOf(code), message);
        }

        HttpError(int code, String errCode, String message) {
            super(message);
            this.code = code;
            this.errCode = errCode;
        }
    }

    public final Store store;
    public final String baseUrl;
    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
    static final Gson GSON = new Gson();

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(seed());
        server.createContext("/", this::serve);
        new UserApi().register(this);
        new PropertyApi().register(this);
        new ChatApi().register(this);
        new FastfoxApi().register(this);
        new XellApi().register(this);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend stand-in listening on " + backend.baseUrl);
        Prosody.start(backend.baseUrl);
        System.out.println("chat server (prosody) listening on localhost:5222");
    }

    /** Answers POST (and any other method) on this exact path. */
    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Answers every path that starts with this prefix. */
    public void onPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    /** The seed files stubs/backend/seed*.json, merged (each holds other tables). */
    private static JsonObject seed() throws IOException {
        JsonObject seed = new JsonObject();
        Path dir = Paths.get(System.getProperty("backend.seed", "stubs/backend"));
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.getFileName().toString().matches("seed.*\\.json"))::iterator) {
                JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> seed.add(e.getKey(), e.getValue()));
            }
        }
        return seed;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object reply;
        int code = 200;
        try {
            Call call = new Call(this, exchange);
            Handler handler = routes.get(call.path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    if (call.path.startsWith(e.getKey())) {
                        handler = e.getValue();
                    }
                }
            }
            if (handler == null) {
                code = 404;
                reply = fail("not_found", "No such endpoint: " + call.path);
            } else {
                reply = handler.handle(call);
            }
        } catch (NoAuth e) {
            reply = fail("no_auth", "Please log in again");
        } catch (HttpError e) {
            code = e.code;
            JsonObject err = new JsonObject();
            err.addProperty("message", e.getMessage());
            err.addProperty("code", e.errCode);
            JsonObject body = new JsonObject();
            body.add("err", err);
            reply = body;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = fail("server_error", String.valueOf(e));
        }
        byte[] bytes;
        if (reply instanceof byte[]) {
            bytes = (byte[]) reply;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            bytes = (reply instanceof JsonElement ? GSON.toJson((JsonElement) reply) : String.valueOf(reply))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {"status":"success","resp":resp} */
    public static JsonObject success(Object resp) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("resp", resp instanceof JsonElement ? (JsonElement) resp : GSON.toJsonTree(resp));
        return reply;
    }

    /** {"status":"fail","err":err,"resp":message} */
    public static JsonObject fail(String err, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "fail");
        reply.addProperty("err", err);
        reply.addProperty("resp", message);
        return reply;
    }

    /** One request: its path, query, headers, fields (JSON body, form or multipart text parts) and files. */
    public static final class Call {
        public final Backend backend;
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject json = new JsonObject();

        Call(Backend backend, HttpExchange exchange) throws IOException {
            this.backend = backend;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            byte[] body = readAll(exchange.getRequestBody());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, String> form = new HashMap<>();
                parseForm(new String(body, StandardCharsets.UTF_8), form);
                form.forEach(json::addProperty);
            } else if (body.length > 0) {
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    json = parsed.getAsJsonObject();
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = between(head, "name=\"", "\"");
                String fileName = between(head, "filename=\"", "\"");
                if (fileName != null) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    json.addProperty(name + ".filename", fileName);
                } else if (name != null) {
                    json.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String between(String text, String start, String end) {
            int i = text.indexOf(start);
            return i < 0 ? null : text.substring(i + start.length(), text.indexOf(end, i + start.length()));
        }

        /** A field as text ("" when absent). */
        public String str(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int integer(String key, int fallback) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** A field that holds JSON, sent as JSON text inside a string or as JSON itself. */
        public JsonElement parsed(String key) {
            JsonElement e = json.get(key);
            if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                return JsonParser.parseString(e.getAsString());
            }
            return e;
        }

        /**
         * The caller's user_id, checked: the phone and token in the fields, or Base64("phone:token") in the
         * x-auth-token header, must be a token the backend issued to that user.
         */
        public String user() throws NoAuth {
            String phone = str("phone");
            String token = str("token");
            String header = headers.get("x-auth-token");
            if (header != null && !header.isEmpty()) {
                String[] parts = new String(Base64.getMimeDecoder().decode(header), StandardCharsets.UTF_8).split(":", 2);
                if (parts.length == 2) {
                    phone = parts[0];
                    token = parts[1];
                }
            }
            if (token.isEmpty() || !phone.equals(backend.store.tokens.get(token))) {
                throw new NoAuth();
            }
            return phone;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
