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
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        data = Json.object(Json.parse(read(Paths.get(dataFile))));
        // more of the sample app, one file a part: objects are merged, arrays joined
        java.io.File[] parts = Paths.get(dataFile).resolveSibling("data").toFile().listFiles((dir, name) -> name.endsWith(".json"));
        if (parts != null) {
            java.util.Arrays.sort(parts);
            for (java.io.File part : parts) {
                merge(data, Json.object(Json.parse(read(part.toPath()))));
            }
        }
        framework();
        accounts();
        catalogue();
        orders();
        reviews();
        forms();
    }

    /** A data file, its addresses on this server (the files name the default port 8765). */
    private String read(java.nio.file.Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("http://127.0.0.1:8765/", url());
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
    /** false: the app is no longer published; registration and launch answer {"result":"failure","app_status":"invalid"}. */
    public volatile boolean published = true;

    private static byte[] picture(int width, int height) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x3F51B5));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private Map<String, Object> invalidApp() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", "failure");
        reply.put("app_status", "invalid");
        return reply;
    }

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
            if (!published) {
                return invalidApp();
            }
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
            if (!published) {
                return invalidApp();
            }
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
            // a field marked "required" needs a "value"
            for (Object field : Json.object(Json.parse(r.get("form_data"))).values()) {
                if (Boolean.TRUE.equals(Json.object(field).get("required"))
                        && String.valueOf(Json.object(field).getOrDefault("value", "")).trim().isEmpty()) {
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("result", "failure");
                    reply.put("message", "A required field is empty");
                    return reply;
                }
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
                String date = String.valueOf(event.get("start_time"));   // yyyy-MM-dd HH:mm, as ComponentCalendarFlow stores it
                String[] dmy = {date.substring(8, 10), date.substring(5, 7), date.substring(0, 4)};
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
        // the sample customers (data "accounts.customers")
        for (Object row : Json.array(Json.object(data.get("accounts")).get("customers"))) {
            Map<String, Object> user = new LinkedHashMap<>(Json.object(row));
            users.put(String.valueOf(user.get("email")), user);
        }
        route("customer.php/customerlogin", r -> {
            Map<String, Object> user = users.get(r.get("email").trim());
            if (user == null || !String.valueOf(user.get("password")).equals(r.get("password"))) {
                return failure("Invalid email or password.");
            }
            if (!Boolean.TRUE.equals(user.get("verified"))) {
                return failure("Please verify your email address first.");
            }
            return session(user);
        });
        // a new customer (not verified yet: a code is "mailed", kept as "otp"); is_login "1" also signs them in.
        // The same email with the same password signs the customer in again (a repeated social sign-in).
        route("customer.php/customerregister", r -> {
            String email = r.get("email").trim();
            if (r.get("name").trim().isEmpty() || email.isEmpty() || r.get("password").isEmpty()) {
                return failure("Name, email and password are required.");
            }
            Map<String, Object> user = users.get(email);
            if (user != null && !String.valueOf(user.get("password")).equals(r.get("password"))) {
                return failure("This email address is already registered.");
            }
            if (user == null) {
                user = new LinkedHashMap<>();
                user.put("name", r.get("name").trim());
                user.put("email", email);
                user.put("password", r.get("password"));
                user.put("uuid", r.get("uuid"));
                user.put("phone", r.get("phone"));
                user.put("gender", r.get("gender"));
                user.put("verified", false);
                user.put("otp", code());
                users.put(email, user);
            }
            return "1".equals(r.get("is_login")) ? session(user) : reply(customerData(user));
        });
        route("customer.php/verifyregistereduser", r -> {
            Map<String, Object> user = users.get(r.get("email").trim());
            if (user == null || user.get("otp") == null || !user.get("otp").equals(r.get("otp").trim())) {
                return failure("The code is not valid.");
            }
            user.put("verified", true);
            user.remove("otp");
            return reply(null);
        });
        route("customer.php/resendacticationcode", r -> {
            Map<String, Object> user = users.get(r.get("email").trim());
            if (user == null) {
                return failure("No account with this email address.");
            }
            if (Boolean.TRUE.equals(user.get("verified"))) {
                return failure("This email address is already verified.");
            }
            user.put("otp", code());
            return reply(null);
        });
        route("customer.php/customerforgot", r -> {
            Map<String, Object> user = users.get(r.get("email").trim());
            if (user == null) {
                return failure("No account with this email address.");
            }
            user.put("reset_code", code());
            return reply(null);
        });
        route("customer.php/updateforgotpassword", r -> {
            Map<String, Object> user = users.get(r.get("email").trim());
            if (user == null || user.get("reset_code") == null || !user.get("reset_code").equals(r.get("otp").trim())) {
                return failure("The code is not valid.");
            }
            if (r.get("newpassword").length() < 6) {
                return failure("The password must have at least 6 characters.");
            }
            user.put("password", r.get("newpassword"));
            user.remove("reset_code");
            return reply(null);
        });
        // the login screen's methods, description and logo (data "framework.login"), as a JSON string
        route("getAppLogo.php/getapplogo", r -> {
            if (app().get("login") == null) {
                return failure("No login settings");
            }
            Map<String, Object> reply = reply(null);
            reply.put("app_details", Json.write(app().get("login")));
            return reply;
        });
        // a login-gated app (settings login_state 1) no longer asks once the launch comes with a customer's session
        Function<Request, Object> launch = routes.get("appLaunch.php/launch");
        route("appLaunch.php/launch", r -> {
            Object reply = launch.apply(r);
            if (sessionUser(r.get("authToken")) != null && reply instanceof Map && Json.object(reply).get("settings") instanceof Map) {
                Map<String, Object> settings = new LinkedHashMap<>(Json.object(Json.object(reply).get("settings")));
                settings.put("login_state", 0L);
                Json.object(reply).put("settings", settings);
            }
            return reply;
        });
    }

    /** The handler of a route, e.g. for a test that takes the route away (route(name, null): HTTP 404) for a while. */
    public synchronized Function<Request, Object> handler(String name) {
        return routes.get(name);
    }

    /** The customer whose session the auth token is, or null. */
    public Map<String, Object> sessionUser(String token) {
        for (Map<String, Object> user : users.values()) {
            if (!token.isEmpty() && token.equals(user.get("auth_token"))) {
                return user;
            }
        }
        return null;
    }

    /** A new session for the customer: name, email, cart count and (in "response") the auth token. */
    private static Map<String, Object> session(Map<String, Object> user) {
        user.put("auth_token", java.util.UUID.randomUUID().toString());
        Map<String, Object> reply = reply(customerData(user));
        Json.object(reply.get("response")).put("auth_token", user.get("auth_token"));
        return reply;
    }

    private static Map<String, Object> customerData(Map<String, Object> user) {
        Map<String, Object> screenData = new LinkedHashMap<>();
        screenData.put("name", user.get("name"));
        screenData.put("email", user.get("email"));
        screenData.put("cartcount", String.valueOf(user.get("cart") instanceof List ? ((List<?>) user.get("cart")).size() : 0));
        return screenData;
    }

    /** A one-time code as mailed to a customer. */
    private static String code() {
        return String.format("%06d", java.util.concurrent.ThreadLocalRandom.current().nextInt(1000000));
    }

    /** App basics, catalogue screens, categories, products, tags, product search. */
    private void catalogue() {
        route("launch.php/getappbasicdata", r -> {
            if (!r.get("app_id").equals(shop().get("app_id"))) {
                return failure("Unknown catalogue app " + r.get("app_id"));
            }
            Map<String, Object> screenData = new LinkedHashMap<>(Json.object(shop().get("basics")));
            List<Object> menu = new ArrayList<>();
            for (Map<String, Object> category : childCategories("0")) {
                Map<String, Object> entry = new LinkedHashMap<>();
                Map<String, Object> title = new LinkedHashMap<>();
                title.put("text", category.get("title"));
                entry.put("title", title);
                entry.put("screen_id", category.get("id"));
                entry.put("isCatalaogue", true);
                entry.put("catlaogue_tag", "Screen_2");
                entry.put("isMerge", false);
                entry.put("IS_CHILD_CATEGORY", childCategories(String.valueOf(category.get("id"))).isEmpty() ? "0" : "1");
                menu.add(entry);
            }
            screenData.put("categoryArray", menu);
            return reply(screenData);
        });
        route("screen.php/screendetail", r -> {
            List<Object> components = new ArrayList<>();
            String title;
            if (r.get("category_id").isEmpty()) {
                Map<String, Object> home = Json.object(shop().get("home"));
                title = String.valueOf(home.get("title"));
                for (Object spec : Json.array(home.get("components"))) {
                    components.add(homeComponent(Json.object(spec)));
                }
            } else {
                Map<String, Object> category = category(r.get("category_id"));
                if (category == null) {
                    return failure("No such category");
                }
                title = String.valueOf(category.get("title"));
                List<Object> elements = new ArrayList<>();
                for (Map<String, Object> child : childCategories(r.get("category_id"))) {
                    elements.add(categoryElement(child));
                }
                if (elements.isEmpty()) {
                    for (Map<String, Object> product : productsOf(r.get("category_id"))) {
                        elements.add(productElement(product));
                    }
                }
                components.add(shopComponent("103", "", r.get("category_id"), "0", "", "2", "0", elements));
            }
            return reply(screenReply(title, components, null));
        });
        route("product.php/viewproducts", r -> {
            Map<String, Object> category = category(r.get("category_id"));
            if (category == null) {
                return failure("No such category");
            }
            return productPage(String.valueOf(category.get("title")), productsOf(r.get("category_id")), r.getInt("offset", 0));
        });
        route("product.php/gettagdata", r -> {
            for (Object tag : Json.array(shop().get("tags"))) {
                if (r.get("tag_id").equals(Json.object(tag).get("tag_id"))) {
                    return productPage(String.valueOf(Json.object(tag).get("title")), productsTagged(r.get("tag_id")), r.getInt("offset", 0));
                }
            }
            return failure("No such tag");
        });
        route("search.php/searchproducts", r -> {
            String keyword = r.get("keyword").trim().toLowerCase();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> product : products()) {
                if (!keyword.isEmpty() && (String.valueOf(product.get("title")).toLowerCase().contains(keyword)
                        || Json.write(product.get("description")).toLowerCase().contains(keyword))) {
                    found.add(product);
                }
            }
            return productPage("Search", found, r.getInt("offset", 0));
        });
        route("product.php/viewproductdetail", r -> {
            Map<String, Object> product = product(r.get("product_id"));
            if (product == null) {
                return failure("No such product");
            }
            String title = String.valueOf(product.get("title"));
            String sale = String.valueOf(product.get("special_price"));
            Map<String, Object> elements = new LinkedHashMap<>();
            Map<String, Object> share = new LinkedHashMap<>();
            share.put("share_text", title + " for " + (sale.isEmpty() ? product.get("actualprice") : sale));
            share.put("share_link", "http://shop.example/product/" + product.get("itemid"));
            elements.put("sharedata", share);
            elements.put("price", sale);
            elements.put("actualprice", product.get("actualprice"));
            elements.put("itemid", product.get("itemid"));
            elements.put("prod_title", title);
            elements.put("images", product.get("images"));
            elements.put("reviews", reviewSummary(Json.array(product.get("reviews"))));
            elements.put("properties", product.get("properties"));
            elements.put("description", product.get("description"));
            List<Object> related = new ArrayList<>();
            for (Map<String, Object> other : productsOf(String.valueOf(product.get("category")))) {
                if (other != product) {
                    related.add(productElement(other));
                }
            }
            List<Object> special = new ArrayList<>();
            if (!related.isEmpty()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("comp_type", "104");
                row.put("title", "More in " + category(String.valueOf(product.get("category"))).get("title"));
                row.put("element_count", String.valueOf(related.size()));
                row.put("element_array", related);
                special.add(row);
            }
            elements.put("special_products", special);
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("elements", elements);
            return reply(screenData);
        });
    }

    static final int PRODUCT_PAGE = 6;

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> products() {
        return (List<Map<String, Object>>) (List<?>) Json.array(shop().get("products"));
    }

    /** A product by its id, as the orders and reviews routes look it up too. */
    private Map<String, Object> product(String id) {
        for (Map<String, Object> product : products()) {
            if (String.valueOf(product.get("itemid")).equals(id)) {
                return product;
            }
        }
        return null;
    }

    private Map<String, Object> category(String id) {
        for (Object category : Json.array(shop().get("categories"))) {
            if (String.valueOf(Json.object(category).get("id")).equals(id)) {
                return Json.object(category);
            }
        }
        return null;
    }

    private List<Map<String, Object>> childCategories(String parent) {
        List<Map<String, Object>> children = new ArrayList<>();
        for (Object category : Json.array(shop().get("categories"))) {
            if (String.valueOf(Json.object(category).get("parent")).equals(parent)) {
                children.add(Json.object(category));
            }
        }
        return children;
    }

    /** Products of a category and of the categories below it. */
    private List<Map<String, Object>> productsOf(String categoryId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> product : products()) {
            for (String id = String.valueOf(product.get("category")); category(id) != null; id = String.valueOf(category(id).get("parent"))) {
                if (id.equals(categoryId)) {
                    list.add(product);
                    break;
                }
            }
        }
        return list;
    }

    private List<Map<String, Object>> productsTagged(String tagId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> product : products()) {
            if (Json.array(product.get("tags")).contains(tagId)) {
                list.add(product);
            }
        }
        return list;
    }

    private Map<String, Object> categoryElement(Map<String, Object> category) {
        Map<String, Object> element = new LinkedHashMap<>(Json.object(category.get("image")));
        element.put("itemid", category.get("id"));
        element.put("itemheading", category.get("title"));
        element.put("itemdesc", "");
        element.put("actualprice", "");
        element.put("special_price", "");
        element.put("is_category", "1");
        element.put("is_child_category", childCategories(String.valueOf(category.get("id"))).isEmpty() ? "0" : "1");
        element.put("is_specification", "0");
        element.put("tag_id", "");
        return element;
    }

    /** is_specification "1": nothing to choose (no colour or size), so a tile can add it to the cart at once. */
    private Map<String, Object> productElement(Map<String, Object> product) {
        Map<String, Object> element = new LinkedHashMap<>(Json.object(Json.array(product.get("images")).get(0)));
        element.put("itemid", product.get("itemid"));
        element.put("itemheading", product.get("title"));
        element.put("itemdesc", Json.object(product.get("description")).get("model"));
        element.put("actualprice", product.get("actualprice"));
        element.put("special_price", product.get("special_price"));
        element.put("is_category", "0");
        element.put("is_child_category", "0");
        boolean choices = false;
        for (Object property : Json.array(product.get("properties"))) {
            choices |= !"2".equals(Json.object(property).get("property_type"));
        }
        element.put("is_specification", choices ? "0" : "1");
        element.put("tag_id", "");
        return element;
    }

    private Map<String, Object> shopComponent(String type, String title, String parentId, String screenType, String tagId,
                                              String span, String viewAll, List<Object> elementArray) {
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("comp_type", type);
        component.put("title", title);
        component.put("parent_id", parentId);
        component.put("screen_type", screenType);
        component.put("tag_id", tagId);
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("span", span);
        properties.put("view_all", viewAll);
        component.put("component_properties", properties);
        Map<String, Object> elements = new LinkedHashMap<>();
        elements.put("element_array", elementArray);
        component.put("elements", elements);
        return component;
    }

    /** A home component: banners as written, categories under parent_id, or the products tagged tag_id. */
    private Map<String, Object> homeComponent(Map<String, Object> spec) {
        List<Object> elements = new ArrayList<>();
        if (spec.containsKey("banners")) {
            elements.addAll(Json.array(spec.get("banners")));
        } else if (spec.containsKey("parent_id")) {
            for (Map<String, Object> child : childCategories(String.valueOf(spec.get("parent_id")))) {
                elements.add(categoryElement(child));
            }
        } else {
            for (Map<String, Object> product : productsTagged(String.valueOf(spec.get("tag_id")))) {
                elements.add(productElement(product));
            }
        }
        Object parent = spec.get("parent_id");
        return shopComponent(String.valueOf(spec.get("comp_type")), String.valueOf(spec.get("title")),
                parent == null || "0".equals(parent) ? "" : String.valueOf(parent), spec.containsKey("screen_type") ? String.valueOf(spec.get("screen_type")) : "1",
                spec.containsKey("tag_id") ? String.valueOf(spec.get("tag_id")) : "", spec.containsKey("span") ? String.valueOf(spec.get("span")) : "1",
                spec.containsKey("view_all") ? String.valueOf(spec.get("view_all")) : "0", elements);
    }

    private static Map<String, Object> screenReply(String title, List<Object> components, String pagination) {
        Map<String, Object> screenData = new LinkedHashMap<>();
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("title", title);
        screenData.put("screen_properties", properties);
        screenData.put("comp_array", components);
        if (pagination != null) {
            screenData.put("pagination", pagination);
        }
        return screenData;
    }

    /** One page (PRODUCT_PAGE products from offset) of a product list; pagination "cof" while more follow. */
    private Map<String, Object> productPage(String title, List<Map<String, Object>> all, int offset) {
        offset = Math.max(0, offset);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> product : all.subList(Math.min(offset, all.size()), Math.min(offset + PRODUCT_PAGE, all.size()))) {
            Map<String, Object> item = new LinkedHashMap<>(Json.object(Json.array(product.get("images")).get(0)));
            item.put("itemid", product.get("itemid"));
            item.put("itemheading", product.get("title"));
            item.put("actualprice", product.get("actualprice"));
            item.put("special_price", product.get("special_price"));
            page.add(item);
        }
        Map<String, Object> elements = new LinkedHashMap<>();
        elements.put("products_array", page);
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("comp_type", "116");
        component.put("elements", elements);
        List<Object> components = new ArrayList<>();
        components.add(component);
        return reply(screenReply(title, components, offset + PRODUCT_PAGE < all.size() ? "cof" : ""));
    }

    /** Cart, coupons, orders. */
    private void orders() {
        route("cart.php/addtocart", r -> changeCart(r, true));
        route("cart.php/updatecartquantity", r -> changeCart(r, false));
        route("cart.php/deletecart", r -> {
            Map<String, Object> user = customer(r);
            Map<String, Object> line = user == null ? null : cartLine(user, r);
            if (line == null) {
                return failure(user == null ? "Please login first." : "This product is not in your cart.");
            }
            cart(user).remove(line);
            return status("Product deleted from cart.");
        });
        route("cart.php/viewcart", r -> {
            Map<String, Object> user = customer(r);
            if (user == null) {
                return failure("Please login first.");
            }
            List<Object> items = new ArrayList<>();
            for (Object row : cart(user)) {
                Map<String, Object> line = new LinkedHashMap<>(Json.object(row));
                List<Object> quantities = new ArrayList<>();
                for (long q = 1; q <= Long.parseLong(String.valueOf(line.get("max_quantity"))); q++) {
                    quantities.add(q);
                }
                line.put("quantityArray", quantities);
                items.add(line);
            }
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("cart_id", cartId(user));
            screenData.put("cart_items", items);
            screenData.put("taxes", orderData().get("taxes"));
            screenData.put("delivery_slots", orderData().get("delivery_slots"));
            return reply(screenData);
        });
        route("cart.php/checkcouponcode", r -> {
            if (customer(r) == null) {
                return failure("Please login first.");
            }
            for (Object coupon : Json.array(orderData().get("coupons"))) {
                if (String.valueOf(Json.object(coupon).get("code")).equalsIgnoreCase(r.get("coupon_code").trim())) {
                    Map<String, Object> couponData = new LinkedHashMap<>();
                    couponData.put("is_percent", Json.object(coupon).get("is_percent"));
                    couponData.put("amount", Json.object(coupon).get("amount"));
                    Map<String, Object> screenData = new LinkedHashMap<>();
                    screenData.put("coupon_data", couponData);
                    return reply(screenData);
                }
            }
            return failure("This promo code is not valid.");
        });
        route("order.php/placeorder", r -> {
            Map<String, Object> user = customer(r);
            if (user == null) {
                return failure("Please login first.");
            }
            if (cart(user).isEmpty() || !r.get("cart_id").equals(cartId(user))) {
                return failure("Your cart has changed, please check it again.");
            }
            if (user.get("address") == null) {
                return failure("Please add a delivery address.");
            }
            List<Object> orders = list(user, "orders");
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_id", "ORD" + (1000 + orders.size() + 1));
            order.put("order_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()));
            order.put("amount", r.get("amount"));
            order.put("status", "Awaiting payment");
            order.put("items", new ArrayList<>(cart(user)));
            order.put("delivery_time", r.get("delivery_time"));
            orders.add(order);
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("order_id", order.get("order_id"));
            screenData.put("payment_options", orderData().get("payment_options"));
            return reply(screenData);
        });
        route("order.php/orderconfirm", r -> {
            Map<String, Object> user = customer(r);
            Map<String, Object> order = null;
            for (Object row : user == null ? new ArrayList<>() : list(user, "orders")) {
                if (r.get("order_id").equals(Json.object(row).get("order_id"))) {
                    order = Json.object(row);
                }
            }
            if (order == null) {
                return failure("No such order.");
            }
            order.put("status", "0".equals(r.get("payment_type")) ? "Confirmed, cash on delivery" : "Paid");
            order.put("transaction_id", r.get("transaction_id"));
            cart(user).clear();
            return reply(null);
        });
        route("order.php/myorders", r -> {
            Map<String, Object> user = customer(r);
            if (user == null) {
                return failure("Please login first.");
            }
            List<Object> orders = new ArrayList<>();
            for (Object row : list(user, "orders")) {
                Map<String, Object> order = new LinkedHashMap<>();
                for (String key : new String[] {"order_id", "order_date", "amount", "status"}) {
                    order.put(key, Json.object(row).get(key));
                }
                orders.add(0, order);
            }
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("orders", orders);
            return reply(screenData);
        });
        route("customer.php/getcustomerprofile", r -> {
            Map<String, Object> user = customer(r);
            if (user == null) {
                return failure("Please login first.");
            }
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("fullname", user.get("name"));
            profile.put("email", user.get("email"));
            profile.put("phone", user.get("phone") == null ? "" : user.get("phone"));
            profile.put("gender", user.get("gender") == null ? "" : user.get("gender"));
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("profile", profile);
            return reply(screenData);
        });
        route("customer.php/updatecustomerprofile", r -> {
            Map<String, Object> user = customer(r);
            if (user == null) {
                return failure("Please login first.");
            }
            if (r.get("fullname").trim().isEmpty() || r.get("phone").trim().isEmpty()) {
                return failure("Name and phone are required.");
            }
            user.put("name", r.get("fullname").trim());
            user.put("phone", r.get("phone").trim());
            user.put("gender", r.get("gender"));
            return status("Profile updated successfully.");
        });
        route("customer.php/getcustomeraddress", r -> {
            Map<String, Object> user = customer(r);
            if (user == null) {
                return failure("Please login first.");
            }
            if (user.get("address") == null) {
                Map<String, Object> none = reply(null);
                none.remove("screen_data");
                return none;
            }
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("address", user.get("address"));
            return reply(screenData);
        });
        route("customer.php/updatecustomeraddress", r -> {
            Map<String, Object> user = customer(r);
            if (user == null) {
                return failure("Please login first.");
            }
            Map<String, Object> address = new LinkedHashMap<>();
            for (String key : new String[] {"name", "address", "city", "state", "country", "pincode", "phone"}) {
                if (r.get(key).trim().isEmpty()) {
                    return failure("Please fill in " + key + ".");
                }
                address.put(key, r.get(key).trim());
            }
            user.put("address", address);
            return reply(null);
        });
    }

    /** Coupons, delivery slots, payment options and tax rates (data/orders.json). */
    private Map<String, Object> orderData() {
        return Json.object(data.get("orders"));
    }

    /** The logged-in customer a catalogue request names (customer_email with its auth_token), or null. */
    private Map<String, Object> customer(Request r) {
        Map<String, Object> user = users.get(r.get("customer_email"));
        Object token = user == null ? null : user.get("auth_token");
        return user == null || (token != null && !String.valueOf(token).isEmpty() && !token.equals(r.get("auth_token"))) ? null : user;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> user, String key) {
        if (!(user.get(key) instanceof List)) {
            user.put(key, new ArrayList<>());
        }
        return (List<Object>) user.get(key);
    }

    private static List<Object> cart(Map<String, Object> user) {
        return list(user, "cart");
    }

    /** A cart's id changes with its content, so an order is placed for the cart the customer last saw. */
    private static String cartId(Map<String, Object> user) {
        return "CART" + Integer.toHexString(Json.write(cart(user)).hashCode());
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> screenData = new LinkedHashMap<>();
        screenData.put("status", status);
        return reply(screenData);
    }

    /** The cart line of the request's product with the same size, colour and material. */
    private Map<String, Object> cartLine(Map<String, Object> user, Request r) {
        for (Object row : cart(user)) {
            Map<String, Object> line = Json.object(row);
            if (r.get("item_id").equals(line.get("itemId")) && r.get("size").equals(line.get("size"))
                    && r.get("color").equals(line.get("color")) && r.get("material").equals(line.get("material"))) {
                return line;
            }
        }
        return null;
    }

    /** Adds the quantity to the product's line (adding) or sets the line's quantity (updating), up to the product's maximum. */
    private Map<String, Object> changeCart(Request r, boolean adding) {
        Map<String, Object> user = customer(r);
        if (user == null) {
            return failure("Please login first.");
        }
        Map<String, Object> product = product(r.get("item_id"));
        int quantity = r.getInt("quantity", 0);
        if (product == null || quantity < 1) {
            return failure(product == null ? "No such product." : "Please choose a quantity.");
        }
        Map<String, Object> line = cartLine(user, r);
        if (line == null && !adding) {
            return failure("This product is not in your cart.");
        }
        int max = Integer.parseInt(String.valueOf(product.getOrDefault("max_quantity", "10")));
        int now = adding && line != null ? ((Number) line.get("quantity")).intValue() + quantity : quantity;
        if (now > max) {
            return failure("You can buy at most " + max + " of this product.");
        }
        if (line == null) {
            line = new LinkedHashMap<>();
            line.put("itemId", product.get("itemid"));
            line.put("title", product.get("title"));
            line.put("image", Json.object(Json.array(product.get("images")).get(0)).get("imageurl"));
            line.put("price", product.get("special_price"));
            line.put("actualPrice", product.get("actualprice"));
            line.put("size", r.get("size"));
            line.put("color", r.get("color"));
            line.put("material", r.get("material"));
            line.put("max_quantity", String.valueOf(max));
            cart(user).add(line);
        }
        line.put("quantity", (long) now);
        return status("Cart updated successfully.");
    }

    /** Product reviews. */
    private void reviews() {
        route("product.php/viewproductreviews", r -> {
            Map<String, Object> product = product(r.get("product_id"));
            if (product == null) {
                return failure("No such product");
            }
            List<Object> newestFirst = new ArrayList<>(list(product, "reviews"));
            Map<String, Object> summary = reviewSummary(newestFirst);
            java.util.Collections.reverse(newestFirst);
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("reviews", summary);
            screenData.put("reviews_list", newestFirst);
            return reply(screenData);
        });
        route("product.php/saveproductreviews", r -> {
            Map<String, Object> user = customer(r);
            Map<String, Object> product = product(r.get("product_id"));
            int rating = r.getInt("rating", 0);
            if (user == null || product == null || rating < 1 || rating > 5) {
                return failure(user == null ? "Please login first." : product == null ? "No such product" : "Please rate from 1 to 5 stars.");
            }
            Map<String, Object> review = new LinkedHashMap<>();
            review.put("rating", String.valueOf(rating));
            review.put("title", r.get("review_title").trim());
            review.put("user_name", user.get("name"));
            review.put("updated", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()));
            review.put("description", r.get("review_text").trim());
            list(product, "reviews").add(review);
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("order_status", "Thank you for your review.");
            return reply(screenData);
        });
    }

    /** Average rating, number of ratings and number of written reviews. */
    private static Map<String, Object> reviewSummary(List<Object> reviews) {
        double sum = 0;
        int written = 0;
        for (Object review : reviews) {
            sum += Double.parseDouble(String.valueOf(Json.object(review).get("rating")));
            written += String.valueOf(Json.object(review).get("description")).trim().isEmpty() ? 0 : 1;
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("average_rating", reviews.isEmpty() ? "0" : String.format(java.util.Locale.US, "%.1f", sum / reviews.size()));
        summary.put("rating_count", String.valueOf(reviews.size()));
        summary.put("review_count", String.valueOf(written));
        return summary;
    }

    /** The framework's forms sent by the catalogue code: contact us, report abuse, feedback, author, screen. */
    private void forms() {
        route("contactus.php/contact", r -> {
            if (r.get("name").trim().isEmpty() || r.get("email").trim().isEmpty() || r.get("message").trim().isEmpty()) {
                return failure("Name, email and message are required.");
            }
            return keep("contact", r, "name", "email", "phone", "message");
        });
        // the same report (email, reason, message) is taken once
        route("reportAbuse.php/abuse", r -> {
            if (r.get("option").trim().isEmpty() || r.get("message").trim().isEmpty()) {
                return failure("A reason and a message are required.");
            }
            if (sentBefore("report", r, "email", "option", "message")) {
                return failure("This report has already been sent.");
            }
            return keep("report", r, "email", "option", "message");
        });
        route("feedback.php/feedback", r -> {
            if (r.get("fullname").trim().isEmpty() || r.get("title").trim().isEmpty() || r.get("message").trim().isEmpty()) {
                return failure("Name, title and message are required.");
            }
            if (sentBefore("feedback", r, "fullname", "title", "message")) {
                return failure("This feedback has already been sent.");
            }
            return keep("feedback", r, "fullname", "title", "message");
        });
        // the author's contact details (data "forms.authors"); this reply has its own shape: msg_code, response.mobile
        route("author.php/getauthordata", r -> {
            for (Object row : Json.array(Json.object(data.get("forms")).get("authors"))) {
                Map<String, Object> author = Json.object(row);
                if (String.valueOf(author.get("author_id")).equals(r.get("author_id").trim())) {
                    Map<String, Object> response = new LinkedHashMap<>(author);
                    response.put("result", "success");
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("msg_code", 200);
                    reply.put("response", response);
                    return reply;
                }
            }
            Map<String, Object> reply = failure("No author " + r.get("author_id"));
            reply.put("msg_code", 404);
            return reply;
        });
        // a screen's properties (its screen JSON, e.g. the contact screen's "phone")
        route("getScreen.php/screen", r -> {
            Map<String, Object> screen = screen(r.getInt("screen_id", -1));
            if (screen == null) {
                return failure("No screen " + r.get("screen_id"));
            }
            Map<String, Object> screenData = new LinkedHashMap<>();
            screenData.put("screen_properties", screen.get("screen_json"));
            return reply(screenData);
        });
        // a form's file (multipart field "filename"): its name and size are kept
        route("upload.php/index", r -> {
            if (r.get("filename").isEmpty()) {
                return error("no file");
            }
            Map<String, Object> upload = new LinkedHashMap<>();
            upload.put("filename", r.get("filename"));
            upload.put("size", r.params.get("filename_size"));
            uploads.add(upload);
            return success();
        });
    }

    /** What the forms sent and the server took: kind ("contact", "report", "feedback") and the fields. */
    public final List<Map<String, Object>> messages = new ArrayList<>();
    /** Files uploaded by the dynamic form: filename, size. */
    public final List<Map<String, Object>> uploads = new ArrayList<>();

    private Map<String, Object> keep(String kind, Request r, String... keys) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("kind", kind);
        for (String key : keys) {
            message.put(key, r.get(key));
        }
        messages.add(message);
        return reply(null);
    }

    private boolean sentBefore(String kind, Request r, String... keys) {
        for (Map<String, Object> message : messages) {
            boolean same = kind.equals(message.get("kind"));
            for (String key : keys) {
                same = same && r.get(key).equals(message.get(key));
            }
            if (same) {
                return true;
            }
        }
        return false;
    }

    /** multipart/form-data: plain fields as text; a file field gives its file name, and name + "_size" its length. */
    private static void parseMultipart(byte[] raw, String contentType, Map<String, Object> into) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                String path = file.group(1);
                into.put(name.group(1), path.substring(path.lastIndexOf('/') + 1));
                into.put(name.group(1) + "_size", (long) content.length());
            } else {
                into.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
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
        byte[] raw = readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(raw, contentType, params);
        } else if (body.trim().startsWith("{")) {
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
        if (handler == null && (route.endsWith(".png") || route.endsWith(".jpg"))) {
            // the sample app's pictures (component images, products, push pictures): a plain PNG of the size asked (w, h)
            reply = picture(request.getInt("w", 300), request.getInt("h", 150));
        } else if (handler == null) {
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
