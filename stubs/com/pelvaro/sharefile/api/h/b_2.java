// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: helpers that prepare an HTTP request (verb, headers, sign-in).
package com.pelvaro.sharefile.api.h;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class b_2 {
    /** Sets the verb (PATCH goes as POST with X-Http-Method-Override) and the body content type. */
    public static void b(URLConnection conn, String verb, String contentType) throws IOException {
        if (conn instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) conn;
            if ("PATCH".equalsIgnoreCase(verb)) {
                http.setRequestMethod("POST");
                http.setRequestProperty("X-Http-Method-Override", "PATCH");
            } else {
                http.setRequestMethod(verb);
            }
        }
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
    }

    /** The headers every API request carries. */
    public static void a(URLConnection conn) {
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("X-Http-Method-Override-Allowed", "true");
    }

    /**
     * Signs the request in: with user name and password when given (basic), else with the token
     * (bearer). Cookies stored for the URL are sent along.
     */
    public static void a(URLConnection conn, com.pelvaro.sharefile.api.b.b_2 token, String user, String password,
                         CookieManager cookies) throws UnsupportedEncodingException {
        if (user != null && password != null) {
            String pair = user + ":" + password;
            conn.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(pair.getBytes("UTF-8")));
        } else if (token != null && token.a()) {
            conn.setRequestProperty("Authorization", "Bearer " + token.b());
        }
        if (cookies != null) {
            try {
                Map<String, List<String>> stored = cookies.get(URI.create(conn.getURL().toString()),
                        new java.util.HashMap<String, List<String>>());
                for (Map.Entry<String, List<String>> e : stored.entrySet()) {
                    for (String v : e.getValue()) {
                        conn.addRequestProperty(e.getKey(), v);
                    }
                }
            } catch (IOException e) {
                // no cookies
            }
        }
    }

    /** The HTTP status of the answer. */
    public static int c(URLConnection conn) throws IOException {
        return conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : 200;
    }
}
