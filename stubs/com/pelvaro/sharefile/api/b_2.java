// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the API client. It builds the entity requests and runs them
// over HTTP (HttpURLConnection) against the account's API base URL, with the OAuth bearer token, and
// parses the OData JSON answers into the SF* models.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.f.d_2;
import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.f.h;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.f.n;
import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.i.j;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

public abstract class b_2 implements com.pelvaro.sharefile.api.i.d_2 {
    protected com.pelvaro.sharefile.api.b.b_2 token;

    protected b_2(com.pelvaro.sharefile.api.b.b_2 token) {
        this.token = token;
    }

    /** The token (and with it the API base URL) of this client. */
    public com.pelvaro.sharefile.api.b.b_2 a() {
        return token;
    }

    /** The client requests are run on. */
    public b_2 d() {
        return this;
    }

    @Override
    public String f() {
        return null;
    }

    /** The URL of the account's top folder, which lists the user's home folder beside the connectors. */
    @Override
    public URI g() {
        return URI.create(baseUrl() + "Items(top)");
    }

    /** The URL of the item with the given id. */
    public URI a(String id) throws URISyntaxException {
        return new URI(baseUrl() + "Items(" + id + ")");
    }

    String baseUrl() {
        return token == null ? null : token.f();
    }

    /** The credential store for servers that ask for user name and password, if any. */
    protected j credentialStore() {
        return null;
    }

    protected boolean canRenewToken() {
        return false;
    }

    /** Gets a new access token; true when the request can be sent again. */
    protected boolean renewToken() {
        return false;
    }

    @Override
    public <T> T a(i<T> query) throws m {
        return execute((c_2<T>) query);
    }

    /** A runner for the request; its a() runs it. */
    public <T> Call<T> a(final i<T> query, Object context, Object options) {
        return new Call<T>(this, query);
    }

    /** Opens a download or thumbnail stream; null when the server has none. */
    public InputStream a(k_2 query) throws m {
        return execute(query);
    }

    public static final class Call<T> {
        private final b_2 client;
        private final i<T> query;

        Call(b_2 client, i<T> query) {
            this.client = client;
            this.query = query;
        }

        public T a() throws m {
            return client.a(query);
        }
    }

    <T> T execute(c_2<T> q) throws m {
        String url;
        try {
            url = q.g(baseUrl());
            url = token == null ? url : token.route(url);
        } catch (IOException e) {
            throw new m(e);
        }
        boolean retried = false;
        while (true) {
            HttpURLConnection conn = null;
            try {
                Sdk.debug(q.verb + " " + url);
                conn = (HttpURLConnection) g_2.a(new URL(url));
                conn.setInstanceFollowRedirects(q.followRedirects);
                com.pelvaro.sharefile.api.h.b_2.b(conn, q.verb, q.body == null ? null : "application/json");
                com.pelvaro.sharefile.api.h.b_2.a(conn);
                String user = q.user;
                String password = q.password;
                if (user == null && credentialStore() != null && !isOwnServer(url)) {
                    h_2 stored = credentialStore().a(url, this);
                    if (stored != null) {
                        user = stored.a();
                        password = stored.b();
                    }
                }
                com.pelvaro.sharefile.api.h.b_2.a(conn, token, user, password, null);
                if (q.body != null) {
                    byte[] bytes = com.pelvaro.sharefile.api.g.a.c_2.toJson(q.body).getBytes("UTF-8");
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                }
                int status = com.pelvaro.sharefile.api.h.b_2.c(conn);
                if (status == 401 && !retried && q.user == null && renewToken()) {
                    retried = true;
                    conn.disconnect();
                    continue;
                }
                if (status >= 400) {
                    String message = errorMessage(conn);
                    String challenge = conn.getHeaderField("WWW-Authenticate");
                    conn.disconnect();
                    if (status == 401) {
                        throw new h(URI.create(url), challenge, message);
                    }
                    if (status == 404) {
                        throw new com.pelvaro.sharefile.api.f.i(message);
                    }
                    if (status == 403) {
                        throw new com.pelvaro.sharefile.api.f.j(message);
                    }
                    throw new n(status, message);
                }
                if (q.resultType == InputStream.class) {
                    if (status == 204 || status == 304) {
                        conn.disconnect();
                        return null;
                    }
                    return (T) g_2.b(conn);
                }
                String text = status == 204 ? "" : read(g_2.b(conn));
                conn.disconnect();
                q.response = text;
                if (text.trim().length() == 0) {
                    return null;
                }
                try {
                    return (T) com.pelvaro.sharefile.api.g.a.c_2.fromJson(text, q.resultType);
                } catch (RuntimeException e) {
                    throw new f_2("Invalid answer from " + url, e);
                }
            } catch (ConnectException e) {
                throw new d_2(e);
            } catch (UnknownHostException e) {
                throw new d_2(url, e);
            } catch (NoRouteToHostException e) {
                throw new d_2(url, e);
            } catch (SocketTimeoutException e) {
                throw new d_2(url, e);
            } catch (IOException e) {
                if (conn != null) {
                    conn.disconnect();
                }
                throw new m(url + ": " + e.getMessage(), e);
            }
        }
    }

    private boolean isOwnServer(String url) {
        String base = baseUrl();
        if (base == null) {
            return false;
        }
        return URI.create(url).getHost() != null && URI.create(url).getHost().equalsIgnoreCase(URI.create(base).getHost());
    }

    /** The "message" of an OData error answer, or the HTTP status text. */
    static String errorMessage(HttpURLConnection conn) {
        String text = null;
        try {
            InputStream err = conn.getErrorStream();
            if (err != null) {
                text = read(err);
                com.google.gson.JsonElement json = com.google.gson.JsonParser.parseString(text);
                if (json.isJsonObject() && json.getAsJsonObject().has("message")) {
                    com.google.gson.JsonElement msg = json.getAsJsonObject().get("message");
                    if (msg.isJsonObject() && msg.getAsJsonObject().has("value")) {
                        return msg.getAsJsonObject().get("value").getAsString();
                    }
                    return msg.getAsString();
                }
            }
        } catch (Exception e) {
            // not JSON: the text itself or the status line is the message
        }
        try {
            return text != null && text.length() > 0 ? text : conn.getResponseMessage();
        } catch (IOException e) {
            return null;
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    @Override
    public CapabilitiesEntity h() {
        return new CapabilitiesEntity(this);
    }

    @Override
    public SessionsEntity i() {
        return new SessionsEntity(this);
    }

    @Override
    public UsersEntity j() {
        return new UsersEntity(this);
    }

    @Override
    public FavoriteFoldersEntity k() {
        return new FavoriteFoldersEntity(this);
    }

    @Override
    public WorkflowsEntity l() {
        return new WorkflowsEntity(this);
    }

    @Override
    public FileLocksEntity m() {
        return new FileLocksEntity(this);
    }

    @Override
    public AccessControlsEntity n() {
        return new AccessControlsEntity(this);
    }

    @Override
    public ContactsEntity o() {
        return new ContactsEntity(this);
    }

    @Override
    public ItemsEntity p() {
        return new ItemsEntity(this);
    }

    @Override
    public SharesEntity q() {
        return new SharesEntity(this);
    }

    @Override
    public StorageCentersEntity r() {
        return new StorageCentersEntity(this);
    }

    @Override
    public ZonesEntity s() {
        return new ZonesEntity(this);
    }

    protected final ContentViewerEntity contentViewerEntity() {
        return new ContentViewerEntity(this);
    }

    protected final MetadataEntity metadataEntity() {
        return new MetadataEntity(this);
    }

    protected final ShareAliasesEntity shareAliasesEntity() {
        return new ShareAliasesEntity(this);
    }

    protected final DevicesEntity devicesEntity() {
        return new DevicesEntity(this);
    }
}
