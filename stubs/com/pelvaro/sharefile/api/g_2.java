// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: plain URLConnection helpers.
package com.pelvaro.sharefile.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class g_2 {
    public static URLConnection a(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        conn.setUseCaches(false);
        return conn;
    }

    public static void a(URLConnection conn) throws IOException {
        conn.connect();
    }

    public static InputStream b(URLConnection conn) throws IOException {
        return conn.getInputStream();
    }
}
