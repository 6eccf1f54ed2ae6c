// Stands for the appliance cloud: its REST API (api, secure "cbsrestendpoint", Nest and DRS hosts)
// and its OAuth accounts service, as one HTTPS server on 127.0.0.1. It keeps accounts, tokens,
// appliances, preferences, schedules, Nest/DRS records, recipes' executions and feedback in memory
// and answers each request from the request and that state. Unknown tokens get 401.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Answers each HTTPS request from a cached thread pool: handle passes the method, raw path and
 * whole body to route, and route and the helpers it calls answer by throwing a Reply, so the first
 * check that matches ends the request. A call under /cbsrestendpoint/v1/ that secure does not
 * answer goes on to the bearer-token checks below it. A request that reaches the end of route
 * unanswered gets 404, and any other RuntimeException, such as a JSON member that is missing and
 * read anyway, becomes a 400 carrying that exception's text. All state is in concurrent maps and
 * lists, because requests on different threads read and change the same accounts and tokens.
 */
public class CloudStandIn {
    /** One of the user's appliances, as the cloud lists it and the XMPP roster shows it. */
    public static class Appliance {
        public final String mac;
        public final String type;
        public final String model;
        public final String serial;
        public volatile String nickname;
        /** Its account's user id, set when it is added to the account. */
        volatile String userId;

        public Appliance(String mac, String type, String model, String serial, String nickname) {
            this.mac = mac.toUpperCase(Locale.US);
            this.type = type;
            this.model = model;
            this.serial = serial;
            this.nickname = nickname;
        }

        /** The JID's local part: "<MAC in lower case>_<its account's user id>" (the app takes roster JIDs starting "d828"). */
        public String jidLocal() {
            return mac.toLowerCase(Locale.US) + "_" + userId;
        }
    }

    /** One account with everything the cloud keeps for it. */
    public static class Account {
        public final String userId;
        public final String email;
        final String password;
        public final String xmppPassword;
        public final List<Appliance> appliances = new CopyOnWriteArrayList<>();
        public final Map<String, String> preferences = new ConcurrentHashMap<>();
        final Map<String, Map<String, JsonObject>> schedules = new ConcurrentHashMap<>();
        final Map<String, Map<String, JsonObject>> db = new ConcurrentHashMap<>();
        final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
        final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
        final Map<String, JsonObject> executions = new ConcurrentHashMap<>();
        volatile String pushToken;
        volatile boolean termsAccepted;

        Account(String userId, String email, String password, String xmppPassword) {
            this.userId = userId;
            this.email = email;
            this.password = password;
            this.xmppPassword = xmppPassword;
        }

        public String xmppLocal() {
            return "user_" + userId;
        }

        public Appliance appliance(String id) {
            for (Appliance a : appliances) {
                if (a.mac.equalsIgnoreCase(id) || a.jidLocal().equalsIgnoreCase(id.split("@")[0])) return a;
            }
            return null;
        }
    }

    /** Told when an account's appliance list changes (the XMPP stand-in updates rosters). */
    public interface ApplianceWatcher {
        void applianceAdded(Account account, Appliance appliance);

        void applianceRemoved(Account account, Appliance appliance);

        /** A recipe's execution was started on the appliance; startState is the post's ("paused" or "running"). */
        default void recipeSent(Account account, Appliance appliance, String executionId, String startState) {
        }
    }

    /** Cloud type names by the type code the appliance reports in ERD 0x0008. */
    public static final Map<String, String> TYPE_NAMES = new LinkedHashMap<>();

    static {
        TYPE_NAMES.put("03", "Refrigerator");
        TYPE_NAMES.put("07", "Oven");
        TYPE_NAMES.put("04", "Microwave");
        TYPE_NAMES.put("06", "Dishwasher");
        TYPE_NAMES.put("11", "Induction Cooktop");
        TYPE_NAMES.put("0f", "Hood");
    }

    private static final Pattern MODEL = Pattern.compile("([A-Z]{2,4})\\d{2}[A-Z0-9]*");
    /** Model number prefixes the model check accepts, with the capabilities it reports. */
    private static final Map<String, String[]> MODEL_FAMILIES = new LinkedHashMap<>();

    static {
        MODEL_FAMILIES.put("CFE", new String[]{"Refrigerator", "hotwater", "icemaker"});
        MODEL_FAMILIES.put("CT", new String[]{"Oven", "nest", "precisioncooking"});
        MODEL_FAMILIES.put("CES", new String[]{"Oven", "precisioncooking"});
        MODEL_FAMILIES.put("CHS", new String[]{"Oven", "precisioncooking"});
        MODEL_FAMILIES.put("CVM", new String[]{"Microwave", "scantocook"});
        MODEL_FAMILIES.put("CDT", new String[]{"Dishwasher", "DRS"});
        MODEL_FAMILIES.put("CHP", new String[]{"Induction Cooktop"});
        MODEL_FAMILIES.put("CVW", new String[]{"Hood"});
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> idTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> mdts = new ConcurrentHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // code -> userId, client_id, redirect_uri
    private final Map<String, Account> provisioningTokens = new ConcurrentHashMap<>();
    private final List<ApplianceWatcher> watchers = new CopyOnWriteArrayList<>();
    private final HttpsServer server;
    private String xmppAddress = "127.0.0.1";
    private int xmppPort;

    public CloudStandIn(SSLContext sslContext) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public CloudStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The XMPP listener that the credentials name. */
    public void setXmppListener(String address, int port) {
        xmppAddress = address;
        xmppPort = port;
    }

    public void addWatcher(ApplianceWatcher watcher) {
        watchers.add(watcher);
    }

    public Account addAccount(String email, String password) {
        Account account = new Account(String.valueOf(1000 + accounts.size()), email, password, newToken());
        accounts.put(account.userId, account);
        return account;
    }

    public Account accountByXmppLocal(String local) {
        for (Account a : accounts.values()) {
            if (a.xmppLocal().equals(local)) return a;
        }
        return null;
    }

    public void addAppliance(Account account, Appliance appliance) {
        appliance.userId = account.userId;
        account.appliances.add(appliance);
        message(account, appliance.mac, "added", appliance.nickname + " was added");
        for (ApplianceWatcher w : watchers) w.applianceAdded(account, appliance);
    }

    /**
     * The Wi-Fi module's step after it has joined the home network: it registers with the
     * provisioning token it was given. Returns false for a token the cloud never issued.
     */
    public boolean registerModule(String apt, String mac, String typeCode, String model, String serial) {
        Account account = provisioningTokens.remove(apt);
        if (account == null) return false;
        String type = TYPE_NAMES.containsKey(typeCode) ? TYPE_NAMES.get(typeCode) : "Unknown";
        addAppliance(account, new Appliance(mac, type, model, serial, type));
        return true;
    }

    private String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static class Reply extends RuntimeException {
        final int status;
        final String body;
        final String type;

        Reply(int status, String type, String body) {
            super(null, null, false, false);
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json", body instanceof String ? (String) body : new Gson().toJson(body));
    }

    private static Reply xml(String body) {
        return new Reply(200, "application/xml", body);
    }

    private static Reply status(int status) {
        return new Reply(status, "application/json", status >= 400 ? new Gson().toJson(error("status " + status)) : "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            route(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), readBody(exchange));
            reply = status(404);
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = json(400, error(String.valueOf(e)));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.status == 302) exchange.getResponseHeaders().add("Location", reply.body);
        exchange.getResponseHeaders().add("Content-Type", reply.type + "; charset=utf-8");
        boolean empty = bytes.length == 0 || reply.status == 204 || reply.status == 302;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    private JsonObject body(String text) {
        JsonElement e = new JsonParser().parse(text);
        if (!e.isJsonObject()) throw json(400, error("JSON object expected"));
        return e.getAsJsonObject();
    }

    /** The account of the token in the Authorization header ("Bearer T" or "T"); 401 if unknown. */
    private Account bearer(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst("Authorization");
        String token = value == null ? "" : value.replaceFirst("(?i)^bearer\\s+", "").trim();
        Account account = tokens.get(token);
        // A 401 from here carries no WWW-Authenticate header, unlike the HTTP and OAuth
        // bearer-token rules, which require one on every 401.
        if (account == null) throw json(401, error("invalid_token"));
        return account;
    }

    /** The account of the mobiledevicetoken header of the secure server's calls; 401 if unknown. */
    private Account mdt(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst("mobiledevicetoken");
        Account account = value == null ? null : mdts.get(value);
        if (account == null) account = value == null ? null : tokens.get(value.replaceFirst("(?i)^bearer\\s+", ""));
        if (account == null) throw xmlError(401);
        return account;
    }

    private static Reply xmlError(int status) {
        return new Reply(status, "application/xml", "<error><code>" + status + "</code></error>");
    }

    private Appliance appliance(Account account, String id) {
        Appliance a = account.appliance(id);
        if (a == null) throw json(404, error("unknown appliance " + id));
        return a;
    }

    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- routes

    private void route(HttpExchange ex, String method, String rawPath, String text) {
        String path = rawPath.replaceAll("/+", "/");
        String[] p = path.substring(1).split("/");
        for (int i = 0; i < p.length; i++) p[i] = decode(p[i]);
        String route = method + " " + path;

        // OAuth accounts service
        if (path.equals("/oauth2/auth") || path.equals("/consumer/login")) oauthAuth(ex, method, text);
        if (route.equals("POST /oauth2/token")) oauthToken(form(text));
        if (route.equals("POST /oauth2/getoken")) geToken(form(text));
        if (route.startsWith("GET /consumer/forgotpwd/")) throw new Reply(200, "text/html",
                "<html><body><form method=\"post\"><input name=\"email\"/><button>Reset password</button></form></body></html>");

        // Nest's sign-in page, which the oven's web view opens with the account's id token
        if (path.equals("/wca/login")) nestSignIn(ex, method, text);
        // The reorder service's set-up and manage pages, which the dishwasher's web view opens
        if (path.equals("/drs/teaser") || path.equals("/drs/manage")) drsPage(ex, method, path, text);

        // Secure server (XML, mobiledevicetoken header)
        if (path.startsWith("/cbsrestendpoint/v1/")) secure(ex, method, p, text);

        // Features and DRS model hosts (no authorization)
        if (route.startsWith("GET /v1/features/")) nestFeatureText(p[2]);
        if (route.startsWith("GET /v1/model/") && ex.getRequestHeaders().getFirst("Authorization") == null) drsSlots(p[2]);

        Account account = bearer(ex);
        if (route.equals("POST /v1/mdt")) {
            JsonObject mdt = body(text);
            String token = newToken();
            mdts.put(token, account);
            mdt.addProperty("mdt", token);
            mdt.addProperty("userId", account.userId);
            throw json(200, mdt);
        }
        if (route.equals("DELETE /v1/mdt")) {
            tokens.values().removeIf(a -> a == account);
            mdts.values().removeIf(a -> a == account);
            throw status(204);
        }
        if (route.equals("GET /v1/mdt/credentials")) {
            JsonObject c = new JsonObject();
            c.addProperty("userId", account.userId);
            c.addProperty("jid", account.xmppLocal() + "@" + xmppAddress);
            c.addProperty("password", account.xmppPassword);
            c.addProperty("address", xmppAddress);
            c.addProperty("port", String.valueOf(xmppPort));
            throw json(200, c);
        }
        if (route.equals("POST /v1/mdt/push")) {
            JsonObject push = body(text);
            account.pushToken = push.get("token").getAsString();
            throw json(200, push);
        }
        if (route.equals("GET /v1/user")) {
            JsonObject u = new JsonObject();
            u.addProperty("userId", account.userId);
            u.addProperty("country", "US");
            u.addProperty("termsConnectedAccepted", String.valueOf(account.termsAccepted));
            throw json(200, u);
        }
        if (route.equals("POST /v1/user/connectedterms")) {
            JsonObject terms = body(text);
            if (!account.userId.equals(terms.get("userId").getAsString())) throw json(403, error("userId"));
            account.termsAccepted = terms.get("termsConnectedAccepted").getAsBoolean();
            JsonObject ok = new JsonObject();
            ok.addProperty("status", "success");
            throw json(200, ok);
        }
        if (route.startsWith("GET /v1/model/")) modelInformation(p[2]);
        if (route.equals("GET /v1/timezone")) timeZones();
        if (route.equals("POST /v1/provision")) {
            String apt = newToken();
            provisioningTokens.put(apt, account);
            JsonObject o = new JsonObject();
            o.addProperty("apt", apt);
            throw json(200, o);
        }
        if (route.equals("GET /v1/preference")) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, String> e : new java.util.TreeMap<>(account.preferences).entrySet()) {
                items.add(preference(account, e.getKey(), e.getValue()));
            }
            throw json(200, items("items", items));
        }
        if (method.equals("POST") && p.length == 3 && p[1].equals("preference")) {
            JsonObject item = body(text);
            String name = p[2];
            if (item.has("name") && !name.equals(item.get("name").getAsString())) throw json(400, error("name differs from path"));
            String value = item.get("value").getAsString();
            account.preferences.put(name, value);
            Matcher nick = Pattern.compile("appliance\\.(.+)\\.name").matcher(name);
            if (nick.matches()) appliance(account, nick.group(1)).nickname = value;
            throw status(204);
        }
        if (route.startsWith("GET /v1/notification/")) notifications(p[2]);
        if (route.equals("POST /v1/feedback")) {
            account.feedback.add(body(text));
            throw status(204);
        }
        if (route.equals("POST /v1/recipesearch")) recipeSearch(body(text));
        if (method.equals("GET") && p.length == 3 && p[1].equals("recipe")) recipe(p[2]);
        if (method.equals("GET") && p.length == 4 && p[1].equals("recipe") && p[2].equals("execution")) {
            JsonObject e = account.executions.get(p[3]);
            if (e == null) throw json(404, error("unknown execution"));
            throw json(200, e);
        }
        if (method.equals("GET") && p.length == 5 && p[1].equals("appliances") && p[4].equals("instructions")) instructions(account, p[3]);
        if (route.equals("GET /v1/db/public/nest") || route.equals("GET /v1/db/public/neststructures")) {
            throw json(200, dbList(account, account.userId + "/" + p[3], account.userId, p[3]));
        }
        if (route.equals("GET /v1/appliance")) {
            JsonArray items = new JsonArray();
            for (Appliance a : account.appliances) {
                JsonObject o = new JsonObject();
                o.addProperty("applianceId", a.mac);
                o.addProperty("jid", a.jidLocal());
                o.addProperty("nickname", a.nickname);
                o.addProperty("type", a.type);
                items.add(o);
            }
            throw json(200, items("items", items));
        }
        if (p.length >= 3 && p[1].equals("appliance")) applianceRoute(account, method, p, text);
    }

    private void applianceRoute(Account account, String method, String[] p, String text) {
        Appliance a = appliance(account, p[2]);
        String sub = p.length > 3 ? p[3] : "";
        if (method.equals("DELETE") && p.length == 3) {
            account.appliances.remove(a);
            for (ApplianceWatcher w : watchers) w.applianceRemoved(account, a);
            throw status(204);
        }
        if (sub.equals("schedule")) {
            Map<String, JsonObject> list = account.schedules.computeIfAbsent(a.mac, k -> new ConcurrentHashMap<>());
            if (method.equals("GET") && p.length == 4) {
                JsonArray items = new JsonArray();
                for (JsonObject s : list.values()) items.add(s);
                throw json(200, items("items", items));
            }
            if (method.equals("POST") && p.length == 4) {
                JsonObject s = body(text);
                s.addProperty("applianceId", a.mac);
                list.put(s.get("name").getAsString(), s);
                throw status(204);
            }
            if (method.equals("DELETE") && p.length == 5) throw status(list.remove(p[4]) == null ? 404 : 204);
        }
        if (sub.equals("message") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonObject m : account.messages.getOrDefault(a.mac, Collections.emptyList())) items.add(m);
            throw json(200, items("items", items));
        }
        if (sub.equals("event") && p.length == 5 && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonObject m : account.messages.getOrDefault(a.mac, Collections.emptyList())) {
                if (m.get("event").getAsString().equals(p[4])) items.add(m);
            }
            throw json(200, items("items", items));
        }
        if (sub.equals("db") && p.length >= 6) { // /v1/appliance/{id}/db/public/{collection}[/{name}]
            String collection = p[5];
            String key = a.mac + "/" + collection;
            if (method.equals("GET") && p.length == 6) throw json(200, dbList(account, key, a.mac, collection));
            if (method.equals("GET") && p.length == 7) throw json(200, dbEntry(account, key, a.mac, collection, p[6]));
            if (method.equals("POST") && p.length == 7) {
                JsonObject entry = dbEntry(account, key, a.mac, collection, p[6]);
                JsonElement posted = new JsonParser().parse(text.isEmpty() ? "\"\"" : text);
                if (posted.isJsonObject() && posted.getAsJsonObject().has("data")) {
                    entry.add("data", posted.getAsJsonObject().getAsJsonArray("data"));
                } else { // a bare value (the legacy Nest client's form): kept as the entry's one item
                    JsonObject item = new JsonObject();
                    item.addProperty("key", p[6]);
                    item.addProperty("value", posted.isJsonPrimitive() ? posted.getAsString() : posted.toString());
                    JsonArray data = new JsonArray();
                    data.add(item);
                    entry.add("data", data);
                }
                account.db.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(p[6], entry);
                throw json(200, entry);
            }
        }
        if (sub.equals("recipe") && p.length == 5 && method.equals("POST")) {
            JsonObject post = body(text);
            JsonObject recipe = RECIPES.get(p[4]);
            if (recipe == null) throw json(404, error("unknown recipe"));
            JsonArray steps = instructionSteps(recipe, post.has("instruction") ? post.get("instruction").getAsString() : "");
            if (steps == null) throw json(404, error("unknown instruction"));
            byte[] bytes = new byte[20];
            random.nextBytes(bytes);
            String id = String.format("%040x", new java.math.BigInteger(1, bytes)); // 40 hex digits, as 0x5300 carries it
            String startState = post.has("startState") ? post.get("startState").getAsString() : "";
            JsonObject execution = new JsonObject();
            JsonObject e = new JsonObject();
            e.addProperty("applianceId", a.mac);
            e.addProperty("startState", startState);
            e.add("executionSteps", steps);
            execution.add("execution", e);
            execution.addProperty("currentStepIndex", 0);
            account.executions.put(id, execution);
            message(account, a.mac, "recipe", recipe.get("label").getAsString() + " sent");
            for (ApplianceWatcher w : watchers) w.recipeSent(account, a, id, startState);
            JsonObject reply = new JsonObject();
            reply.addProperty("executionId", id);
            throw json(200, reply);
        }
    }

    private void message(Account account, String mac, String event, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("event", event);
        m.addProperty("message", text);
        m.addProperty("date", new java.util.Date().toString());
        account.messages.computeIfAbsent(mac, k -> new CopyOnWriteArrayList<>()).add(m);
    }

    private static JsonObject items(String name, JsonArray items) {
        JsonObject o = new JsonObject();
        o.add(name, items);
        return o;
    }

    private static JsonObject preference(Account account, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", account.userId);
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private JsonObject dbEntry(Account account, String key, String id, String collection, String name) {
        JsonObject stored = account.db.getOrDefault(key, Collections.emptyMap()).get(name);
        if (stored != null) return stored.deepCopy();
        JsonObject o = new JsonObject();
        o.addProperty("kind", "db#dbListEntry");
        o.addProperty("userId", account.userId);
        o.addProperty("id", id);
        o.addProperty("access", "public");
        o.addProperty("collection", collection);
        o.addProperty("name", name);
        o.add("data", new JsonArray());
        return o;
    }

    /** A whole collection: every entry under "items", and all their data merged under "data". */
    private JsonObject dbList(Account account, String key, String id, String collection) {
        JsonObject o = dbEntry(account, key, id, collection, collection);
        o.addProperty("kind", "db#dbList");
        JsonArray items = new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonObject entry : account.db.getOrDefault(key, Collections.emptyMap()).values()) {
            items.add(entry);
            data.addAll(entry.getAsJsonArray("data"));
        }
        o.add("items", items);
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- OAuth

    private void oauthAuth(HttpExchange ex, String method, String text) {
        Map<String, String> q = form(method.equals("GET") ? ex.getRequestURI().getRawQuery() : text);
        String redirect = q.getOrDefault("redirect_uri", "");
        if (method.equals("POST")) {
            for (Account a : accounts.values()) {
                if (a.email.equalsIgnoreCase(q.getOrDefault("email", "")) && a.password.equals(q.get("password"))) {
                    String code = newToken();
                    codes.put(code, new String[]{a.userId, q.getOrDefault("client_id", ""), redirect});
                    throw new Reply(302, "text/plain", redirect + "?code=" + code + "&state=" + q.getOrDefault("state", ""));
                }
            }
        }
        String hidden = "";
        for (String name : new String[]{"client_id", "redirect_uri", "state"}) {
            hidden += "<input type=\"hidden\" name=\"" + name + "\" value=\"" + q.getOrDefault(name, "").replace("\"", "&quot;") + "\"/>";
        }
        throw new Reply(method.equals("POST") ? 401 : 200, "text/html", "<html><body><form method=\"post\" action=\"/oauth2/auth\">"
                + (method.equals("POST") ? "<p>Wrong email or password</p>" : "") + hidden
                + "<input name=\"email\"/><input name=\"password\" type=\"password\"/><button>Sign in</button></form></body></html>");
    }

    /** Each Nest user's homes: name, then the Nest features it supports. */
    private static final String[][] NEST_HOMES = {{"Home", "eco", "away"}, {"Cabin", "eco"}};

    /**
     * Nest's sign-in page. A user of this stand-in's Nest signs in with the email and password of
     * the account; the account is the one whose id token the page was opened with. Signing in links
     * Nest to that account (its "nest" record active, its Nest homes as "neststructures") and
     * redirects to the app's address ("mobile") with responseCode 200.
     */
    private void nestSignIn(HttpExchange ex, String method, String text) {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (method.equals("POST")) q.putAll(form(text));
        Account account = idTokens.get(q.getOrDefault("id_token", ""));
        if (account == null) throw new Reply(401, "text/html", "<html><body><p>Sign in to the app first</p></body></html>");
        if (method.equals("POST") && account.email.equalsIgnoreCase(q.getOrDefault("email", "")) && account.password.equals(q.get("password"))) {
            putDb(account, account.userId + "/nest", "nest", "active", "true");
            for (int i = 0; i < NEST_HOMES.length; i++) {
                String[] home = NEST_HOMES[i];
                List<String> pairs = new ArrayList<>(Arrays.asList("structureId", account.userId + "-home-" + (i + 1), "structureName", home[0]));
                for (int f = 1; f < home.length; f++) pairs.addAll(Arrays.asList(home[f], "true"));
                putDb(account, account.userId + "/neststructures", "structure" + (i + 1), pairs.toArray(new String[0]));
            }
            throw new Reply(302, "text/plain", q.getOrDefault("mobile", "") + "?responseCode=200");
        }
        String hidden = "";
        for (String name : new String[]{"mobile", "id_token"}) {
            hidden += "<input type=\"hidden\" name=\"" + name + "\" value=\"" + q.getOrDefault(name, "").replace("\"", "&quot;") + "\"/>";
        }
        throw new Reply(method.equals("POST") ? 401 : 200, "text/html", "<html><body><h1>Nest</h1><form method=\"post\" action=\"/wca/login\">"
                + (method.equals("POST") ? "<p>Wrong email or password</p>" : "") + hidden
                + "<input name=\"email\"/><input name=\"password\" type=\"password\"/><button>Sign in</button></form></body></html>");
    }

    /** Pods left in the dishwasher at which the reorder service orders more: its pods slot's choices. */
    private static final String[] POD_LEVELS = {"5", "10", "15"};

    /**
     * The reorder service's set-up ("teaser") and manage pages, opened with the account's id token
     * and the appliance's MAC. Submitting a level of the pods slot turns the slot on for that
     * appliance ("drs/slotenabled") and stores the level ("drs/replenishlevels"), then redirects to
     * the app's address ("mobile") with responseCode 200.
     */
    private void drsPage(HttpExchange ex, String method, String path, String text) {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (method.equals("POST")) q.putAll(form(text));
        Account account = idTokens.get(q.getOrDefault("id_token", ""));
        Appliance a = account == null ? null : account.appliance(q.getOrDefault("mac", ""));
        if (a == null) throw new Reply(401, "text/html", "<html><body><p>Sign in to the app first</p></body></html>");
        if (method.equals("POST") && Arrays.asList(POD_LEVELS).contains(q.get("level"))) {
            putDb(account, a.mac + "/drs", "slotenabled", "DishwasherPods", "true");
            putDb(account, a.mac + "/drs", "replenishlevels", "DishwasherPods", q.get("level"));
            throw new Reply(302, "text/plain", q.getOrDefault("mobile", "") + "?responseCode=200");
        }
        String fields = "";
        for (String name : new String[]{"mac", "mobile", "id_token"}) {
            fields += "<input type=\"hidden\" name=\"" + name + "\" value=\"" + q.getOrDefault(name, "").replace("\"", "&quot;") + "\"/>";
        }
        fields += "<select name=\"level\">";
        for (String level : POD_LEVELS) fields += "<option>" + level + "</option>";
        throw new Reply(method.equals("POST") ? 400 : 200, "text/html", "<html><body><h1>Reorder pods for " + a.nickname
                + "</h1><form method=\"post\" action=\"" + path + "\">" + fields + "</select><button>Sign up</button></form></body></html>");
    }

    /**
     * Stores one db record (name, then its key/value pairs) in the account's collection, keyed
     * "{userId or appliance MAC}/{collection}".
     */
    public void putDb(Account account, String key, String name, String... pairs) {
        JsonObject entry = dbEntry(account, key, key.substring(0, key.indexOf('/')), key.substring(key.indexOf('/') + 1), name);
        JsonArray data = new JsonArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("key", pairs[i]);
            item.addProperty("value", pairs[i + 1]);
            data.add(item);
        }
        entry.add("data", data);
        account.db.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(name, entry);
    }

    private JsonObject issueToken(Account account, boolean withRefresh) {
        String access = newToken();
        tokens.put(access, account);
        JsonObject t = new JsonObject();
        t.addProperty("token_type", "Bearer");
        t.addProperty("access_token", access);
        String id = newToken();
        idTokens.put(id, account);
        t.addProperty("id_token", id);
        t.addProperty("expires_in", 3600);
        if (withRefresh) {
            String refresh = newToken();
            refreshTokens.put(refresh, account);
            t.addProperty("refresh_token", refresh);
        }
        return t;
    }

    private void oauthToken(Map<String, String> f) {
        String grant = f.getOrDefault("grant_type", "");
        if (grant.equals("authorization_code")) {
            // A code is used up only when it is exchanged; it has no time limit, unlike OAuth,
            // where a code expires shortly after it is issued.
            String[] code = codes.remove(f.getOrDefault("code", ""));
            if (code == null || !code[1].equals(f.getOrDefault("client_id", "")) || !code[2].equals(f.getOrDefault("redirect_uri", ""))) {
                throw json(401, error("invalid_grant"));
            }
            throw json(200, issueToken(accounts.get(code[0]), true));
        }
        if (grant.equals("refresh_token")) {
            Account account = refreshTokens.get(f.getOrDefault("refresh_token", ""));
            if (account == null) throw json(401, error("invalid_grant"));
            throw json(200, issueToken(account, false));
        }
        throw json(400, error("unsupported_grant_type"));
    }

    private void geToken(Map<String, String> f) {
        Account account = mdts.get(f.getOrDefault("mdt", ""));
        if (account == null) throw json(401, error("invalid_grant"));
        throw json(200, issueToken(account, false));
    }

    // ---------------------------------------------------------------- secure server (XML)

    private void secure(HttpExchange ex, String method, String[] p, String text) {
        // p = cbsrestendpoint, v1, resource, ...
        if (method.equals("GET") && p.length == 4 && p[2].equals("modelvalidate")) {
            throw xml("<modelvalidateresponse><status>" + (modelFamily(p[3]) != null ? "valid" : "invalid")
                    + "</status></modelvalidateresponse>");
        }
        Account account = mdt(ex);
        if (p[2].equals("appliance") && p.length == 3 && method.equals("GET")) {
            StringBuilder sb = new StringBuilder("<appliances>");
            for (Appliance a : account.appliances) sb.append(applianceXml(a));
            throw xml(sb.append("</appliances>").toString());
        }
        if (p[2].equals("appliance") && p.length == 4) {
            Appliance a = account.appliance(p[3]);
            if (a == null) throw xmlError(404);
            if (method.equals("DELETE")) {
                account.appliances.remove(a);
                for (ApplianceWatcher w : watchers) w.applianceRemoved(account, a);
            }
            throw xml(applianceXml(a));
        }
        Matcher nick = Pattern.compile("appliance\\.(.+)\\.name").matcher(p.length == 4 ? p[3] : "");
        if (method.equals("POST") && p[2].equals("preference") && nick.matches()) {
            Appliance a = account.appliance(nick.group(1));
            if (a == null) throw xmlError(404);
            Matcher value = Pattern.compile("<preference[^>]*>(.*)</preference>", Pattern.DOTALL).matcher(text);
            if (!value.find()) throw xmlError(400);
            a.nickname = value.group(1);
            account.preferences.put(p[3], a.nickname);
            throw status(204);
        }
    }

    private String applianceXml(Appliance a) {
        return "<appliance><jidfull>" + a.jidLocal() + "@" + xmppAddress + "</jidfull><nickname>" + a.nickname
                + "</nickname><serial>" + a.serial + "</serial><mac>" + a.mac + "</mac><model>" + a.model
                + "</model><type>" + a.type + "</type></appliance>";
    }

    // ---------------------------------------------------------------- catalogue lookups

    private static String[] modelFamily(String model) {
        Matcher m = MODEL.matcher(model.toUpperCase(Locale.US));
        return m.matches() ? MODEL_FAMILIES.get(m.group(1)) : null;
    }

    private void modelInformation(String model) {
        String[] family = modelFamily(model);
        JsonObject o = new JsonObject();
        o.addProperty("valid", family != null);
        JsonArray capabilities = new JsonArray();
        if (family != null) for (int i = 1; i < family.length; i++) capabilities.add(family[i]);
        o.add("capabilities", capabilities);
        throw json(200, o);
    }

    private void drsSlots(String model) {
        String[] family = modelFamily(model);
        JsonArray slots = new JsonArray();
        if (family != null && family[0].equals("Dishwasher")) {
            JsonObject slot = new JsonObject();
            slot.addProperty("slotID", "DishwasherPods");
            slot.addProperty("slotDescription", "detergent pods"); // the app shows it after "Dishwasher "
            JsonArray preferences = new JsonArray();
            for (String pods : POD_LEVELS) preferences.add(pods);
            slot.add("slotPreferences", preferences);
            slots.add(slot);
        }
        throw json(200, items("slots", slots));
    }

    private void nestFeatureText(String applianceType) {
        JsonArray items = new JsonArray();
        for (String feature : new String[]{"eco", "away"}) {
            JsonObject o = new JsonObject();
            o.addProperty("name", feature);
            o.addProperty("title", applianceType + " " + feature);
            o.addProperty("description", "Lets the " + applianceType + " follow the home's " + feature + " state");
            o.addProperty("defaultvalue", "false");
            items.add(o);
        }
        throw json(200, items("items", items));
    }

    private void timeZones() {
        JsonArray items = new JsonArray();
        for (String id : TimeZone.getAvailableIDs()) {
            if (!id.startsWith("US/")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("timezone", id);
            o.addProperty("name", String.format(Locale.US, "GMT%+d:00 %s", TimeZone.getTimeZone(id).getRawOffset() / 3600000, TimeZone.getTimeZone(id).getDisplayName(Locale.US)));
            items.add(o);
        }
        throw json(200, items("items", items));
    }

    private void notifications(String productLine) {
        JsonArray items = new JsonArray();
        int sequence = 1;
        for (String event : new String[]{"door", "cycle", "filter"}) {
            JsonObject o = new JsonObject();
            o.addProperty("sequence", String.valueOf(sequence++));
            o.addProperty("name", "appliance.{jid}.notification." + event); // the app puts the appliance's bare JID in
            o.addProperty("displayName", productLine + " " + event);
            o.addProperty("description", "Tells when the " + productLine + " " + event + " changes");
            o.addProperty("defaultValue", true);
            items.add(o);
        }
        throw json(200, items("items", items));
    }

    /** Recipes by id; searched by UPC-A code. */
    private static final Map<String, JsonObject> RECIPES = new LinkedHashMap<>();
    private static final Map<String, String> RECIPE_UPC = new LinkedHashMap<>();

    static {
        addRecipe("r1", "036000291452", "Popcorn", "Cook 2:30 at power 10");
        addRecipe("r2", "012000161155", "Frozen dinner", "Cook 4:00 at power 8", "Stir, cook 1:00 at power 8");
    }

    private static void addRecipe(String id, String upc, String label, String... directions) {
        JsonObject recipe = new JsonObject();
        recipe.addProperty("label", label);
        recipe.add("media", new JsonArray());
        JsonArray steps = new JsonArray();
        JsonArray stepIds = new JsonArray();
        for (int i = 0; i < directions.length; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", id + "-" + (i + 1));
            s.addProperty("type", "cook");
            s.addProperty("directions", directions[i]);
            steps.add(s);
            stepIds.add(id + "-" + (i + 1));
        }
        recipe.add("steps", steps);
        JsonObject microwave = new JsonObject(); // the one instruction: every step, for a microwave
        microwave.addProperty("id", id + "-microwave");
        microwave.add("steps", stepIds);
        JsonArray instructions = new JsonArray();
        instructions.add(microwave);
        recipe.add("parameterInstructions", instructions);
        RECIPES.put(id, recipe);
        RECIPE_UPC.put(upc, id);
    }

    private void recipeSearch(JsonObject post) {
        JsonArray result = new JsonArray();
        String id = RECIPE_UPC.get(post.has("upcA") ? post.get("upcA").getAsString() : "");
        if (id != null) {
            JsonObject o = new JsonObject();
            o.addProperty("recipeID", id);
            o.addProperty("recipeName", RECIPES.get(id).get("label").getAsString());
            result.add(o);
        }
        throw json(200, items("result", result));
    }

    private void recipe(String id) {
        JsonObject recipe = RECIPES.get(id);
        if (recipe == null) throw json(404, error("unknown recipe"));
        JsonObject o = new JsonObject();
        o.add("recipe", recipe);
        throw json(200, o);
    }

    private void instructions(Account account, String recipeId) {
        if (!RECIPES.containsKey(recipeId)) throw json(404, error("unknown recipe"));
        JsonArray instructions = new JsonArray();
        for (JsonElement instruction : RECIPES.get(recipeId).getAsJsonArray("parameterInstructions")) {
            for (Appliance a : account.appliances) { // one entry per microwave, all under the instruction's id
                if (!a.type.equals("Microwave")) continue;
                JsonObject o = new JsonObject();
                o.addProperty("instructionId", instruction.getAsJsonObject().get("id").getAsString());
                o.addProperty("instructionLabel", RECIPES.get(recipeId).get("label").getAsString());
                o.addProperty("applianceId", a.mac);
                o.addProperty("applianceNickname", a.nickname);
                o.addProperty("applianceType", a.type);
                instructions.add(o);
            }
        }
        throw json(200, items("instructions", instructions));
    }

    /** The recipe's steps in the order the instruction with this id lists them; null for no such instruction. */
    private static JsonArray instructionSteps(JsonObject recipe, String instructionId) {
        for (JsonElement instruction : recipe.getAsJsonArray("parameterInstructions")) {
            if (!instruction.getAsJsonObject().get("id").getAsString().equals(instructionId)) continue;
            JsonArray steps = new JsonArray();
            for (JsonElement stepId : instruction.getAsJsonObject().getAsJsonArray("steps")) {
                for (JsonElement step : recipe.getAsJsonArray("steps")) {
                    if (step.getAsJsonObject().get("id").equals(stepId)) steps.add(step);
                }
            }
            return steps;
        }
        return null;
    }
}
