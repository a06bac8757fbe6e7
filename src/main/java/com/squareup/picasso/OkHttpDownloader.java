package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    /**
     * Default client: 15 s connect timeout, 20 s read and write timeouts.
     */
    private static OkHttpClient createDefaultClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(20000, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(20000, TimeUnit.MILLISECONDS);
        return okHttpClient;
    }

    public OkHttpDownloader(final Context context) {
        this(Utils.createDefaultCacheDir(context));
    }

    /**
     * A client passed in is used as is. Only the directory constructors attach a disk cache.
     */
    public OkHttpDownloader(final OkHttpClient client) {
        super();
        this.client = client;
    }

    public OkHttpDownloader(final File cacheDir) {
        this(cacheDir, Utils.calculateDiskCacheSize(cacheDir));
    }

    public OkHttpDownloader(final File cacheDir, final long maxSize) {
        this(createDefaultClient());
        this.client.setCache(new Cache(cacheDir, maxSize));
    }

    @Override
    public Response load(final Uri originalUiri, final int n) throws IOException {
        CacheControl force = null;
        final Request.Builder builder = new Request.Builder();
        // Policy 0 leaves the request without cache control, so the client's normal HTTP caching
        // applies.
        if (n != 0) {
            if (NetworkPolicy.isOfflineOnly(n)) {
                force = CacheControl.FORCE_CACHE;
            }
            else {
                final CacheControl.Builder builder2 = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(n)) {
                    // noCache refuses a cached response unless the server validates it. noStore
                    // keeps this response out of the cache.
                    builder2.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(n)) {
                    builder2.noStore();
                }
                force = builder2.build();
            }
        }
        final Request.Builder url = builder.url(originalUiri.toString());
        if (force != null) {
            url.cacheControl(force);
        }
        final com.squareup.okhttp.Response execute = this.client.newCall(url.build()).execute();
        final int code = execute.code();
        // Any status of 300 or more fails, after the unread body is closed.
        if (code >= 300) {
            execute.body().close();
            throw new ResponseException(code + " " + execute.message(), n, code);
        }
        // contentLength is -1 when unknown, which NetworkRequestHandler leaves out of its stats.
        return new Response(execute.body().byteStream(), execute.cacheResponse() != null, execute.body().contentLength());
    }

    @Override
    public void shutdown() {
        final Cache cache = this.client.getCache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
