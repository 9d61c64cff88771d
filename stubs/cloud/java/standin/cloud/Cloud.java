package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the appliance cloud the app talks to, all under one loopback base URL (the app's
 * setting -Dmonogram.server=http://127.0.0.1:PORT/): the account server (sign-in page, OAuth
 * tokens), the JSON API server (ApiServerInterface), the XML server (SecureServerInterface), the
 * DRS and Nest servers, and the appliance's Wi-Fi module during commissioning (GET networks,
 * macid, currentVersion; POST chooseNetwork, sendAPT). The XMPP server and the appliances behind
 * it are in Xmpp and Appliance. The household (account, appliances, the module and the servers'
 * fixed lists) is read from stubs/cloud/household.json.
 *
 * Start: mvn -q test-compile exec:exec@cloud, or
 * java -cp CLASSPATH standin.cloud.Cloud [household.json] [httpPort] [xmppPort] (0 = any free port).
 */
public class Cloud {
    private static final Gson GSON = new Gson();

    private final JsonObject household;
    private final List<Appliance> appliances = new ArrayList<>();
    private final Appliance module;
    private final HttpServer http;
    private Xmpp xmpp;

    // Issued codes and tokens (each a one-user account); xmpp local part -> password.
    private final Set<String> codes = new HashSet<>(), refreshTokens = new HashSet<>(), accessTokens = new HashSet<>(),
            mdts = new HashSet<>(), apts = new HashSet<>();
    private final Map<String, String> xmppUsers = new HashMap<>();
    private final Map<String, String> preferences = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> schedules = new HashMap<>(), nest = new HashMap<>();
    private final Map<String, JsonObject> replenish = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Cloud cloud = new Cloud(args.length > 0 ? args[0] : "stubs/cloud/household.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? Integer.parseInt(args[2]) : 5222);
        System.out.println("stand-in cloud: -Dmonogram.server=" + cloud.url() + "  (XMPP on 127.0.0.1:" + cloud.xmpp.port() + ")");
    }

    public Cloud(String householdFile, int httpPort, int xmppPort) throws IOException {
        household = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(householdFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement a : household.getAsJsonArray("appliances")) appliances.add(GSON.fromJson(a, Appliance.class));
        module = GSON.fromJson(household.get("module"), Appliance.class);
        xmpp = new Xmpp(this, xmppPort);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/", this::exchange);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() throws IOException {
        http.stop(0);
        xmpp.close();
    }

    // ---- household, as the XMPP side sees it

    String userId() {
        return household.get("userId").getAsString();
    }

    String domain() {
        return household.get("domain").getAsString();
    }

    String bareJid(Appliance a) {
        return a.bareJid(userId(), domain());
    }

    String fullJid(Appliance a) {
        return bareJid(a) + "/wildcat";
    }

    synchronized List<Appliance> appliances() {
        return new ArrayList<>(appliances);
    }

    synchronized Appliance byJid(String jid) {
        for (Appliance a : appliances) if (jid.toLowerCase().startsWith(bareJid(a))) return a;
        return null;
    }

    private synchronized Appliance byId(String id) {
        for (Appliance a : appliances) if (a.isId(id)) return a;
        return null;
    }

    synchronized boolean xmppLogin(String user, String password) {
        return password.equals(xmppUsers.get(user));
    }

    /**
     * A message from the app to an appliance (format at the top of the app's XmppManager): "cache"
     * is answered with every value (and the updates the appliance offers), "write 0x5100=00..."
     * with a publish of the values that changed, "update acm" / "update app" with its progress.
     */
    void toAppliance(Appliance a, String body) {
        String[] words = body.trim().split("\\s+");
        if (words[0].equals("cache")) {
            xmpp.fromAppliance(a, "cache" + pairs(a.values()));
            if (!a.update.isEmpty()) xmpp.fromAppliance(a, "update" + pairs(a.update));
        } else if (words[0].equals("write") && words.length > 1) {
            String[] pair = words[1].split("=", 2);
            xmpp.fromAppliance(a, "publish" + pairs(a.write(pair[0], pair.length > 1 ? pair[1] : "")));
        } else if (words[0].equals("update") && words.length > 1 && a.update.remove(words[1]) != null) {
            xmpp.fromAppliance(a, "update " + words[1] + "=doing");
            // the new software takes a few seconds to go in
            Xmpp.thread(() -> {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
                xmpp.fromAppliance(a, "update " + words[1] + "=done");
            });
        }
    }

    private static String pairs(Map<String, String> values) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> v : values.entrySet()) s.append(' ').append(v.getKey()).append('=').append(v.getValue());
        return s.toString();
    }

    // ---- HTTP

    private static class Reply {
        final int code;
        final String type, text;

        Reply(int code, String type, String text) {
            this.code = code;
            this.type = type;
            this.text = text;
        }
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json", o instanceof JsonElement ? o.toString() : GSON.toJson(o));
    }

    private static Reply xml(String x) {
        return new Reply(200, "application/xml", "<?xml version='1.0' encoding='UTF-8'?>" + x);
    }

    private static final Reply OK = new Reply(200, "application/json", "{}"), UNAUTHORIZED = new Reply(401, "text/plain", "unauthorized"),
            NOT_FOUND = new Reply(404, "text/plain", "not found");

    private void exchange(HttpExchange x) throws IOException {
        Reply r;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            InputStream in = x.getRequestBody();
            for (int n; (n = in.read()) >= 0; ) b.write(n);
            String auth = x.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                r = route(x.getRequestMethod() + " " + x.getRequestURI().getPath().replaceAll("/+", "/"),
                        query(x.getRequestURI().getRawQuery()), auth == null ? "" : auth, b.toString("UTF-8"));
            }
        } catch (RuntimeException e) {
            r = new Reply(400, "text/plain", String.valueOf(e));
        }
        if (r.type.equals("redirect")) x.getResponseHeaders().add("Location", r.text);
        else x.getResponseHeaders().add("Content-Type", r.type + "; charset=utf-8");
        byte[] out = r.type.equals("redirect") ? new byte[0] : r.text.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null && !q.isEmpty())
            for (String p : q.split("&")) {
                int i = p.indexOf('=');
                try {
                    m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        return m;
    }

    private String[] args;

    /** Matches "VERB /path" against a pattern whose * stands for one path segment; keeps the segments in args. */
    private boolean is(String request, String pattern) {
        Matcher m = Pattern.compile(pattern.replace("*", "([^/]+)")).matcher(request);
        if (!m.matches()) return false;
        args = new String[m.groupCount()];
        for (int i = 0; i < args.length; i++) args[i] = m.group(i + 1);
        return true;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private boolean signedIn(String auth) {
        return accessTokens.contains(auth.replaceFirst("(?i)^bearer ", ""));
    }

    private Reply route(String req, Map<String, String> q, String auth, String body) {
        // The account server: sign-in page (the account is signed in already) and tokens.
        if (is(req, "GET /oauth2/auth")) {
            String code = token();
            codes.add(code);
            // The redirect carries only the new code: any state parameter in the query is dropped,
            // and neither a client id nor the redirect URI is checked. OAuth 2.0 instead returns
            // the client's state unchanged and validates both the client and its redirect URI.
            return new Reply(302, "redirect", q.get("redirect_uri") + "?code=" + code);
        }
        if (is(req, "POST /oauth2/token")) {
            Map<String, String> f = query(body);
            String refresh = f.get("refresh_token");
            if ("authorization_code".equals(f.get("grant_type")) && codes.remove(f.get("code"))) refreshTokens.add(refresh = token());
            else if (!"refresh_token".equals(f.get("grant_type")) || !refreshTokens.contains(refresh)) return UNAUTHORIZED;
            return json(tokens(refresh));
        }
        if (is(req, "POST /oauth2/getoken"))
            return accessTokens.contains(query(body).get("access_token")) ? json(tokens(null)) : UNAUTHORIZED;
        // The DRS pages (their retailer sign-in is done already): back to the app's redirect.
        if (is(req, "GET /drs/(teaser|manage)")) return new Reply(302, "redirect", q.get("mobile") + "?responseCode=200");
        // The Nest sign-in page (the user allows the link): the account is linked, then back to the app's redirect the same way.
        if (is(req, "GET /nest/activate")) {
            household.addProperty("nestLinked", true);
            return new Reply(302, "redirect", q.get("mobile") + "?responseCode=200");
        }
        // The Nest feature texts and the DRS slots of a model need no token.
        if (is(req, "GET /v1/features/*")) return json(household.get("nestTexts"));
        if (is(req, "GET /v1/model/*") && auth.isEmpty()) return json(household.get("drsSlots"));
        // The appliance's Wi-Fi module.
        if (is(req, "(GET|POST) /(networks|macid|currentVersion|chooseNetwork|sendAPT)")) return module(args[1], auth, body);
        // The mobile device token and what it opens.
        if (is(req, "POST /v1/mdt")) {
            if (!signedIn(auth)) return UNAUTHORIZED;
            JsonObject mdt = new JsonParser().parse(body).getAsJsonObject();
            mdt.addProperty("mdt", "mdt" + token());
            mdts.add(mdt.get("mdt").getAsString());
            return json(mdt);
        }
        if (is(req, "GET /v1/mdt/xmpp")) {
            if (!mdts.contains(auth)) return UNAUTHORIZED;
            String user = "app" + Integer.toHexString(auth.hashCode()) + "_" + userId();
            xmppUsers.putIfAbsent(user, token());
            JsonObject c = new JsonObject();
            c.addProperty("jid", user + "@" + domain());
            c.addProperty("jidPassword", xmppUsers.get(user));
            c.addProperty("xmppAddress", "127.0.0.1");
            c.addProperty("xmppPort", String.valueOf(xmpp.port()));
            return json(c);
        }
        if (is(req, "POST /v1/mdt/push")) return mdts.contains(auth) ? OK : UNAUTHORIZED;
        // The XML server.
        if (is(req, "POST /models/validate")) return xml("<modelValidateResponse><valid>" + knownModel(body.replaceAll("(?s).*<model[^>]*>([^<]*)<.*", "$1")) + "</valid></modelValidateResponse>");
        if (is(req, "GET /appliances/*")) return byId(args[0]) == null ? NOT_FOUND : xml(applianceXml(byId(args[0])));
        if (req.matches("\\w+ /appliances.*") && !signedIn(auth)) return UNAUTHORIZED;
        if (is(req, "GET /appliances")) {
            StringBuilder s = new StringBuilder("<appliances>");
            for (Appliance a : appliances) s.append(applianceXml(a));
            return xml(s + "</appliances>");
        }
        if (is(req, "PUT /appliances/nickname/*")) {
            Appliance a = byId(body.replaceAll("(?s).*<value>([^<]*)<.*", "$1"));
            if (a == null) return NOT_FOUND;
            a.nickname = args[0];
            xmpp.rosterPush(a, false);
            return OK;
        }
        if (is(req, "DELETE /appliances/*")) {
            Appliance a = remove(args[0]);
            return a == null ? NOT_FOUND : xml(applianceXml(a));
        }
        // Everything else is the JSON API, for a signed-in user.
        if (!req.startsWith("GET /v1/") && !req.startsWith("POST /v1/") && !req.startsWith("PUT /v1/") && !req.startsWith("DELETE /v1/"))
            return NOT_FOUND;
        if (!signedIn(auth)) return UNAUTHORIZED;
        if (is(req, "GET /v1/appliance")) {
            JsonArray items = new JsonArray();
            for (Appliance a : appliances) items.add(applianceItem(a));
            JsonObject list = new JsonObject();
            list.add("items", items);
            return json(list);
        }
        if (is(req, "PUT /v1/appliance/*/nickname")) {
            JsonObject item = new JsonParser().parse(body).getAsJsonObject();
            Appliance a = byId(args[0]);
            if (a == null) return NOT_FOUND;
            a.nickname = item.get("value").getAsString();
            preferences.put(item.get("name").getAsString(), a.nickname);
            xmpp.rosterPush(a, false);
            return OK;
        }
        if (is(req, "DELETE /v1/appliance/*")) return remove(args[0]) == null ? NOT_FOUND : OK;
        if (is(req, "POST /v1/appliance/provisioning-token")) {
            JsonObject apt = new JsonObject();
            apt.addProperty("apt", "apt" + token());
            apts.add(apt.get("apt").getAsString());
            return json(apt);
        }
        if (is(req, "GET /v1/model/*")) {
            JsonObject m = new JsonObject();
            m.addProperty("valid", knownModel(args[0]));
            return json(m);
        }
        if (is(req, "GET /v1/user")) {
            JsonObject u = new JsonObject();
            u.addProperty("userId", userId());
            u.addProperty("country", household.get("country").getAsString());
            u.addProperty("termsConnectedAccepted", String.valueOf(household.get("termsConnectedAccepted").getAsBoolean()));
            return json(u);
        }
        if (is(req, "POST /v1/user/terms")) {
            household.addProperty("termsConnectedAccepted", new JsonParser().parse(body).getAsJsonObject().get("termsConnectedAccepted").getAsBoolean());
            return json(status());
        }
        if (is(req, "GET /v1/preferences")) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, String> p : preferences.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("userId", userId());
                item.addProperty("name", p.getKey());
                item.addProperty("value", p.getValue());
                items.add(item);
            }
            return json(list(items));
        }
        if (is(req, "PUT /v1/preferences/*")) {
            preferences.put(args[0], new JsonParser().parse(body).getAsJsonObject().get("value").getAsString());
            return OK;
        }
        if (is(req, "GET /v1/notifications/*")) {
            JsonElement n = household.getAsJsonObject("notifications").get(args[0]);
            return json(n != null ? n : list(new JsonArray()));
        }
        if (is(req, "GET /v1/appliance/*/notifications")) return json(list(new JsonArray()));
        if (is(req, "GET /v1/timezones")) return json(household.get("timeZones"));
        if (is(req, "GET /v1/appliance/*/schedules")) return json(list(values(schedules, args[0])));
        if (is(req, "POST /v1/appliance/*/schedules")) {
            JsonObject post = new JsonParser().parse(body).getAsJsonObject();
            map(schedules, args[0]).put(post.get("name").getAsString(), post.getAsJsonObject("schedule"));
            return OK;
        }
        if (is(req, "DELETE /v1/appliance/*/schedules/*")) return map(schedules, args[0]).remove(args[1]) == null ? NOT_FOUND : OK;
        if (is(req, "GET /v1/nest/activation"))
            return json(household.get("nestLinked").getAsBoolean() ? household.get("nestActivation") : list(new JsonArray()));
        if (is(req, "GET /v1/nest/structures")) return json(household.get("nestStructures"));
        if (is(req, "GET /v1/nest/*/userfeatures")) return json(list(values(nest, args[0])));
        if (is(req, "POST /v1/nest/*/userfeatures/*")) {
            JsonObject post = new JsonParser().parse(body).getAsJsonObject(), item = new JsonObject();
            item.addProperty("name", args[1]);
            item.add("data", post.get("data"));
            map(nest, args[0]).put(args[1], item);
            return json(status());
        }
        if (is(req, "GET /v1/nest/*/features")) return json(cloudFormat("nest", values(nest, args[0]).size() > 0 ? "true" : "false", "NestActivated"));
        if (is(req, "POST /v1/nest/*/features/*")) return OK;
        if (is(req, "GET /v1/drs/*/status")) return json(cloudFormat("drs", household.get("drsEnabled").getAsString(), "DishwasherPods"));
        if (is(req, "GET /v1/drs/*/replenishlevel")) {
            JsonObject level = replenish.get(args[0].toUpperCase());
            return json(level != null ? level : cloudFormat("replenishlevels", household.get("drsReplenishLevel").getAsString(), "DishwasherPods"));
        }
        if (is(req, "POST /v1/drs/*/replenishlevel")) {
            replenish.put(args[0].toUpperCase(), new JsonParser().parse(body).getAsJsonObject());
            return OK;
        }
        if (is(req, "GET /v1/laundry/usage") || is(req, "POST /v1/feedback")) return OK;
        if (is(req, "POST /v1/logout")) {
            accessTokens.remove(auth.replaceFirst("(?i)^bearer ", ""));
            return OK;
        }
        return NOT_FOUND;
    }

    private JsonObject tokens(String refresh) {
        JsonObject t = new JsonObject();
        String access = token();
        accessTokens.add(access);
        t.addProperty("access_token", access);
        t.addProperty("token_type", "Bearer");
        t.addProperty("id_token", "id" + token());
        // The lifetime is only reported, never enforced. An access token issued here stays valid
        // until POST /v1/logout removes it, so an app that refreshes after an hour keeps working
        // even if it never does. Under OAuth 2.0 the server rejects a token once expires_in
        // seconds have passed.
        t.addProperty("expires_in", 3600);
        if (refresh != null) t.addProperty("refresh_token", refresh);
        return t;
    }

    private static JsonObject status() {
        JsonObject s = new JsonObject();
        s.addProperty("status", "success");
        return s;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject l = new JsonObject();
        l.add("items", items);
        return l;
    }

    private static JsonObject cloudFormat(String namespace, String value, String key) {
        JsonObject f = new JsonObject(), d = new JsonObject();
        f.addProperty("kind", "db#dbListEntry");
        f.addProperty("namespace", namespace);
        d.addProperty("key", key);
        d.addProperty("value", value);
        JsonArray data = new JsonArray();
        data.add(d);
        f.add("data", data);
        return f;
    }

    private static Map<String, JsonObject> map(Map<String, Map<String, JsonObject>> m, String id) {
        return m.computeIfAbsent(id.toUpperCase(), k -> new LinkedHashMap<>());
    }

    private static JsonArray values(Map<String, Map<String, JsonObject>> m, String id) {
        JsonArray a = new JsonArray();
        for (JsonObject o : map(m, id).values()) a.add(o);
        return a;
    }

    private boolean knownModel(String model) {
        for (Appliance a : appliances) if (a.model.equalsIgnoreCase(model)) return true;
        return module.model.equalsIgnoreCase(model);
    }

    private JsonObject applianceItem(Appliance a) {
        JsonObject i = new JsonObject();
        i.addProperty("jid", fullJid(a));
        i.addProperty("macAddress", a.mac.toUpperCase());
        i.addProperty("type", a.type);
        i.addProperty("nickname", a.nickname);
        i.addProperty("modelNumber", a.model);
        i.addProperty("serialNumber", a.serial);
        return i;
    }

    private String applianceXml(Appliance a) {
        return "<appliance><applianceId>" + a.mac.toUpperCase() + "</applianceId><jid>" + Xmpp.esc(fullJid(a)) + "</jid><type>" + a.type
                + "</type><nickname>" + Xmpp.esc(a.nickname) + "</nickname><modelNumber>" + Xmpp.esc(a.model)
                + "</modelNumber><serialNumber>" + Xmpp.esc(a.serial) + "</serialNumber></appliance>";
    }

    private Appliance remove(String id) {
        Appliance a = byId(id);
        if (a != null) {
            appliances.remove(a);
            xmpp.rosterPush(a, true);
        }
        return a;
    }

    // ---- the Wi-Fi module during commissioning

    private Reply module(String request, String auth, String body) {
        if (!module.password.isEmpty() && !auth.isEmpty()
                && !auth.equals("Basic " + java.util.Base64.getEncoder().encodeToString(("admin:" + module.password).getBytes(StandardCharsets.UTF_8))))
            return UNAUTHORIZED;
        switch (request) {
            case "networks":
                StringBuilder s = new StringBuilder("<commissioningNetworksAvailableUriType>");
                for (Map<String, String> n : module.networks)
                    s.append("<networks><ssid>").append(Xmpp.esc(n.get("ssid"))).append("</ssid><securityMode>")
                            .append(n.get("securityMode")).append("</securityMode></networks>");
                return xml(s + "</commissioningNetworksAvailableUriType>");
            case "macid":
                return xml("<macid>" + module.mac.toLowerCase() + "</macid>");
            case "currentVersion":
                return xml("<version>" + module.version + "</version>");
            case "chooseNetwork":
                String ssid = body.replaceAll("(?s).*<ssid>(<!\\[CDATA\\[)?(.*?)(]]>)?</ssid>.*", "$2");
                String passphrase = body.replaceAll("(?s).*<passphrase>(<!\\[CDATA\\[)?(.*?)(]]>)?</passphrase>.*", "$2");
                // the module joins a network it sees, with the network's own password (none for an open one)
                for (Map<String, String> n : module.networks)
                    if (n.get("ssid").equals(ssid)) return n.getOrDefault("password", "").equals(passphrase) ? xml("<status>ok</status>") : UNAUTHORIZED;
                return NOT_FOUND;
            default: // sendAPT: the module joins the network and its appliance the account
                String apt = body.replaceAll("(?s).*<apt>([^<]*)</apt>.*", "$1");
                if (!apts.contains(apt)) return UNAUTHORIZED;
                Xmpp.thread(() -> {
                    synchronized (this) {
                        if (byId(module.mac) == null) appliances.add(module);
                    }
                    xmpp.rosterPush(module, false);
                });
                return xml("<status>ok</status>");
        }
    }
}
