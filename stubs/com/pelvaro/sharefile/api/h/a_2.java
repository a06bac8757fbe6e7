// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: a download of a URL into a stream, from a byte offset
// (resumable), signed in with the session token or a user name and password.
package com.pelvaro.sharefile.api.h;

import com.pelvaro.sharefile.api.Session;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.f.n;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class a_2 {
    private final String url;
    private final long offset;
    private final OutputStream out;
    private final Session session;
    private final c_2.a_2 listener;
    private final CookieManager cookies;
    private final String user;
    private final String password;

    public a_2(String url, long offset, OutputStream out, Session session, c_2.a_2 listener, CookieManager cookies,
               String user, String password) {
        this.url = url;
        this.offset = offset;
        this.out = out;
        this.session = session;
        this.listener = listener;
        this.cookies = cookies;
        this.user = user;
        this.password = password;
    }

    /** Runs the download until it ends or cancel is set; the output stream is closed at the end. */
    public void a(AtomicBoolean cancel) throws m {
        long done = offset;
        try {
            HttpURLConnection conn = (HttpURLConnection) com.pelvaro.sharefile.api.g_2.a(new URL(url));
            b_2.b(conn, "GET", null);
            b_2.a(conn, session == null ? null : session.a(), user, password, cookies);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = b_2.c(conn);
            if (cookies != null) {
                cookies.put(URI.create(url), conn.getHeaderFields());
            }
            if (status == 401) {
                throw new com.pelvaro.sharefile.api.f.h(URI.create(url), conn.getHeaderField("WWW-Authenticate"),
                        conn.getResponseMessage());
            }
            if (status >= 400) {
                throw new n(status, conn.getResponseMessage());
            }
            if (offset > 0 && status != 206) {
                done = 0;
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[16384];
            int n;
            try {
                while ((cancel == null || !cancel.get()) && (session == null || !session.isCancelled())
                        && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.a(done);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (listener != null) {
                listener.a(done, cancel != null && cancel.get() ? "Cancelled" : null);
            }
        } catch (m e) {
            if (listener != null) {
                listener.a(e, done);
            }
            throw e;
        } catch (IOException e) {
            m error = new com.pelvaro.sharefile.api.f.d_2(url, e);
            if (listener != null) {
                listener.a(error, done);
            }
            throw error;
        }
    }
}
