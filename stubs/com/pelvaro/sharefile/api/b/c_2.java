// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the OAuth token requests (sign-in code, SAML assertion,
// refresh) against the account's "/oauth/token" address.
package com.pelvaro.sharefile.api.b;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvaro.sharefile.api.f.h;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.f.n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

public class c_2 {
    public c_2() {
    }

    /** Exchanges the code of a finished web sign-in for a token. */
    public b_2 a(e_2 signIn, String clientId, String clientSecret) throws m {
        return request(signIn.tokenUrl(), "grant_type=authorization_code&code=" + enc(signIn.code)
                + "&client_id=" + enc(clientId) + "&client_secret=" + enc(clientSecret), signIn.subdomain,
                signIn.appCp, signIn.apiCp);
    }

    /** Exchanges a SAML assertion for a token; the answer goes to the callback. */
    public void a(String subdomain, String domain, String clientId, String clientSecret, String samlToken,
                  com.pelvaro.sharefile.api.i.b_2 callback) {
        try {
            callback.a(request(b_2.hostUrl(subdomain, domain) + "/oauth/token",
                    "grant_type=" + enc("urn:ietf:params:oauth:grant-type:saml2-bearer") + "&saml=" + enc(samlToken)
                            + "&client_id=" + enc(clientId) + "&client_secret=" + enc(clientSecret),
                    subdomain, domain, null));
        } catch (m e) {
            callback.a(e);
        }
    }

    /** Gets a new token with the refresh token of the old one. */
    public b_2 a(b_2 token, String clientId, String clientSecret) throws m {
        return request(token.route(token.g() + "/oauth/token"), "grant_type=refresh_token&refresh_token=" + enc(token.c())
                        + "&client_id=" + enc(clientId) + "&client_secret=" + enc(clientSecret),
                token.e(), token.getControlPlane(), token.d());
    }

    private static b_2 request(String url, String form, String subdomain, String appCp, String apiCp) throws m {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            byte[] body = form.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            if (status == 401 || status == 400) {
                throw new h(URI.create(url), null, read(conn.getErrorStream()));
            }
            if (status >= 300) {
                throw new n(status, read(conn.getErrorStream()));
            }
            JsonObject json = JsonParser.parseString(read(conn.getInputStream())).getAsJsonObject();
            return new b_2(text(json, "access_token", null), text(json, "refresh_token", null),
                    text(json, "token_type", "bearer"), text(json, "appcp", appCp), text(json, "apicp", apiCp),
                    text(json, "subdomain", subdomain),
                    json.has("expires_in") ? json.get("expires_in").getAsLong() : 0L);
        } catch (m e) {
            throw e;
        } catch (IOException e) {
            throw new com.pelvaro.sharefile.api.f.d_2(url, e);
        } catch (RuntimeException e) {
            throw new m("Invalid token answer from " + url, e);
        }
    }

    private static String text(JsonObject json, String name, String fallback) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : fallback;
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
