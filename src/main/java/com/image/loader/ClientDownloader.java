package com.image.loader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public final class ClientDownloader implements Downloader {
    private final e.e_2.a_2 client;
    private final e.c_2 cache;

    public ClientDownloader(File file) {
        // The cache size is derived from the directory by Utils.
        this(file, Utils.calculateDiskCacheSize(file));
    }

    public ClientDownloader(File file, long maxSize) {
        this(new e.x.a_2().a(new e.c_2(file, maxSize)).a());
    }

    public ClientDownloader(Context context) {
        this(Utils.createDefaultCacheDir(context));
    }

    public ClientDownloader(e.x okHttpClient) {
        this.client = okHttpClient;
        this.cache = okHttpClient.g();
    }

    @Override
    public Response2 load(Uri uri, int networkPolicy) throws IOException {
        e.d_2 cacheControl = null;
        // Policy 0 sends the request with no explicit cache control. Offline-only takes precedence
        // over the read and write cache flags.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = e.d_2.b;
            } else {
                e.d_2.a_2 builder = new e.d_2.a_2();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.a();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.b();
                }
                cacheControl = builder.d();
            }
        }
        e.aa.a_2 requestBuilder = new e.aa.a_2().a(uri.toString());
        if (cacheControl != null) {
            requestBuilder.a(cacheControl);
        }
        e.ac response = this.client.a(requestBuilder.a()).a();
        int code = response.c();
        // Any status below 300 returns the body stream. Every other status closes the body and
        // throws HttpException carrying the code and policy.
        if (code < 300) {
            boolean loadedFromCache = response.k() != null;
            e.ad body = response.h();
            return new Response2(body.d(), loadedFromCache, body.b());
        }
        response.h().close();
        throw new HttpException(code + " " + response.e(), networkPolicy, code);
    }
}
