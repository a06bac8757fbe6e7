// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: a signed-in API session: the client plus resumable downloads,
// uploads and cancelling all of them.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.h.a.e_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Session extends com.pelvaro.sharefile.api.j.a_2 {
    private final AtomicBoolean cancelled = new AtomicBoolean();

    protected Session(com.pelvaro.sharefile.api.b.b_2 token) {
        super(token);
    }

    /** Stops every running download and upload of this session. */
    public void cancelAll() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /** A download of the item (id or URL) from the byte offset into out. */
    public com.pelvaro.sharefile.api.h.a_2 a(String name, String itemId, long offset, OutputStream out,
                                             com.pelvaro.sharefile.api.h.c_2.a_2 listener, String user, String password)
            throws m, URISyntaxException, UnsupportedEncodingException {
        URI item = new URI(itemId);
        if (!item.isAbsolute()) {
            item = a(itemId);
        }
        String url = p().c(item, true).g(a().f());
        return new com.pelvaro.sharefile.api.h.a_2(url, offset, out, this, listener, new CookieManager(), user, password);
    }

    /** An upload into the folder (its URL, or the id when the URL is null). */
    public e_2 a(String destinationId, String details, Object folderUrl, String name, long size, boolean overwrite,
                 InputStream stream, e_2.a_2 listener, String user, String password, Object sourceUri,
                 boolean threaded) throws URISyntaxException {
        return a(destinationId, details, folderUrl, name, size, overwrite, stream, listener, user, password, sourceUri,
                threaded, null);
    }

    /** An upload into the folder with the given upload method ("Standard", "Threaded", ...). */
    public e_2 a(String destinationId, String details, Object folderUrl, String name, long size, boolean overwrite,
                 InputStream stream, e_2.a_2 listener, String user, String password, Object sourceUri,
                 boolean threaded, String method) throws URISyntaxException {
        String folder = folderUrl != null && folderUrl.toString().length() > 0 ? folderUrl.toString()
                : a(destinationId).toString();
        return new e_2(this, folder, name, details, size, overwrite, stream, listener, user, password, method);
    }
}
