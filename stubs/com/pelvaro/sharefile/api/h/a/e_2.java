// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: an upload of a stream into a folder: it asks the folder for an
// upload specification (POST …/Upload2, answered with the address to send the bytes to) and then
// sends the bytes there.
package com.pelvaro.sharefile.api.h.a;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvaro.sharefile.api.Session;
import com.pelvaro.sharefile.api.f.l;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.f.n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class e_2 {
    /** Told about an upload: bytes sent so far, end (size, answer), failure, progress. */
    public interface a_2 {
        void a(long sent);

        void a(long size, String result);

        void a(m error, long offset);

        void a(long progress, long sent, long blockSize);
    }

    private final Session session;
    private final String folderUrl;
    private final String fileName;
    private final String details;
    private final long size;
    private final boolean overwrite;
    private final InputStream stream;
    private final a_2 listener;
    private final String user;
    private final String password;
    private final String method;
    private String spec;

    public e_2(Session session, String folderUrl, String fileName, String details, long size, boolean overwrite,
               InputStream stream, a_2 listener, String user, String password, String method) {
        this.session = session;
        this.folderUrl = folderUrl;
        this.fileName = fileName;
        this.details = details;
        this.size = size;
        this.overwrite = overwrite;
        this.stream = stream;
        this.listener = listener;
        this.user = user;
        this.password = password;
        this.method = method == null ? "Standard" : method;
    }

    /** Uses a stored upload specification (an upload that was interrupted). */
    public void a(String storedSpec) {
        this.spec = storedSpec;
    }

    /** Asks the folder for an upload specification and answers it as JSON text. */
    public String c() throws m {
        JsonObject request = new JsonObject();
        request.addProperty("Method", method);
        request.addProperty("FileName", fileName);
        request.addProperty("FileLength", size);
        request.addProperty("Overwrite", overwrite);
        request.addProperty("Details", details);
        String url = folderUrl + (folderUrl.endsWith("/") ? "" : "/") + "Upload2";
        try {
            HttpURLConnection conn = open(url, "application/json");
            byte[] body = request.toString().getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            spec = answer(conn, url);
            return spec;
        } catch (IOException e) {
            throw new l("Upload specification failed: " + url, e);
        }
    }

    /** Sends the bytes; a(long, String) gets the server's answer for the stored file. */
    public void a(AtomicBoolean cancel) throws m {
        if (spec == null) {
            c();
        }
        long sent = 0;
        try {
            String chunkUri;
            try {
                chunkUri = JsonParser.parseString(spec).getAsJsonObject().get("ChunkUri").getAsString();
            } catch (RuntimeException e) {
                throw new l("Invalid upload specification", e);
            }
            HttpURLConnection conn = open(chunkUri, "application/octet-stream");
            if (size >= 0) {
                conn.setFixedLengthStreamingMode(size);
            } else {
                conn.setChunkedStreamingMode(65536);
            }
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[65536];
            int n;
            try {
                while ((n = stream.read(buf)) > 0) {
                    if ((cancel != null && cancel.get()) || session.isCancelled()) {
                        conn.disconnect();
                        throw new m("Upload cancelled");
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.a(sent);
                    }
                }
            } finally {
                stream.close();
            }
            out.close();
            String result = answer(conn, chunkUri);
            if (listener != null) {
                listener.a(sent, result);
            }
        } catch (m e) {
            if (listener != null) {
                listener.a(e, sent);
            }
            throw e;
        } catch (IOException e) {
            l error = new l("Upload failed: " + e.getMessage(), e);
            if (listener != null) {
                listener.a(error, sent);
            }
            throw error;
        }
    }

    private HttpURLConnection open(String url, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) com.pelvaro.sharefile.api.g_2.a(new URL(url));
        com.pelvaro.sharefile.api.h.b_2.b(conn, "POST", contentType);
        com.pelvaro.sharefile.api.h.b_2.a(conn);
        com.pelvaro.sharefile.api.h.b_2.a(conn, session.a(), user, password, null);
        conn.setDoOutput(true);
        return conn;
    }

    private static String answer(HttpURLConnection conn, String url) throws IOException, m {
        int status = conn.getResponseCode();
        if (status == 401) {
            throw new com.pelvaro.sharefile.api.f.h(java.net.URI.create(url), conn.getHeaderField("WWW-Authenticate"),
                    conn.getResponseMessage());
        }
        if (status >= 400) {
            throw new n(status, conn.getResponseMessage());
        }
        InputStream in = conn.getInputStream();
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
