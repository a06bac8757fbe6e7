package com.pelvaro.pushnotifications;

import e.u;
import e.x;

import g.l;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationApiClient {
    private Map<String, u> handlers = new LinkedHashMap<String, u>();
    private l.a_2 retrofit;
    private x.a_2 httpClient;
    private GsonProvider gsonProvider;

    public NotificationApiClient() {
        init();
    }

    /**
     * Rebuilds the Gson setup, HTTP client and base configuration from scratch, so calling it
     * again discards any builder installed through setRetrofit.
     */
    public void init() {
        gsonProvider = new GsonProvider();
        httpClient = new x.a_2();

        String baseUrl = "https://localhost/service/pushnotifications";
        // Add Trailing Slash if nessesary
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        retrofit = new l.a_2()
                .a(baseUrl)
                .a(g.a.b.c_2.a())
                .a(ApiConverterFactory.create(gsonProvider.getGson()));
    }

    /**
     * Reads the current builder and client fields on every call, so a builder replaced with
     * setRetrofit affects only services created afterwards.
     */
    public <S> S createService(Class<S> clazz) {
        return retrofit.a(httpClient.a()).a().a(clazz);
    }

    public NotificationApiClient setRetrofit(l.a_2 retrofit) {
        this.retrofit = retrofit;
        return this;
    }
}
