/*
 * Adapts an OkHttp client to the Downloader interface. Every constructor ends in the one taking an
 * OkHttpClient, which keeps the client and its cache. load turns the network policy flags into
 * cache control, runs the request synchronously and wraps a successful body. shutdown closes the
 * cache.
 */
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class ClientDownloader implements Downloader {
    private final Call.Factory client;
    /**
     * Null when the client has no cache, which shutdown checks for.
     */
    private final Cache cache;

    public ClientDownloader(File file) {
        // The cache size is derived from the directory by Utils.
        this(file, Utils.calculateDiskCacheSize(file));
    }

    public ClientDownloader(File file, long maxSize) {
        // The file and context constructors build a new client whose disk cache is limited to
        // maxSize bytes.
        this(new OkHttpClient.Builder().cache(new Cache(file, maxSize)).build());
    }

    public ClientDownloader(Context context) {
        this(Utils.createDefaultCacheDir(context));
    }

    public ClientDownloader(OkHttpClient okHttpClient) {
        this.client = okHttpClient;
        // The cache is read once here, so a client passed in without a cache makes shutdown do
        // nothing.
        this.cache = okHttpClient.cache();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // Policy 0 sends the request with no explicit cache control. Offline-only takes precedence
        // over the read and write cache flags.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // FORCE_CACHE answers only from the cache; with nothing cached OkHttp returns 504,
                // which then fails the status check.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }
        // execute blocks the calling thread, and connection failures surface as IOException.
        okhttp3.Response response = this.client.newCall(requestBuilder.build()).execute();
        int code = response.code();
        // Any status below 300 returns the body stream. Every other status closes the body and
        // throws ResponseException carrying the code and policy.
        if (code < 300) {
            // A non-null cacheResponse marks the result as cached, so the request handler reports
            // a DISK load.
            boolean loadedFromCache = response.cacheResponse() != null;
            ResponseBody body = response.body();
            // The caller owns the returned stream; contentLength is -1 when unknown.
            return new Response(body.byteStream(), loadedFromCache, body.contentLength());
        }
        response.body().close();
        throw new ResponseException(code + " " + response.message(), networkPolicy, code);
    }

    @Override
    public void shutdown() {
        if (this.cache != null) {
            try {
                // A close failure is ignored, so shutdown never throws.
                this.cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
