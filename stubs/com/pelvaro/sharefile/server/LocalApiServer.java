// Stands in for the file-sharing service's API (the "…/sf/v3/" OData service and its OAuth sign-in),
// which the app and its API client (com.pelvaro.sharefile.api) talk to but which is not in the tree.
// A local HTTP server on 127.0.0.1 that keeps one account's folders and files in a directory on disk:
// item ids come from the paths, sizes and dates from the files; favourites, shares, locks, metadata,
// access entries and devices live in memory while the server runs.
package com.pelvaro.sharefile.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LocalApiServer {
    static final String TYPE = "ShareFile.Api.Models.";
    /** The account's domain (its control plane), shaped like the service's; it never resolves: the client sends
     *  requests on its hosts to this server (the token's apicp). */
    public static final String DOMAIN = "bradarex.test";

    private final File root;
    private final int requestedPort;
    private final String subdomain;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String company;
    private final String userId;
    private final String accountId;
    private HttpServer server;
    private java.util.concurrent.ExecutorService executor;

    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, JsonObject> uploads = new ConcurrentHashMap<String, JsonObject>();
    private final Map<String, Date> favorites = Collections.synchronizedMap(new LinkedHashMap<String, Date>());
    private final Map<String, JsonObject> shares = new ConcurrentHashMap<String, JsonObject>();
    private final Map<String, JsonObject> locks = new ConcurrentHashMap<String, JsonObject>();
    private final Map<String, JsonArray> metadata = new ConcurrentHashMap<String, JsonArray>();
    private final Map<String, JsonArray> accessControls = new ConcurrentHashMap<String, JsonArray>();
    private final Map<String, String> descriptions = new ConcurrentHashMap<String, String>();
    /** Ids of the files made as notes; they are listed as notes, with their text as the description. */
    private final java.util.Set<String> notes = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> contacts = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<String, JsonObject>();
    private final Map<String, JsonArray> usersToWipe = new ConcurrentHashMap<String, JsonArray>();
    private final Map<String, JsonArray> lockedUsers = new ConcurrentHashMap<String, JsonArray>();
    private final Map<String, List<JsonObject>> wipeReports = new ConcurrentHashMap<String, List<JsonObject>>();
    private volatile int poisonPillInterval;
    private final List<JsonObject> workflows = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<JsonObject> fileShares = Collections.synchronizedList(new ArrayList<JsonObject>());
    private volatile boolean fileSharesShown;
    private volatile boolean favoritesShown;
    private volatile String pinLockType = "None";
    private final Map<File, String[]> libraries = new ConcurrentHashMap<File, String[]>();

    /** A server for the account "local" whose one user is user@localhost. */
    public LocalApiServer(File root, int port) {
        this(root, port, "local", "user@localhost", "Local", "User", "Local");
    }

    /** A server for the account at subdomain with one user; port 0 takes any free port. */
    public LocalApiServer(File root, int port, String subdomain, String email, String firstName, String lastName,
                          String company) {
        this.root = root.getAbsoluteFile();
        this.requestedPort = port;
        this.subdomain = subdomain;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
        this.userId = UUID.nameUUIDFromBytes(("user:" + email).getBytes()).toString();
        this.accountId = UUID.nameUUIDFromBytes(("account:" + subdomain).getBytes()).toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: LocalApiServer DIR PORT [SUBDOMAIN EMAIL]");
            System.exit(2);
        }
        LocalApiServer s = args.length >= 4
                ? new LocalApiServer(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3], "Local", "User", args[2])
                : new LocalApiServer(new File(args[0]), Integer.parseInt(args[1]));
        s.start();
        System.out.println("API server on http://127.0.0.1:" + s.getPort() + "/ (sign-in page /oauth/authorize,"
                + " API /sf/v3/), files in " + s.root);
    }

    public LocalApiServer start() throws IOException {
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Cannot create " + root);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } catch (HttpError e) {
                    error(ex, e.status, e.getMessage());
                } catch (RuntimeException e) {
                    error(ex, 500, String.valueOf(e));
                } finally {
                    ex.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The shares made so far (created, sent or requested), as the client posted them with the server's fields. */
    public List<JsonObject> getShares() {
        return new ArrayList<JsonObject>(shares.values());
    }

    /** The tokens given so far expire: the API refuses them, and the token endpoint refuses their refresh tokens. */
    public void expireTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** The workflows started so far, as the client posted them with the server's fields, oldest first. */
    public List<JsonObject> getWorkflows() {
        return new ArrayList<JsonObject>(workflows);
    }

    /** The account has network-share connectors: its top folder lists the "File Shares" folder (Items(c-cifs)). */
    public LocalApiServer showFileShares() {
        fileSharesShown = true;
        return this;
    }

    /** The account has the Favorites feature: its top folder lists the "Favorites" folder (Items(favorites)). */
    public LocalApiServer showFavorites() {
        favoritesShown = true;
        return this;
    }

    /** The account's policy requires an app lock of the type ("Numeric" PIN or "Alphanumeric" passcode). */
    public LocalApiServer pinLockType(String type) {
        pinLockType = type;
        return this;
    }

    /**
     * The folder at the path is a SharePoint document library of one content type whose text columns are given:
     * it and what it holds are served by the SharePoint provider (…/sp/v3/), each file with the columns as its
     * metadata tags, and the user may create SharePoint connectors.
     */
    public LocalApiServer sharePointLibrary(String path, String contentType, String... columns) {
        String[] type = new String[columns.length + 1];
        type[0] = contentType;
        System.arraycopy(columns, 0, type, 1, columns.length);
        libraries.put(new File(root, path).getAbsoluteFile(), type);
        return this;
    }

    /** The network-share connectors made so far (symbolic links in Items(c-cifs)), as the client posted them. */
    public List<JsonObject> getFileShares() {
        return new ArrayList<JsonObject>(fileShares);
    }

    /** The account's contacts hold a person with the e-mail and name, as a user added to the account before. */
    public LocalApiServer addContact(String email, String firstName, String lastName) {
        JsonObject u = new JsonObject();
        u.addProperty("odata.type", TYPE + "User");
        u.addProperty("Id", UUID.nameUUIDFromBytes(("user:" + email.toLowerCase()).getBytes()).toString());
        u.addProperty("Email", email);
        u.addProperty("FirstName", firstName);
        u.addProperty("LastName", lastName);
        u.addProperty("Name", firstName + " " + lastName);
        contacts.put(email.toLowerCase(), u);
        return this;
    }

    /** The access controls of an item (its owner and the users added to it), as the client posted them. */
    public List<JsonObject> getAccessControls(String itemId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (accessControls.get(itemId) != null) {
            for (JsonElement e : accessControls.get(itemId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The metadata values posted to an item (Items(id)/Metadata), as the client posted them. */
    public List<JsonObject> getMetadata(String itemId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (metadata.get(itemId) != null) {
            for (JsonElement e : metadata.get(itemId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** An administrator's remote wipe: the device's status lists the user as one to wipe until the device reports it. */
    public void wipeUser(String deviceId, String userId) {
        JsonObject wipe = new JsonObject();
        wipe.addProperty("odata.type", TYPE + "DeviceUserWipe");
        wipe.addProperty("Id", userId);
        usersToWipe.computeIfAbsent(deviceId, k -> new JsonArray()).add(wipe);
    }

    /** The account's poison pill: seconds a device may go unused before it wipes the user's data (0: never). */
    public void setPoisonPillInterval(int seconds) {
        poisonPillInterval = seconds;
    }

    /** An administrator locks the user out on the device: the device's status lists the user as locked. */
    public void lockUser(String deviceId, String userId) {
        JsonObject user = new JsonObject();
        user.addProperty("odata.type", TYPE + "User");
        user.addProperty("Id", userId);
        lockedUsers.computeIfAbsent(deviceId, k -> new JsonArray()).add(user);
    }

    /** The wipe reports (WipeDone) the device has posted, oldest first. */
    public List<JsonObject> wipeReports(String deviceId) {
        return wipeReports.computeIfAbsent(deviceId, k -> Collections.synchronizedList(new ArrayList<JsonObject>()));
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its verb, path segments after /sf/v3/, query and the address the client used. */
    final class Call {
        final HttpExchange ex;
        final String verb;
        final Map<String, String> query;
        final String host;

        Call(HttpExchange ex) throws UnsupportedEncodingException {
            this.ex = ex;
            String override = ex.getRequestHeaders().getFirst("X-Http-Method-Override");
            this.verb = override != null && "POST".equals(ex.getRequestMethod()) ? override.toUpperCase()
                    : ex.getRequestMethod().toUpperCase();
            this.query = form(ex.getRequestURI().getRawQuery());
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = "http://" + (h != null ? h : "127.0.0.1:" + getPort());
        }

        String api() {
            return host + "/sf/v3/";
        }

        String param(String name) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        JsonObject body() throws IOException {
            String text = new String(readAll(ex.getRequestBody()), "UTF-8");
            if (text.trim().length() == 0) {
                return new JsonObject();
            }
            JsonElement json = JsonParser.parseString(text);
            if (!json.isJsonObject()) {
                JsonObject wrap = new JsonObject();
                wrap.add("value", json);
                return wrap;
            }
            return json.getAsJsonObject();
        }
    }

    void dispatch(HttpExchange ex) throws IOException {
        Call c = new Call(ex);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/oauth/authorize")) {
            authorize(c);
        } else if (path.equals("/oauth/token")) {
            token(c);
        } else if (path.equals("/oauthcomplete.aspx")) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body>Signed in.</body></html>".getBytes("UTF-8"));
        } else if (path.equals("/server")) {
            // The app's network monitor pings this (through the host stand-in, stubs/host/net): 200 is online.
            send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes("UTF-8"));
        } else if (path.startsWith("/d-")) {
            shareLink(c, path.substring("/d-".length()));
        } else if (path.startsWith("/sf/v3/")) {
            // An upload into a share, and an upload's chunk and finish calls, need no sign-in: the share's id and
            // the upload's id are what the sender holds (the app's log sender signs in to nothing). The device service
            // (a device's wipe status and report) answers without a user token.
            if (!signedIn(ex) && !path.matches("/sf/v3/(Shares\\([^/]*\\)/Upload|Upload\\([^/]*\\))")
                    && !path.startsWith("/sf/v3/Devices(")) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"" + subdomain + "\"");
                throw new HttpError(401, "Sign-in required");
            }
            api(c, segments(path.substring("/sf/v3/".length())));
        } else if (path.startsWith("/sp/v3/")) {
            // The SharePoint provider: the items of the SharePoint libraries, for a signed-in user.
            if (!signedIn(ex)) {
                throw new HttpError(401, "Sign-in required");
            }
            api(c, segments(path.substring("/sp/v3/".length())));
        } else if (path.equals("/viewer")) {
            viewer(c);
        } else if (path.equals("/cifs/v3/Items/ByPath")) {
            // The storage zone's network-share provider: the share at the path, reached with the user's credentials.
            shareItem(c);
        } else {
            throw new HttpError(404, "Not found: " + path);
        }
    }

    // ---- sign-in ----

    /** The web sign-in page; posting it sends the browser to redirect_uri with a code. */
    void authorize(Call c) throws IOException {
        Map<String, String> p = new HashMap<String, String>(c.query);
        if ("POST".equals(c.verb)) {
            p.putAll(form(new String(readAll(c.ex.getRequestBody()), "UTF-8")));
        }
        String redirect = p.get("redirect_uri");
        String user = p.get("username");
        // A POST with any non-empty username and a redirect_uri signs in at once. The password
        // field is never read, unlike the service, which checks the user's credentials before it
        // gives a code.
        if ("POST".equals(c.verb) && user != null && user.length() > 0 && redirect != null) {
            String code = UUID.randomUUID().toString();
            codes.put(code, user);
            String state = p.get("state");
            String target = redirect + (redirect.indexOf('?') < 0 ? "?" : "&") + "code=" + enc(code)
                    + "&state=" + enc(state == null ? "" : state) + "&subdomain=" + enc(subdomain)
                    + "&apicp=" + enc(c.host) + "&appcp=" + enc(c.host);
            c.ex.getResponseHeaders().set("Location", target);
            send(c.ex, 302, "text/plain", new byte[0]);
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"/oauth/authorize\">");
        for (String key : new String[]{"client_id", "redirect_uri", "response_type", "state"}) {
            if (p.get(key) != null) {
                html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
                        .append(p.get(key).replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
            }
        }
        html.append("<input name=\"username\" value=\"").append(p.get("username") != null ? "" : email)
                .append("\"><input name=\"password\" type=\"password\"><input type=\"submit\" value=\"Sign in\">")
                .append("</form></body></html>");
        send(c.ex, 200, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
    }

    /** The OAuth token endpoint: a sign-in code, a refresh token or a SAML assertion give a new token. */
    void token(Call c) throws IOException {
        if (!"POST".equals(c.verb)) {
            throw new HttpError(405, "POST only");
        }
        Map<String, String> p = form(new String(readAll(c.ex.getRequestBody()), "UTF-8"));
        String grant = p.get("grant_type");
        String user = null;
        if ("authorization_code".equals(grant)) {
            user = p.get("code") == null ? null : codes.remove(p.get("code"));
        } else if ("refresh_token".equals(grant)) {
            user = p.get("refresh_token") == null ? null : refreshTokens.remove(p.get("refresh_token"));
        } else if ("urn:ietf:params:oauth:grant-type:saml2-bearer".equals(grant)) {
            // Any non-empty saml value signs in as the server's one user. The assertion is neither
            // parsed nor verified, unlike the service, which accepts only a valid signed
            // assertion.
            user = p.get("saml") != null && p.get("saml").length() > 0 ? email : null;
        }
        if (user == null) {
            JsonObject err = new JsonObject();
            err.addProperty("error", "invalid_grant");
            err.addProperty("error_description", "The code, refresh token or assertion is not valid");
            json(c.ex, 400, err);
            return;
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "bearer");
        // expires_in is only announced. Nothing here times a token out, so an access token stays
        // valid until expireTokens clears it or the server stops, unlike the service, where a
        // token lapses after its lifetime.
        o.addProperty("expires_in", 28800);
        // The control plane is a domain, as the service's is (the app builds share addresses on it); the API
        // control plane is where this server is reached.
        o.addProperty("appcp", DOMAIN);
        o.addProperty("apicp", c.host);
        o.addProperty("subdomain", subdomain);
        json(c.ex, 200, o);
    }

    boolean signedIn(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return false;
        }
        if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return accessTokens.containsKey(auth.substring(7).trim());
        }
        // Any Basic header counts as signed in if its decoded text has a non-empty name before the
        // first colon and at least one character after it. No password is compared, unlike the
        // service, which checks the credentials.
        if (auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
                return pair.indexOf(':') > 0 && pair.length() > pair.indexOf(':') + 1;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    // ---- API ----

    /** A path segment "Name(id)" split into name and id. */
    static final class Seg {
        final String name;
        final String id;

        Seg(String text) {
            int open = text.indexOf('(');
            if (open > 0 && text.endsWith(")")) {
                name = text.substring(0, open);
                String i = text.substring(open + 1, text.length() - 1);
                id = i.startsWith("'") && i.endsWith("'") && i.length() >= 2 ? i.substring(1, i.length() - 1) : i;
            } else {
                name = text;
                id = null;
            }
        }

        boolean is(String n) {
            return name.equalsIgnoreCase(n);
        }
    }

    static List<Seg> segments(String path) throws UnsupportedEncodingException {
        List<Seg> list = new ArrayList<Seg>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                list.add(new Seg(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")));
            }
        }
        return list;
    }

    void api(Call c, List<Seg> s) throws IOException {
        if (s.isEmpty()) {
            throw new HttpError(404, "No entity");
        }
        Seg head = s.get(0);
        Seg next = s.size() > 1 ? s.get(1) : null;
        if (head.is("Items")) {
            items(c, head.id, s.subList(1, s.size()));
        } else if (head.is("Sessions")) {
            JsonObject o = obj("Session", UUID.nameUUIDFromBytes(c.ex.getRequestHeaders().getFirst("Authorization").getBytes("UTF-8")).toString(), c.api() + "Sessions");
            o.add("Principal", user(c));
            json(c.ex, 200, o);
        } else if (head.is("Users") && next != null && next.is("Devices") && "POST".equals(c.verb)) {
            JsonObject du = c.body();
            JsonObject device = du.has("Device") && du.get("Device").isJsonObject() ? du.getAsJsonObject("Device")
                    : new JsonObject();
            if (!device.has("Id") || device.get("Id").isJsonNull()) {
                device.addProperty("Id", UUID.randomUUID().toString());
            }
            device.addProperty("odata.type", TYPE + "Device");
            device.addProperty("url", c.api() + "Devices(" + device.get("Id").getAsString() + ")");
            du.add("Device", device);
            du.addProperty("odata.type", TYPE + "DeviceUser");
            du.addProperty("Id", device.get("Id").getAsString() + "_" + userId);
            du.add("User", ref(c, "User", userId, "Users"));
            devices.put(device.get("Id").getAsString(), du);
            json(c.ex, 200, du);
        } else if (head.is("Users") && next != null && next.is("FavoriteFolders")) {
            favorite(c, next.id);
        } else if (head.is("Users") && "POST".equals(c.verb)) {
            JsonObject u = c.body();
            String mail = u.has("Email") && !u.get("Email").isJsonNull() ? u.get("Email").getAsString() : null;
            if (mail == null || mail.length() == 0) {
                throw new HttpError(400, "Email is required");
            }
            JsonObject found = contacts.get(mail.toLowerCase());
            if (found == null || !"true".equalsIgnoreCase(c.param("ifNecessary"))) {
                if (found != null) {
                    throw new HttpError(409, "A user with this e-mail exists");
                }
                u.addProperty("odata.type", TYPE + "User");
                String id = UUID.nameUUIDFromBytes(("user:" + mail.toLowerCase()).getBytes()).toString();
                u.addProperty("Id", id);
                u.addProperty("url", c.api() + "Users(" + id + ")");
                contacts.put(mail.toLowerCase(), u);
                found = u;
            }
            json(c.ex, 200, found);
        } else if (head.is("Users")) {
            if (head.id != null && !head.id.equalsIgnoreCase(userId)) {
                for (JsonObject u : contacts.values()) {
                    if (head.id.equalsIgnoreCase(u.get("Id").getAsString())) {
                        json(c.ex, 200, u);
                        return;
                    }
                }
                throw new HttpError(404, "No user " + head.id);
            }
            json(c.ex, 200, user(c));
        } else if (head.is("FavoriteFolders")) {
            favorite(c, head.id);
        } else if (head.is("Contacts")) {
            // A search comes as an OData $filter of "substringof('text', Property) eq true" terms joined by "or": a
            // contact is listed when one term's text is part of its property (case-sensitive, as OData's
            // substringof); the email parameter only repeats the searched text.
            List<JsonElement> list = new ArrayList<JsonElement>();
            String filter = c.param("$filter");
            synchronized (contacts) {
                for (JsonObject u : contacts.values()) {
                    java.util.regex.Matcher term = java.util.regex.Pattern
                            .compile("substringof\\('((?:[^']|'')*)',\\s*(\\w+)\\)\\s+eq\\s+true")
                            .matcher(filter == null ? "" : filter);
                    boolean found = filter == null;
                    while (!found && term.find()) {
                        found = text(u, term.group(2), "").contains(term.group(1).replace("''", "'"));
                    }
                    if (found) {
                        JsonObject contact = u.deepCopy();
                        contact.addProperty("odata.type", TYPE + "Contact");
                        list.add(contact);
                    }
                }
            }
            json(c.ex, 200, page(c, list));
        } else if (head.is("Capabilities")) {
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (String name : new String[]{"ItemRename", "ItemDescription", "ItemNote", "Copy", "Move", "Favorites", "Sharing",
                    "SharingSend", "SharingRequest", "SoftLock", "CheckIn", "CheckOut", "MetadataTagging",
                    "Thumbnails", "DocumentApprovalWorkflow"}) {
                JsonObject cap = obj("Capability", name, c.api() + "Capabilities(" + name + ")");
                cap.addProperty("Name", name);
                // The item types the capability applies to, as the app's view models name them.
                JsonArray types = new JsonArray();
                for (String type : new String[]{"File", "Folder", "Note", "Link"}) {
                    types.add(type);
                }
                cap.add("SupportedDataTypes", types);
                list.add(cap);
            }
            json(c.ex, 200, feed(c, list));
        } else if (head.is("Zones") && next == null) {
            json(c.ex, 200, feed(c, Collections.<JsonElement>singletonList(zone(c))));
        } else if (head.is("StorageCenters") || (next != null && next.is("StorageCenters"))) {
            JsonObject sc = obj("StorageCenter", "local", c.api() + "StorageCenters(local)");
            sc.addProperty("ExternalUrl", c.host);
            sc.addProperty("DefaultExternalUrl", c.host);
            json(c.ex, 200, feed(c, Collections.<JsonElement>singletonList(sc)));
        } else if (head.is("Shares") && next != null && next.is("Upload")) {
            // Shares(id)/Upload: an upload into a share, such as the one the app sends its logs to; the file lands
            // in the home folder.
            upload2(c, root);
        } else if (head.is("Shares")) {
            shares(c, head.id, s.subList(1, s.size()));
        } else if (head.is("Workflows")) {
            // Workflows: the ones the user started; Workflows/Incoming: none wait for the one user.
            List<JsonElement> list = new ArrayList<JsonElement>();
            if (next == null) {
                list.addAll(getWorkflows());
            }
            json(c.ex, 200, page(c, list));
        } else if (head.is("Devices") && next != null && next.is("Status")) {
            JsonObject st = obj("DeviceStatus", head.id, c.api() + "Devices(" + head.id + ")/Status");
            JsonArray locked = lockedUsers.get(head.id);
            st.add("LockedUsers", locked != null ? locked.deepCopy() : new JsonArray());
            JsonArray wipe = usersToWipe.get(head.id);
            st.add("UsersToWipe", wipe != null ? wipe.deepCopy() : new JsonArray());
            json(c.ex, 200, st);
        } else if (head.is("Devices") && next != null && next.is("WipeDone")) {
            JsonObject report = c.body();
            wipeReports(head.id).add(report);
            JsonArray done = report.has("WipeResults") && report.get("WipeResults").isJsonArray()
                    ? report.getAsJsonArray("WipeResults") : new JsonArray();
            JsonArray pending = usersToWipe.get(head.id);
            for (JsonElement result : done) {
                for (int i = pending == null ? -1 : pending.size() - 1; i >= 0; i--) {
                    if (pending.get(i).getAsJsonObject().get("Id").equals(result.getAsJsonObject().get("Id"))) {
                        pending.remove(i);
                    }
                }
            }
            send(c.ex, 204, null, null);
        } else if (head.is("ContentViewer") && next != null && next.is("Link") && "POST".equals(c.verb)) {
            contentViewerLink(c);
        } else if (head.is("Upload")) {
            upload(c, head.id);
        } else {
            throw new HttpError(404, "Not supported by this server: " + head.name);
        }
    }

    // ---- items ----

    void items(Call c, String id, List<Seg> rest) throws IOException {
        String action = rest.isEmpty() ? null : rest.get(0).name;
        if (id == null) {
            if ("ByPath".equalsIgnoreCase(action)) {
                json(c.ex, 200, item(c, byPath(root, c.param("path")), expands(c)));
            } else if ("Search".equalsIgnoreCase(action)) {
                search(c);
            } else {
                json(c.ex, 200, item(c, root, expands(c)));
            }
            return;
        }
        if ("top".equalsIgnoreCase(id)) {
            topFolder(c, action);
            return;
        }
        if ("favorites".equalsIgnoreCase(id)) {
            favoritesFolder(c, action);
            return;
        }
        if ("c-cifs".equalsIgnoreCase(id)) {
            fileSharesFolder(c, action);
            return;
        }
        File f = file(id);
        if (action == null) {
            if ("GET".equals(c.verb)) {
                json(c.ex, 200, item(c, f, expands(c)));
            } else if ("DELETE".equals(c.verb)) {
                if (f.equals(root)) {
                    throw new HttpError(403, "The home folder cannot be deleted");
                }
                delete(f);
                send(c.ex, 204, null, null);
            } else if ("PATCH".equals(c.verb)) {
                json(c.ex, 200, item(c, update(c, f, c.body()), expands(c)));
            } else {
                throw new HttpError(405, c.verb);
            }
        } else if (action.equalsIgnoreCase("Children")) {
            if (!f.isDirectory()) {
                throw new HttpError(400, "Not a folder");
            }
            List<JsonElement> list = new ArrayList<JsonElement>();
            String filter = c.param("$filter");
            for (File child : children(f)) {
                String cid = idOf(child);
                // Only a $filter containing "StreamID eq" narrows the list, and only by a text
                // search for the child's quoted id. Any other $filter is ignored and every child
                // is listed, unlike OData, where the filter expression is evaluated.
                if (filter == null || !filter.contains("StreamID eq") || filter.contains("'" + cid + "'")) {
                    list.add(item(c, child, ""));
                }
            }
            json(c.ex, 200, page(c, list));
        } else if (action.equalsIgnoreCase("ByPath")) {
            json(c.ex, 200, item(c, byPath(f, c.param("path")), expands(c)));
        } else if (action.equalsIgnoreCase("Copy") && "POST".equals(c.verb)) {
            // Items(id)/Copy?targetid=: the file or folder is copied into the target folder; without overwrite a
            // name already taken there gets a number.
            File dir = file(c.param("targetid"));
            if (!dir.isDirectory() || dir.equals(f) || dir.getPath().startsWith(f.getPath() + File.separator)) {
                throw new HttpError(400, "Cannot copy there");
            }
            File target = "true".equalsIgnoreCase(c.param("overwrite")) ? new File(dir, f.getName())
                    : free(dir, f.getName());
            copy(f, target);
            json(c.ex, 200, item(c, target, ""));
        } else if (action.equalsIgnoreCase("Folder") && "POST".equals(c.verb)) {
            JsonObject body = c.body();
            String name = text(body, "Name", text(body, "FileName", null));
            if (name == null || name.trim().length() == 0 || name.contains("/") || name.contains("\\")) {
                throw new HttpError(400, "Invalid folder name");
            }
            File dir = new File(f, name);
            if (dir.exists() && !"true".equalsIgnoreCase(c.param("overwrite"))) {
                throw new HttpError(409, "An item named " + name + " exists");
            }
            if (!dir.isDirectory() && !dir.mkdir()) {
                throw new HttpError(500, "Cannot create " + name);
            }
            if (text(body, "Description", null) != null) {
                descriptions.put(idOf(dir), text(body, "Description", null));
            }
            json(c.ex, 200, item(c, dir, ""));
        } else if (action.equalsIgnoreCase("Note") && "POST".equals(c.verb)) {
            // Items(id)/Note: a note is kept as a file in the folder, named by the note's name and holding its text.
            JsonObject body = c.body();
            String name = text(body, "Name", text(body, "FileName", null));
            if (name == null || name.trim().length() == 0 || name.contains("/") || name.contains("\\")) {
                throw new HttpError(400, "Invalid note name");
            }
            File note = new File(f, name);
            if (note.exists()) {
                throw new HttpError(409, "An item named " + name + " exists");
            }
            Files.write(note.toPath(), text(body, "Description", "").getBytes("UTF-8"));
            descriptions.put(idOf(note), text(body, "Description", ""));
            notes.add(idOf(note));
            JsonObject o = item(c, note, "");
            o.addProperty("odata.type", TYPE + "Note");
            json(c.ex, 200, o);
        } else if (action.equalsIgnoreCase("Workflows") && rest.size() > 1 && "POST".equals(c.verb)) {
            // Items(id)/Workflows/Approval or /Feedback: the workflow is kept as posted, in progress, on the file.
            JsonObject wf = c.body();
            String wid = UUID.randomUUID().toString();
            wf.addProperty("odata.type", TYPE + "Workflow");
            wf.addProperty("Id", wid);
            wf.addProperty("url", c.api() + "Workflows(" + wid + ")");
            wf.addProperty("WorkflowType", rest.get(1).name);
            wf.addProperty("Status", "InProgress");
            wf.addProperty("FileName", f.getName());
            wf.addProperty("DisplayName", f.getName());
            wf.addProperty("LastStatusUpdate", iso(new Date()));
            workflows.add(wf);
            json(c.ex, 200, wf);
        } else if (action.equalsIgnoreCase("Download")) {
            download(c, f);
        } else if (action.equalsIgnoreCase("Thumbnail")) {
            thumbnail(c, f);
        } else if (action.equalsIgnoreCase("Upload2") && "POST".equals(c.verb)) {
            upload2(c, f);
        } else if (action.equalsIgnoreCase("Locks")) {
            lock(c, f, rest.get(0).id, rest.size() > 1 ? rest.get(1).name : null);
        } else if (action.equalsIgnoreCase("CheckOut") || action.equalsIgnoreCase("DiscardCheckOut")) {
            lock(c, f, action.equalsIgnoreCase("CheckOut") ? null : "item",
                    action.equalsIgnoreCase("CheckOut") ? null : "DELETE");
        } else if (action.equalsIgnoreCase("Metadata")) {
            if ("POST".equals(c.verb)) {
                JsonArray values = c.body().getAsJsonArray("value");
                JsonArray stored = metadata.get(id) == null ? new JsonArray() : metadata.get(id);
                for (JsonElement v : values) {
                    JsonObject m = v.getAsJsonObject();
                    m.addProperty("odata.type", TYPE + "Metadata");
                    for (int i = stored.size() - 1; i >= 0; i--) {
                        if (text(stored.get(i).getAsJsonObject(), "Name", "").equals(text(m, "Name", ""))) {
                            stored.remove(i);
                        }
                    }
                    stored.add(m);
                }
                metadata.put(id, stored);
            }
            List<JsonElement> list = new ArrayList<JsonElement>();
            JsonArray all = library(f) != null ? libraryMetadata(f) : metadata.get(id);
            if (all != null) {
                for (JsonElement m : all) {
                    if (c.param("name") == null || c.param("name").equals(text(m.getAsJsonObject(), "Name", null))) {
                        list.add(m);
                    }
                }
            }
            json(c.ex, 200, feed(c, list));
        } else if (action.equalsIgnoreCase("AccessControls")) {
            JsonArray list = accessControls.get(id);
            if (list == null) {
                list = new JsonArray();
                JsonObject owner = obj("AccessControl", id + "_" + userId, c.api() + "AccessControls(" + id + "_" + userId + ")");
                for (String right : new String[]{"CanDelete", "CanDownload", "CanUpload", "CanView", "CanManagePermissions", "IsOwner"}) {
                    owner.addProperty(right, true);
                }
                owner.add("Principal", ref(c, "User", userId, "Users"));
                list.add(owner);
                accessControls.put(id, list);
            }
            if ("POST".equals(c.verb)) {
                JsonObject ac = c.body();
                ac.addProperty("odata.type", TYPE + "AccessControl");
                String who = ac.has("Principal") ? text(ac.getAsJsonObject("Principal"), "Id",
                        text(ac.getAsJsonObject("Principal"), "Email", "")) : "";
                ac.addProperty("Id", id + "_" + who);
                list.add(ac);
                json(c.ex, 200, ac);
            } else {
                List<JsonElement> all = new ArrayList<JsonElement>();
                for (JsonElement e : list) {
                    all.add(e);
                }
                json(c.ex, 200, feed(c, all));
            }
        } else {
            throw new HttpError(404, "Not supported by this server: Items/" + action);
        }
    }

    /** Items(id) PATCH: a new name, a new description, a new parent (move). */
    File update(Call c, File f, JsonObject body) throws IOException {
        String oldId = idOf(f);
        if (text(body, "Description", null) != null) {
            descriptions.put(oldId, text(body, "Description", null));
        }
        String name = text(body, "FileName", text(body, "Name", f.getName()));
        File parent = f.getParentFile();
        if (body.has("Parent") && body.get("Parent").isJsonObject()) {
            String pid = text(body.getAsJsonObject("Parent"), "Id", null);
            if (pid == null && text(body.getAsJsonObject("Parent"), "url", null) != null) {
                String u = text(body.getAsJsonObject("Parent"), "url", null);
                pid = new Seg(u.substring(u.lastIndexOf('/') + 1)).id;
            }
            if (pid != null) {
                parent = file(pid);
            }
        }
        if (name.contains("/") || name.contains("\\") || name.trim().length() == 0) {
            throw new HttpError(400, "Invalid name");
        }
        File target = new File(parent, name);
        if (target.equals(f)) {
            return f;
        }
        if (f.equals(root) || !parent.isDirectory() || target.getPath().startsWith(f.getPath() + File.separator)) {
            throw new HttpError(400, "Cannot move there");
        }
        if (target.exists() && !target.getName().equalsIgnoreCase(f.getName())) {
            if (!"true".equalsIgnoreCase(c.param("resolveFolderNameConflict"))) {
                throw new HttpError(409, "An item named " + name + " exists");
            }
            target = free(parent, name);
        }
        Files.move(f.toPath(), target.toPath());
        String newId = idOf(target);
        if (descriptions.containsKey(oldId)) {
            descriptions.put(newId, descriptions.remove(oldId));
        }
        if (favorites.containsKey(oldId)) {
            favorites.put(newId, favorites.remove(oldId));
        }
        return target;
    }

    static File free(File dir, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File f = new File(dir, name);
        for (int n = 1; f.exists(); n++) {
            f = new File(dir, base + " (" + n + ")" + ext);
        }
        return f;
    }

    void download(Call c, File f) throws IOException {
        if (!f.isFile()) {
            throw new HttpError(400, "Only files can be downloaded");
        }
        long length = f.length();
        long from = 0;
        String range = c.ex.getRequestHeaders().getFirst("Range");
        // Only the start of the Range is read. For example, "bytes=10-20" on a 100-byte file gives
        // bytes 10 to 99 with a 206. HTTP range handling would instead stop at the last requested
        // byte, 20.
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
            if (from >= length && length > 0) {
                c.ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                throw new HttpError(416, "Range not satisfiable");
            }
        }
        c.ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName().replace("\"", "") + "\"");
        c.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            c.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        c.ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from == 0 ? -1 : length - from);
        RandomAccessFile in = new RandomAccessFile(f, "r");
        OutputStream out = c.ex.getResponseBody();
        try {
            in.seek(from);
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Items(id)/Thumbnail: a PNG of the image scaled to "size" pixels wide; other files have none. */
    void thumbnail(Call c, File f) throws IOException {
        java.awt.image.BufferedImage image = f.isFile() ? javax.imageio.ImageIO.read(f) : null;
        if (image == null) {
            throw new HttpError(404, "No thumbnail");
        }
        int width = c.param("size") == null ? 75 : Math.max(1, Integer.parseInt(c.param("size")));
        int height = Math.max(1, (int) ((long) image.getHeight() * width / image.getWidth()));
        java.awt.image.BufferedImage small = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = small.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(small, "png", png);
        send(c.ex, 200, "image/png", png.toByteArray());
    }

    /** Items(id)/Upload2: answers where to send the bytes of the new file. */
    void upload2(Call c, File folder) throws IOException {
        if (!folder.isDirectory()) {
            throw new HttpError(400, "Not a folder");
        }
        JsonObject body = c.body();
        String name = text(body, "FileName", c.param("fileName"));
        if (name == null || name.trim().length() == 0 || name.contains("/") || name.contains("\\")) {
            throw new HttpError(400, "Invalid file name");
        }
        boolean overwrite = body.has("Overwrite") ? body.get("Overwrite").getAsBoolean()
                : "true".equalsIgnoreCase(c.param("overwrite"));
        if (!overwrite && new File(folder, name).isDirectory()) {
            throw new HttpError(409, "A folder named " + name + " exists");
        }
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        JsonObject pending = new JsonObject();
        pending.addProperty("folder", idOf(folder));
        pending.addProperty("name", name);
        pending.addProperty("overwrite", overwrite);
        pending.addProperty("details", text(body, "Details", null));
        uploads.put(uploadId, pending);
        JsonObject spec = new JsonObject();
        spec.addProperty("odata.type", TYPE + "UploadSpecification");
        spec.addProperty("Method", text(body, "Method", "Standard"));
        spec.addProperty("ChunkUri", c.api() + "Upload(" + uploadId + ")?fmt=raw");
        spec.addProperty("FinishUri", c.api() + "Upload(" + uploadId + ")?finish=true");
        spec.addProperty("ProgressData", "");
        spec.addProperty("IsResume", false);
        spec.addProperty("ResumeOffset", 0);
        json(c.ex, 200, spec);
    }

    /** The bytes of an upload: stored as the new file; the answer is its id. */
    void upload(Call c, String uploadId) throws IOException {
        JsonObject pending = uploadId == null ? null : uploads.remove(uploadId);
        if (pending == null || !"POST".equals(c.verb)) {
            throw new HttpError(404, "No such upload");
        }
        if ("true".equalsIgnoreCase(c.param("finish"))) {
            // The finish call of a threaded upload: its one chunk came before and was stored.
            if (!pending.has("stored")) {
                throw new HttpError(400, "No chunk was sent");
            }
            send(c.ex, 200, "text/plain; charset=utf-8", pending.get("stored").getAsString().getBytes("UTF-8"));
            return;
        }
        File folder = file(pending.get("folder").getAsString());
        String name = pending.get("name").getAsString();
        File target = new File(folder, name);
        if (target.exists() && !pending.get("overwrite").getAsBoolean()) {
            target = free(folder, name);
        }
        File part = File.createTempFile(".upload", ".part", folder);
        try {
            InputStream in = c.ex.getRequestBody();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            part.delete();
        }
        if (!pending.get("details").isJsonNull()) {
            descriptions.put(idOf(target), pending.get("details").getAsString());
        }
        // Each chunk call stores its own body as a complete file. With index set, a second chunk
        // finds the first chunk's file in place; without overwrite it lands under a numbered name
        // such as "a (1).txt". The service, by contrast, joins a threaded upload's chunks into one
        // file.
        if (c.param("index") != null) {
            // A threaded upload's chunk: the upload stays open for its finish call.
            pending.addProperty("stored", idOf(target));
            uploads.put(uploadId, pending);
        }
        send(c.ex, 200, "text/plain; charset=utf-8", idOf(target).getBytes("UTF-8"));
    }

    /** Locks: POST takes the lock, Locks(id)/Refresh renews it, DELETE or Locks(id)/CheckIn gives it back. */
    void lock(Call c, File f, String lockId, String sub) throws IOException {
        String id = idOf(f);
        JsonObject held = locks.get(id);
        if ("DELETE".equals(c.verb) || "DELETE".equals(sub) || "CheckIn".equalsIgnoreCase(sub)) {
            if (held == null || (lockId != null && !"item".equals(lockId) && !lockId.equals(text(held, "LockId", null)))) {
                throw new HttpError(404, "No such lock");
            }
            locks.remove(id);
        } else if ("Refresh".equalsIgnoreCase(sub) || c.param("lockToken") != null) {
            if (held == null) {
                throw new HttpError(404, "No such lock");
            }
            held.addProperty("ExpirationDate", iso(new Date(System.currentTimeMillis()
                    + 60000L * held.get("ExpirationTimeInMinutes").getAsInt())));
        } else {
            if (held != null) {
                throw new HttpError(409, "The file is locked");
            }
            JsonObject body = c.body();
            int minutes = body.has("ExpirationTimeInMinutes") && !body.get("ExpirationTimeInMinutes").isJsonNull()
                    ? body.get("ExpirationTimeInMinutes").getAsInt() : 60;
            String lid = UUID.randomUUID().toString();
            JsonObject lock = obj("FileLock", lid, c.api() + "Items(" + id + ")/Locks(" + lid + ")");
            lock.addProperty("LockId", lid);
            lock.addProperty("LockType", text(body, "LockType", "SoftLock"));
            lock.addProperty("ExpirationTimeInMinutes", minutes);
            lock.addProperty("ExpirationDate", iso(new Date(System.currentTimeMillis() + 60000L * minutes)));
            locks.put(id, lock);
        }
        json(c.ex, 200, item(c, f, ""));
    }

    /** Items/Search: the files and folders whose name holds the query. */
    void search(Call c) throws IOException {
        String q = c.param("query") == null ? "" : c.param("query").toLowerCase();
        JsonArray results = new JsonArray();
        List<File> todo = new ArrayList<File>(children(root));
        while (!todo.isEmpty()) {
            File f = todo.remove(0);
            if (f.isDirectory()) {
                todo.addAll(children(f));
            }
            if (q.length() > 0 && f.getName().toLowerCase().contains(q)) {
                JsonObject r = obj("SearchResult", null, null);
                r.remove("Id");
                r.remove("url");
                r.addProperty("ItemID", idOf(f));
                r.addProperty("ItemType", f.isDirectory() ? "Folder" : "File");
                r.addProperty("FileName", f.getName());
                r.addProperty("DisplayName", f.getName());
                r.addProperty("ParentID", idOf(f.getParentFile()));
                r.addProperty("ParentSemanticPath", rel(f.getParentFile()));
                r.addProperty("Path", idPath(f));
                r.addProperty("Size", size(f));
                r.addProperty("StreamID", idOf(f));
                r.addProperty("CreationDate", iso(created(f)));
                r.addProperty("CreatorFirstName", firstName);
                r.addProperty("CreatorLastName", lastName);
                r.addProperty("CreatorName", firstName + " " + lastName);
                r.addProperty("Details", descriptions.get(idOf(f)));
                results.add(r);
            }
        }
        JsonObject o = obj("SearchResults", null, null);
        o.remove("Id");
        o.remove("url");
        o.add("Results", results);
        json(c.ex, 200, o);
    }

    /** Items(top): the account's top folder, which lists the home folder beside the connectors folders shown. */
    void topFolder(Call c, String action) throws IOException {
        List<JsonElement> list = new ArrayList<JsonElement>();
        list.add(item(c, root, ""));
        if (fileSharesShown) {
            list.add(fileSharesItem(c));
        }
        if (favoritesShown) {
            list.add(favoritesItem(c, favorites.size()));
        }
        if ("Children".equalsIgnoreCase(action)) {
            json(c.ex, 200, page(c, list));
        } else if (action == null) {
            JsonObject o = obj("Folder", "top", c.api() + "Items(top)");
            o.addProperty("Name", "Top");
            o.addProperty("FileName", "Top");
            o.addProperty("FileCount", 0);
            JsonObject info = obj("ItemInfo", "top", c.api() + "Items(top)/Info");
            info.addProperty("CanView", true);
            o.add("Info", info);
            if (expands(c).contains("Children")) {
                JsonArray children = new JsonArray();
                for (JsonElement e : list) {
                    children.add(e);
                }
                o.add("Children", children);
            }
            json(c.ex, 200, o);
        } else {
            throw new HttpError(404, "Not supported by this server: Items(top)/" + action);
        }
    }

    /** Items(favorites) and its children: the favourite items. */
    void favoritesFolder(Call c, String action) throws IOException {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (String id : new ArrayList<String>(favorites.keySet())) {
            File f = fileOrNull(id);
            if (f != null) {
                list.add(item(c, f, "Parent"));
            }
        }
        if ("Children".equalsIgnoreCase(action)) {
            json(c.ex, 200, page(c, list));
        } else if (action == null && "POST".equals(c.verb)) {
            favorite(c, null);
        } else if (action == null) {
            JsonObject o = favoritesItem(c, list.size());
            if (expands(c).contains("Children")) {
                JsonArray children = new JsonArray();
                for (JsonElement e : list) {
                    children.add(e);
                }
                o.add("Children", children);
            }
            json(c.ex, 200, o);
        } else {
            throw new HttpError(404, "Not supported by this server: Items(favorites)/" + action);
        }
    }

    JsonObject favoritesItem(Call c, int count) {
        JsonObject o = obj("Folder", "favorites", c.api() + "Items(favorites)");
        o.addProperty("Name", "Favorites");
        o.addProperty("FileName", "Favorites");
        o.addProperty("FileCount", count);
        o.add("Parent", obj("Folder", "top", c.api() + "Items(top)"));
        JsonObject info = obj("ItemInfo", "favorites", c.api() + "Items(favorites)/Info");
        info.addProperty("CanView", true);
        o.add("Info", info);
        return o;
    }

    /** Items(c-cifs): the network-share connectors folder, its children, and a new connector (SymbolicLink) in it. */
    void fileSharesFolder(Call c, String action) throws IOException {
        List<JsonElement> list = new ArrayList<JsonElement>(getFileShares());
        if ("Children".equalsIgnoreCase(action)) {
            json(c.ex, 200, page(c, list));
        } else if ("SymbolicLink".equalsIgnoreCase(action) && "POST".equals(c.verb)) {
            JsonObject link = c.body();
            String name = text(link, "Name", null);
            if (name == null || name.trim().length() == 0 || text(link, "Link", null) == null) {
                throw new HttpError(400, "Name and Link are required");
            }
            String lid = "sl" + UUID.randomUUID().toString().replace("-", "");
            link.addProperty("odata.type", TYPE + "SymbolicLink");
            link.addProperty("Id", lid);
            link.addProperty("url", c.api() + "Items(" + lid + ")");
            link.addProperty("FileName", name);
            link.add("Parent", obj("Folder", "c-cifs", c.api() + "Items(c-cifs)"));
            fileShares.add(link);
            json(c.ex, 200, link);
        } else if (action == null) {
            JsonObject o = fileSharesItem(c);
            if (expands(c).contains("Children")) {
                JsonArray children = new JsonArray();
                for (JsonElement e : list) {
                    children.add(e);
                }
                o.add("Children", children);
            }
            json(c.ex, 200, o);
        } else {
            throw new HttpError(404, "Not supported by this server: Items(c-cifs)/" + action);
        }
    }

    /** The API root that serves the file: the SharePoint provider's for what a library holds, else the service's. */
    String api(Call c, File f) {
        return library(f) != null ? c.host + "/sp/v3/" : c.api();
    }

    /** The SharePoint library that is or holds the file, or null. */
    File library(File f) {
        for (File p = f.getAbsoluteFile(); p != null; p = p.equals(root) ? null : p.getParentFile()) {
            if (libraries.containsKey(p)) {
                return p;
            }
        }
        return null;
    }

    /**
     * A library's metadata: the library itself has the tag "ContentTypes" listing its content type; an item in it
     * has a text tag per column of that content type, whose value is the one last posted to Items(id)/Metadata.
     */
    JsonArray libraryMetadata(File f) {
        File library = library(f);
        String[] type = libraries.get(library);
        JsonArray tags = new JsonArray();
        JsonArray types = new JsonArray();
        types.add(type[0]);
        if (f.getAbsoluteFile().equals(library)) {
            JsonObject tag = metadataTag("ContentTypes", "ChoiceCheckbox", types);
            tag.add("Values", types);
            tag.addProperty("Value", type[0]);
            tag.addProperty("IsHidden", true);
            tags.add(tag);
            return tags;
        }
        for (int i = 1; i < type.length; i++) {
            JsonObject tag = metadataTag(type[i], "Text", types);
            if (metadata.get(idOf(f)) != null) {
                for (JsonElement m : metadata.get(idOf(f))) {
                    if (type[i].equals(text(m.getAsJsonObject(), "Name", null))) {
                        tag.add("Value", m.getAsJsonObject().get("Value"));
                    }
                }
            }
            tags.add(tag);
        }
        return tags;
    }

    static JsonObject metadataTag(String name, String fieldType, JsonArray contentTypes) {
        JsonObject tag = new JsonObject();
        tag.addProperty("odata.type", TYPE + "MetadataTag");
        tag.addProperty("Name", name);
        tag.addProperty("InternalName", name);
        tag.addProperty("FieldType", fieldType);
        tag.addProperty("IsRequired", false);
        tag.addProperty("IsHidden", false);
        tag.add("ContentTypes", contentTypes);
        return tag;
    }

    JsonObject fileSharesItem(Call c) {
        JsonObject o = obj("Folder", "c-cifs", c.api() + "Items(c-cifs)");
        o.addProperty("Name", "File Shares");
        o.addProperty("FileName", "File Shares");
        o.addProperty("FileCount", 0);
        o.add("Parent", obj("Folder", "top", c.api() + "Items(top)"));
        JsonObject info = obj("ItemInfo", "c-cifs", c.api() + "Items(c-cifs)/Info");
        info.addProperty("CanAddFolder", true);
        info.addProperty("CanView", true);
        o.add("Info", info);
        return o;
    }

    /** cifs/v3/Items/ByPath: the network share at a UNC path, for a caller that gives a user name and password. */
    void shareItem(Call c) throws IOException {
        String share = c.param("path");
        String auth = c.ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6) || !signedIn(c.ex)) {
            throw new HttpError(401, "Credentials required");
        }
        if (share == null || !share.matches("\\\\\\\\[^\\\\]+\\\\.+")) {
            throw new HttpError(404, "No share at " + share);
        }
        // No network share is opened. Any path shaped like \\host\share answers a folder named
        // after its last backslash segment, with an id made from the path itself. The service's
        // connector instead reaches the share with the given credentials.
        String sid = Base64.getUrlEncoder().withoutPadding().encodeToString(share.getBytes("UTF-8"));
        JsonObject o = obj("Folder", sid, c.host + "/cifs/v3/Items(" + sid + ")");
        o.addProperty("Name", share.substring(share.lastIndexOf('\\') + 1));
        o.addProperty("Path", share);
        json(c.ex, 200, o);
    }

    /** POST a favourite (its Item's StreamID or Id) / DELETE FavoriteFolders(id). */
    void favorite(Call c, String id) throws IOException {
        if ("DELETE".equals(c.verb)) {
            if (id == null || favorites.remove(id) == null) {
                throw new HttpError(404, "Not a favourite");
            }
            send(c.ex, 204, null, null);
            return;
        }
        if ("POST".equals(c.verb)) {
            JsonObject body = c.body();
            JsonObject it = body.has("Item") ? body.getAsJsonObject("Item")
                    : body.has("Folder") ? body.getAsJsonObject("Folder") : new JsonObject();
            String itemId = text(it, "StreamID", text(it, "Id", null));
            File f = file(itemId);
            favorites.put(idOf(f), new Date());
            JsonObject fav = obj("FavoriteFolder", idOf(f), c.api() + "FavoriteFolders(" + idOf(f) + ")");
            fav.add("Folder", item(c, f, ""));
            json(c.ex, 200, fav);
            return;
        }
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (String fid : new ArrayList<String>(favorites.keySet())) {
            File f = fileOrNull(fid);
            if (f != null && (id == null || id.equals(fid))) {
                JsonObject fav = obj("FavoriteFolder", fid, c.api() + "FavoriteFolders(" + fid + ")");
                fav.add("Folder", item(c, f, ""));
                list.add(fav);
            }
        }
        json(c.ex, 200, feed(c, list));
    }

    // ---- shares ----

    void shares(Call c, String id, List<Seg> rest) throws IOException {
        String action = rest.isEmpty() ? null : rest.get(0).name;
        if (id == null && "POST".equals(c.verb)) {
            JsonObject share = c.body();
            String sid = "s" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            share.addProperty("odata.type", TYPE + "Share");
            share.addProperty("Id", sid);
            share.addProperty("url", c.api() + "Shares(" + sid + ")");
            share.addProperty("AliasID", sid);
            share.addProperty("Uri", c.host + "/d-" + sid);
            share.addProperty("ShareType", "Request".equalsIgnoreCase(action) ? "Request"
                    : text(share, "ShareType", "Send"));
            share.addProperty("CreationDate", iso(new Date()));
            share.add("Creator", user(c));
            for (String flag : new String[]{"RequireUserInfo", "IsViewOnly", "HasSentMessage"}) {
                if (!share.has(flag)) {
                    share.addProperty(flag, false);
                }
            }
            JsonArray items = new JsonArray();
            if (share.has("Items") && share.get("Items").isJsonArray()) {
                for (JsonElement e : share.getAsJsonArray("Items")) {
                    // Shares/Send names its items by id; a new share carries item objects.
                    String itemId = e.isJsonPrimitive() ? e.getAsString()
                            : text(e.getAsJsonObject(), "Id", text(e.getAsJsonObject(), "StreamID", null));
                    items.add(item(c, file(itemId), ""));
                }
            }
            share.add("Items", items);
            if (text(share, "FolderId", null) != null) {
                // Shares/Request names by id the folder that the requested files are uploaded into.
                share.add("Parent", item(c, file(text(share, "FolderId", null)), ""));
            }
            if ("Send".equalsIgnoreCase(action)) {
                shares.put(sid, share);
                send(c.ex, 204, null, null);
                return;
            }
            shares.put(sid, share);
            json(c.ex, 200, share);
            return;
        }
        JsonObject share = id == null ? null : shares.get(id);
        if (share == null) {
            throw new HttpError(404, "No share " + id);
        }
        if (action == null) {
            json(c.ex, 200, share);
        } else if (action.equalsIgnoreCase("Items")) {
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (JsonElement e : share.getAsJsonArray("Items")) {
                list.add(e);
            }
            json(c.ex, 200, feed(c, list));
        } else if (action.equalsIgnoreCase("Download")) {
            String name = c.param("name");
            String itemId = rest.get(0).id;
            for (JsonElement e : share.getAsJsonArray("Items")) {
                String eid = e.getAsJsonObject().get("Id").getAsString();
                File f = fileOrNull(eid);
                if (f != null && (itemId != null ? itemId.equals(eid) : name == null || name.equals(f.getName()))) {
                    download(c, f);
                    return;
                }
            }
            throw new HttpError(404, "No such item in the share");
        } else {
            throw new HttpError(404, "Not supported by this server: Shares/" + action);
        }
    }

    /**
     * A share's link (its Uri), opened by whoever holds it: a share of one file gives that file's bytes; a share of
     * several gives a page that links each file, and "?id=" with one of their ids gives that file's bytes.
     */
    void shareLink(Call c, String id) throws IOException {
        JsonObject share = shares.get(id);
        if (share == null || share.getAsJsonArray("Items").size() == 0) {
            throw new HttpError(404, "No share of files: " + id);
        }
        JsonArray items = share.getAsJsonArray("Items");
        if (items.size() > 1 && c.param("id") == null) {
            StringBuilder html = new StringBuilder("<html><body><ul>");
            for (JsonElement e : items) {
                File f = fileOrNull(e.getAsJsonObject().get("Id").getAsString());
                if (f != null) {
                    html.append("<li><a href=\"/d-").append(enc(id)).append("?id=").append(enc(idOf(f))).append("\">")
                            .append(f.getName().replace("&", "&amp;").replace("<", "&lt;")).append("</a></li>");
                }
            }
            send(c.ex, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes("UTF-8"));
            return;
        }
        String itemId = c.param("id") != null ? c.param("id") : items.get(0).getAsJsonObject().get("Id").getAsString();
        for (JsonElement e : items) {
            File f = fileOrNull(e.getAsJsonObject().get("Id").getAsString());
            if (itemId.equals(e.getAsJsonObject().get("Id").getAsString()) && f != null) {
                download(c, f);
                return;
            }
        }
        throw new HttpError(404, "The shared file is gone");
    }

    // ---- the web viewer ----

    /** The viewer links given so far: token to the id of the item it shows. */
    private final Map<String, String> viewerTokens = new ConcurrentHashMap<String, String>();

    /** ContentViewer/Link: the viewer page for the item at ItemUrl, and the token and item URL to post it. */
    void contentViewerLink(Call c) throws IOException {
        String itemUrl = text(c.body(), "ItemUrl", "");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Items\\('?([^')]*)'?\\)").matcher(itemUrl);
        File f = file(m.find() ? m.group(1) : null);
        String token = UUID.randomUUID().toString().replace("-", "");
        viewerTokens.put(token, idOf(f));
        JsonObject body = new JsonObject();
        body.addProperty("Token", token);
        body.addProperty("ItemUrl", itemUrl);
        JsonObject redirection = new JsonObject();
        redirection.addProperty("odata.type", TYPE + "Redirection");
        redirection.addProperty("Uri", c.host + "/viewer");
        redirection.addProperty("Body", body.toString());
        JsonObject link = new JsonObject();
        link.addProperty("odata.type", TYPE + "ItemProtocolLink");
        link.add("Redirection", redirection);
        json(c.ex, 200, link);
    }

    /** The viewer page: posted a link's token and item URL (as a form), it shows that item's name and size. */
    void viewer(Call c) throws IOException {
        Map<String, String> p = form(new String(readAll(c.ex.getRequestBody()), "UTF-8"));
        String id = p.get("Token") == null ? null : viewerTokens.get(p.get("Token"));
        File f = fileOrNull(id);
        if (f == null || p.get("ItemUrl") == null || !p.get("ItemUrl").endsWith("Items(" + id + ")")) {
            throw new HttpError(403, "Not a viewer link");
        }
        String name = f.getName().replace("&", "&amp;").replace("<", "&lt;");
        // The page shows only the file's name and total size, not its content, unlike the
        // service's viewer, which renders the document.
        send(c.ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + name + "</title></head><body><h1>"
                + name + "</h1><p>" + size(f) + " bytes</p></body></html>").getBytes("UTF-8"));
    }

    // ---- JSON of the stored items ----

    JsonObject item(Call c, File f, String expand) throws IOException {
        boolean dir = f.isDirectory();
        String id = idOf(f);
        JsonObject o = obj(dir ? "Folder" : notes.contains(id) ? "Note" : "File", id, api(c, f) + "Items(" + id + ")");
        String name = f.getName();
        o.addProperty("Name", name);
        o.addProperty("FileName", name);
        o.addProperty("Description", descriptions.get(id) == null ? "" : descriptions.get(id));
        o.addProperty("CreationDate", iso(created(f)));
        o.addProperty("ProgenyEditDate", iso(new Date(lastEdit(f))));
        o.addProperty("CreatorFirstName", firstName);
        o.addProperty("CreatorLastName", lastName);
        o.addProperty("CreatorNameShort", firstName + " " + (lastName.length() > 0 ? lastName.charAt(0) + "." : ""));
        o.addProperty("FileSizeBytes", size(f));
        o.addProperty("IsHidden", false);
        o.addProperty("Path", idPath(f));
        o.addProperty("StreamID", id);
        o.add("Zone", zone(c));
        JsonObject info = obj("ItemInfo", id, c.api() + "Items(" + id + ")/Info");
        // Every item grants the user each of these rights, whether it is a file or a folder and
        // wherever it sits. On the service, these flags follow the item's permissions for the
        // signed-in user.
        for (String right : new String[]{"CanAddFolder", "CanDeleteChildItems", "CanDownload", "CanManagePermissions",
                "CanSend", "CanUpload", "CanView"}) {
            info.addProperty(right, true);
        }
        info.addProperty("CanDeleteCurrentItem", !f.equals(root));
        info.addProperty("IsAStartFolder", f.equals(root));
        o.add("Info", info);
        if (favorites.containsKey(id)) {
            JsonObject fav = obj("Favorite", id, c.api() + "FavoriteFolders(" + id + ")");
            o.add("Favorite", fav);
        }
        if (metadata.get(id) != null) {
            o.add("Metadata", metadata.get(id));
        }
        if (library(f) != null) {
            o.add("Metadata", libraryMetadata(f));
        }
        o.addProperty("MetadataUrl", c.api() + "Items(" + id + ")/Metadata");
        if (!f.equals(root)) {
            File p = f.getParentFile();
            JsonObject parent = obj("Folder", idOf(p), api(c, p) + "Items(" + idOf(p) + ")");
            parent.addProperty("Name", p.getName());
            parent.addProperty("FileName", p.getName());
            parent.addProperty("Path", idPath(p));
            if (expand.contains("Parent/Info")) {
                parent.add("Info", item(c, p, "").get("Info"));
            }
            if (expand.contains("Parent/Metadata") && library(p) != null) {
                parent.add("Metadata", libraryMetadata(p));
            }
            o.add("Parent", parent);
        } else {
            // The home folder sits in the account's top folder, as on the service.
            o.add("Parent", obj("Folder", "top", c.api() + "Items(top)"));
        }
        if (dir) {
            List<File> kids = children(f);
            int files = 0;
            for (File k : kids) {
                files += k.isFile() ? 1 : 0;
            }
            o.addProperty("FileCount", files);
            if (expand.contains("Children")) {
                JsonArray arr = new JsonArray();
                for (File k : kids) {
                    arr.add(item(c, k, ""));
                }
                o.add("Children", arr);
            }
        } else {
            o.addProperty("Hash", md5(f));
            JsonObject lock = locks.get(id);
            if (lock != null && lock.has("ExpirationDate")
                    && parseIso(lock.get("ExpirationDate").getAsString()).before(new Date())) {
                locks.remove(id);
                lock = null;
            }
            if (lock != null) {
                o.add("FileLockInfo", lock);
                o.add("LockedBy", user(c));
            }
        }
        return o;
    }

    /**
     * Every request is answered as the one user given to the constructor, whatever username signed
     * in or which token came with the request. The name stored against a token is never read here,
     * whereas the service answers as the token's own user.
     */
    JsonObject user(Call c) {
        JsonObject u = ref(c, "User", userId, "Users");
        u.addProperty("Name", firstName + " " + lastName);
        u.addProperty("Username", email);
        u.addProperty("Email", email);
        u.addProperty("Domain", DOMAIN);
        u.addProperty("FirstName", firstName);
        u.addProperty("LastName", lastName);
        u.addProperty("FullName", firstName + " " + lastName);
        u.addProperty("FullNameShort", firstName + " " + (lastName.length() > 0 ? lastName.charAt(0) + "." : ""));
        u.addProperty("Company", company);
        JsonArray roles = new JsonArray();
        roles.add("CanCreateFolders");
        if (!libraries.isEmpty()) {
            roles.add("CreateSharePointConnectors");
        }
        u.add("Roles", roles);
        JsonObject account = ref(c, "Account", accountId, "Accounts");
        account.addProperty("CompanyName", company);
        account.addProperty("IsFreeTrial", false);
        account.addProperty("PlanTrack", "Local");
        // The account's policies: this server sets no restrictions but the app lock, if one is required.
        JsonObject security = obj("MobileSecuritySettings", accountId, c.api() + "Accounts(" + accountId + ")/MobileSecuritySettings");
        security.addProperty("EnableAutoLogin", true);
        security.addProperty("EnableOfflineCache", true);
        security.addProperty("EnableOpenExternal", true);
        security.addProperty("PinLockType", pinLockType);
        security.addProperty("PinLockMaxAttempts", 0);
        security.addProperty("PoisonPillInterval", poisonPillInterval);
        security.addProperty("RestrictModifiedDevices", false);
        account.add("MobileSecuritySettings", security);
        JsonObject prefs = obj("AccountPreferences", accountId, c.api() + "Accounts(" + accountId + ")/Preferences");
        for (String p : new String[]{"EnableClientSend", "EnableEditor", "AllowDownloadNotificationsWithoutAdmin",
                "EnableDocumentApprovalWorkflow"}) {
            prefs.addProperty(p, true);
        }
        for (String p : new String[]{"EnableMultipleZones", "EnableViewOnly",
                "IsArchiveAccount", "IsFINRA", "RequireLoginOnDownload", "RequireLoginOnUpload",
                "ShowDownloadLinkInUploadNotification"}) {
            prefs.addProperty(p, false);
        }
        // Shares may be kept with no expiry (-1).
        prefs.addProperty("ShareIDMaxExpirationDays", -1);
        account.add("Preferences", prefs);
        u.add("Account", account);
        JsonObject home = obj("Folder", idOf(root), c.api() + "Items(" + idOf(root) + ")");
        home.addProperty("Name", root.getName());
        u.add("HomeFolder", home);
        u.add("DefaultZone", zone(c));
        return u;
    }

    JsonObject zone(Call c) {
        JsonObject z = obj("Zone", "local", c.api() + "Zones(local)");
        z.addProperty("Name", "Local");
        z.addProperty("ZoneType", "Standard");
        z.addProperty("ZoneServices", "StorageZone, NetworkShareConnector");
        return z;
    }

    JsonObject ref(Call c, String type, String id, String set) {
        return obj(type, id, c.api() + set + "(" + id + ")");
    }

    static JsonObject obj(String type, String id, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("odata.type", TYPE + type);
        o.addProperty("Id", id);
        o.addProperty("url", url);
        return o;
    }

    static JsonObject feed(Call c, List<JsonElement> list) {
        JsonObject o = new JsonObject();
        o.addProperty("odata.metadata", c.api() + "$metadata");
        o.addProperty("odata.count", list.size());
        JsonArray arr = new JsonArray();
        for (JsonElement e : list) {
            arr.add(e);
        }
        o.add("value", arr);
        return o;
    }

    /** The feed of the part of the list that $skip and $top select; its odata.count is the whole list's, as in OData. */
    static JsonObject page(Call c, List<JsonElement> list) {
        int skip = c.param("$skip") == null ? 0 : Integer.parseInt(c.param("$skip"));
        int top = c.param("$top") == null ? Integer.MAX_VALUE : Integer.parseInt(c.param("$top"));
        int from = Math.min(skip, list.size());
        JsonObject o = feed(c, list.subList(from, (int) Math.min((long) from + top, list.size())));
        o.addProperty("odata.count", list.size());
        return o;
    }

    static String expands(Call c) {
        return c.param("$expand") == null ? "" : c.param("$expand");
    }

    static String text(JsonObject o, String name, String fallback) {
        return o != null && o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : fallback;
    }

    // ---- the directory ----

    /** The id of a file: "fo"/"fi" and its path below the root, Base64 (URL-safe). */
    String idOf(File f) {
        String rel = rel(f);
        String code = Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return (f.isDirectory() ? "fo" : "fi") + code;
    }

    String rel(File f) {
        String r = root.toURI().relativize(f.getAbsoluteFile().toURI()).getPath();
        while (r.endsWith("/")) {
            r = r.substring(0, r.length() - 1);
        }
        return "/" + r;
    }

    /** The ids of the folders from the root down to the file, "/id/id/id". */
    String idPath(File f) {
        StringBuilder path = new StringBuilder();
        for (File p = f; p != null; p = p.equals(root) ? null : p.getParentFile()) {
            path.insert(0, "/" + idOf(p));
        }
        return path.toString();
    }

    File fileOrNull(String id) {
        if (id == null) {
            return null;
        }
        if (id.equalsIgnoreCase("home") || id.equalsIgnoreCase("root")) {
            return root;
        }
        JsonObject share = shares.get(id);
        if (share != null && share.has("Parent")) {
            // A request share's alias stands for the folder its uploads go into.
            return fileOrNull(text(share.getAsJsonObject("Parent"), "Id", null));
        }
        if (id.length() < 2 || !(id.startsWith("fo") || id.startsWith("fi"))) {
            return null;
        }
        String rel;
        try {
            rel = new String(Base64.getUrlDecoder().decode(id.substring(2)), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        File f = rel.equals("/") ? root : new File(root, rel.substring(1));
        if (rel.contains("/../") || rel.endsWith("/..") || !f.exists() || isPart(f)) {
            return null;
        }
        return f;
    }

    File file(String id) {
        File f = fileOrNull(id);
        if (f == null) {
            throw new HttpError(404, "No item " + id);
        }
        return f;
    }

    File byPath(File base, String path) {
        if (path == null) {
            throw new HttpError(400, "path is required");
        }
        File f = base;
        for (String part : path.split("/")) {
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                throw new HttpError(400, "Invalid path");
            }
            f = new File(f, part);
        }
        if (!f.exists() || isPart(f)) {
            throw new HttpError(404, "No item at " + path);
        }
        return f;
    }

    static boolean isPart(File f) {
        return f.getName().startsWith(".upload") && f.getName().endsWith(".part");
    }

    static List<File> children(File dir) {
        File[] list = dir.listFiles();
        List<File> out = new ArrayList<File>();
        if (list != null) {
            Arrays.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : list) {
                if (!isPart(f)) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        for (File k : children(f)) {
            total += size(k);
        }
        return total;
    }

    static long lastEdit(File f) {
        long last = f.lastModified();
        if (f.isDirectory()) {
            for (File k : children(f)) {
                last = Math.max(last, lastEdit(k));
            }
        }
        return last;
    }

    static Date created(File f) throws IOException {
        return new Date(Files.readAttributes(f.toPath(), BasicFileAttributes.class).creationTime().toMillis());
    }

    static void delete(File f) throws IOException {
        if (f.isDirectory()) {
            for (File k : f.listFiles()) {
                delete(k);
            }
        }
        Files.delete(f.toPath());
    }

    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdir()) {
                throw new IOException("Cannot create " + to);
            }
            for (File k : from.listFiles()) {
                copy(k, new File(to, k.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String md5(File f) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP helpers ----

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static Date parseIso(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (raw == null) {
            return p;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (pair.length() > 0) {
                p.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
        return p;
    }

    static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
    }

    /** An OData error: {"code": ..., "message": {"lang": "en-US", "value": ...}}. */
    static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", status == 404 ? "NotFound" : status == 401 ? "Unauthorized" : "Error");
        JsonObject m = new JsonObject();
        m.addProperty("lang", "en-US");
        m.addProperty("value", message);
        o.add("message", m);
        try {
            json(ex, status, o);
        } catch (IOException e) {
            // headers already sent
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (status == 204 || body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
