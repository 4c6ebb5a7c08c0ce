// Stand-in for the app's servers (the framework API and the catalogue API): one small HTTP server on 127.0.0.1 that
// serves the sample app in sample-app.json beside this file and keeps what the app sends (users, carts, orders, reviews,
// forms, push tokens) in memory. Run: java stubs/server/StubServer.java <port>   (from the repository's root)
// The app follows it through the Java system property server.url, e.g. -Dserver.url=http://127.0.0.1:<port>/

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {

    /** One request as the handlers see it: the route ("product.php/viewproducts") and its parameters. */
    public static class Request {
        public final String route;
        public final Map<String, Object> params;

        Request(String route, Map<String, Object> params) {
            this.route = route;
            this.params = params;
        }

        public String get(String key) {
            Object value = params.get(key);
            return value == null ? "" : String.valueOf(value);
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final HttpServer server;
    private final Map<String, Function<Request, Object>> routes = new LinkedHashMap<>();
    /** Every request received, newest last (route and parameters). */
    public final List<Request> received = new ArrayList<>();
    public final Map<String, Object> data;

    public StubServer(int port, String dataFile) throws IOException {
        data = Json.object(Json.parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        // more of the sample app, one file a part: objects are merged, arrays joined
        java.io.File[] parts = Paths.get(dataFile).resolveSibling("data").toFile().listFiles((dir, name) -> name.endsWith(".json"));
        if (parts != null) {
            java.util.Arrays.sort(parts);
            for (java.io.File part : parts) {
                merge(data, Json.object(Json.parse(new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8))));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        framework();
        accounts();
        catalogue();
        orders();
        reviews();
        forms();
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> more) {
        for (Map.Entry<String, Object> e : more.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                merge(Json.object(old), Json.object(e.getValue()));
            } else if (old instanceof List && e.getValue() instanceof List) {
                ((List<Object>) old).addAll(Json.array(e.getValue()));
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port, "stubs/server/sample-app.json");
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server at " + stub.url());
    }

    // ---- the framework API: the app's screens, components and settings (see the README) ----

    static final int PAGE = 10;
    public final List<Object> pushTokens = new ArrayList<>();
    public final List<Map<String, Object>> forms = new ArrayList<>();

    private Map<String, Object> app() {
        return Json.object(data.get("framework"));
    }

    private List<Object> rows(String table) {
        return Json.array(app().get(table));
    }

    private Map<String, Object> success() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", "success");
        return reply;
    }

    private void framework() {
        route("appRegister.php/register", r -> {
            Map<String, Object> reply = success();
            List<Object> types = new ArrayList<>();
            for (Object row : rows("components")) {
                Object type = Json.object(row).get("component_type");
                if (!types.contains(type)) {
                    types.add(type);
                }
            }
            reply.put("components", types);
            reply.put("settings", app().get("settings"));
            return reply;
        });
        route("appLaunch.php/launch", r -> {
            Map<String, Object> reply = success();
            reply.put("settings", app().get("settings"));
            reply.put("menu", app().get("menu"));
            reply.put("screens", rows("screens"));
            List<Object> components = new ArrayList<>();
            for (Object row : rows("components")) {
                if (hasData(Json.object(row).get("screen_id"))) {
                    components.add(row);
                }
            }
            reply.put("components", components);
            return reply;
        });
        route("screenData.php/screen", r -> {
            int screenId = r.getInt("screen_id", -1);
            Map<String, Object> screen = screen(screenId);
            if (screen == null) {
                return error("no screen " + screenId);
            }
            List<Object> all = componentsOf(screenId);
            int offset = Math.max(0, r.getInt("offset", 0));
            Map<String, Object> row = new LinkedHashMap<>(screen);
            row.put("pagination", offset + PAGE < all.size() ? "cof" : "");
            Map<String, Object> reply = success();
            reply.put("screen", row);
            reply.put("components", new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE, all.size()))));
            return reply;
        });
        route("dirtyScreens.php/dirty", r -> {
            List<Object> changed = new ArrayList<>();
            for (Object sent : Json.array(Json.parse(r.get("screen_data").isEmpty() ? "[]" : r.get("screen_data")))) {
                Map<String, Object> entry = Json.object(sent);
                Map<String, Object> screen = screen(Integer.parseInt(String.valueOf(entry.get("screen_id"))));
                if (screen != null && !String.valueOf(screen.get("time_stamp")).equals(String.valueOf(entry.get("server_time")))) {
                    Map<String, Object> id = new LinkedHashMap<>();
                    id.put("screen_id", screen.get("screen_id"));
                    changed.add(id);
                }
            }
            Map<String, Object> reply = success();
            reply.put("screens", changed);
            return reply;
        });
        route("searchScreen.php/search", r -> {
            String text = r.get("searchItem").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Object row : rows("components")) {
                Map<String, Object> component = Json.object(row);
                if (!text.isEmpty() && Json.write(component.get("component_json")).toLowerCase().contains(text)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("comp_type", component.get("component_type"));
                    item.put("background_color", "#FFFFFF");
                    item.put("linkto_screenid", component.get("link_to"));
                    item.put("id", component.get("component_id"));
                    item.put("comp_elements", component.get("component_json"));
                    found.add(item);
                }
            }
            int offset = Math.max(0, r.getInt("offset", 0));
            Map<String, Object> reply = success();
            reply.put("pagination", offset + PAGE < found.size() ? "cof" : "");
            reply.put("data", new ArrayList<>(found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size()))));
            return reply;
        });
        route("pushToken.php/token", r -> {
            if (r.get("pushToken").isEmpty()) {
                return error("no token");
            }
            pushTokens.add(r.get("pushToken"));
            return success();
        });
        route("dynamicForm.php/form", r -> {
            if (r.get("form_data").isEmpty()) {
                return error("empty form");
            }
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("screen_id", r.get("screen_id"));
            form.put("form_data", Json.parse(r.get("form_data")));
            forms.add(form);
            return success();
        });
        route("eventDataTest.php/event", r -> {
            List<Object> events = new ArrayList<>();
            for (Object row : rows("events")) {
                Map<String, Object> event = Json.object(row);
                String date = String.valueOf(event.get("date"));   // dd-MM-yyyy
                String[] dmy = date.split("-");
                if (Integer.parseInt(dmy[1]) == r.getInt("month", -1) && Integer.parseInt(dmy[2]) == r.getInt("year", -1)
                        && (r.get("day").isEmpty() || Integer.parseInt(dmy[0]) == r.getInt("day", -1))) {
                    events.add(event);
                }
            }
            Map<String, Object> dataObject = new LinkedHashMap<>();
            dataObject.put("events", events);
            Map<String, Object> reply = success();
            reply.put("data", dataObject);
            return reply;
        });
    }

    // ---- the catalogue API, and the framework calls the catalogue code makes (logo, forms, author) ----
    // Replies are {"response":{"result":"success"|"failure","errorMsg":...},"screen_data":{...}} (catalogue()).

    /** Customers by email: name, email, password, phone, gender, auth_token, address. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();

    private Map<String, Object> shop() {
        return Json.object(data.get("catalogue"));
    }

    static Map<String, Object> reply(Map<String, Object> screenData) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("result", "success");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response", response);
        reply.put("screen_data", screenData == null ? new LinkedHashMap<String, Object>() : screenData);
        return reply;
    }

    static Map<String, Object> failure(String message) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("result", "failure");
        response.put("errorMsg", message);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response", response);
        return reply;
    }

    /** Login, registration, password and verification, logo (login methods), profile and address. */
    private void accounts() {
    }

    /** App basics, catalogue screens, categories, products, tags, product search. */
    private void catalogue() {
    }

    /** Cart, coupons, orders. */
    private void orders() {
    }

    /** Product reviews. */
    private void reviews() {
    }

    /** The framework's forms sent by the catalogue code: contact us, report abuse, feedback, author, screen. */
    private void forms() {
    }

    private Map<String, Object> screen(int screenId) {
        for (Object row : rows("screens")) {
            if (((Number) Json.object(row).get("screen_id")).intValue() == screenId) {
                return Json.object(row);
            }
        }
        return null;
    }

    private boolean hasData(Object screenId) {
        Map<String, Object> screen = screen(((Number) screenId).intValue());
        return screen != null && ((Number) screen.get("has_data")).intValue() == 1;
    }

    private List<Object> componentsOf(int screenId) {
        List<Object> list = new ArrayList<>();
        for (Object row : rows("components")) {
            if (((Number) Json.object(row).get("screen_id")).intValue() == screenId) {
                list.add(row);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String route = parts.length >= 2 && parts[parts.length - 2].endsWith(".php")
                ? parts[parts.length - 2] + "/" + parts[parts.length - 1] : parts.length > 0 ? parts[parts.length - 1] : "";
        Map<String, Object> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) {
            params.putAll(Json.object(Json.parse(body)));
        } else {
            parseForm(body, params);
        }
        Request request = new Request(route, params);
        Function<Request, Object> handler;
        synchronized (this) {
            received.add(request);
            handler = routes.get(route);
        }
        int status = 200;
        Object reply;
        if (handler == null) {
            status = 404;
            reply = error("unknown request " + route);
        } else {
            synchronized (this) {
                reply = handler.apply(request);
            }
        }
        byte[] out = (reply instanceof byte[]) ? (byte[]) reply : Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public synchronized void route(String name, Function<Request, Object> handler) {
        routes.put(name, handler);
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "0");
        reply.put("message", message);
        return reply;
    }

    private static void parseForm(String text, Map<String, Object> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    public static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        public static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.at != text.length()) {
                throw new IllegalArgumentException("JSON: text after the value at " + json.at);
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        public static Map<String, Object> object(Object value) {
            return (Map<String, Object>) value;
        }

        @SuppressWarnings("unchecked")
        public static List<Object> array(Object value) {
            return (List<Object>) value;
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private Object value() {
            space();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                space();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (text.charAt(at++) == '}') {
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                space();
                if (text.charAt(at) == ']') {
                    at++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (text.charAt(at++) == ']') {
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (text.startsWith("true", at)) {
                at += 4;
                return Boolean.TRUE;
            }
            if (text.startsWith("false", at)) {
                at += 5;
                return Boolean.FALSE;
            }
            if (text.startsWith("null", at)) {
                at += 4;
                return null;
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private void expect(char c) {
            if (text.charAt(at++) != c) {
                throw new IllegalArgumentException("JSON: expected '" + c + "' at " + (at - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = text.charAt(at++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = text.charAt(at++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        public static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(item, sb);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                quote(String.valueOf(value), sb);
            }
        }

        private static void quote(String s, StringBuilder sb) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
