/*
 * Builds Retrofit service proxies for the push notification service: init prepares Gson, an OkHttp
 * builder and a Retrofit builder, and createService combines them.
 */
package com.pelvaro.pushnotifications;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationApiClient {
    private Map<String, Interceptor> handlers = new LinkedHashMap<String, Interceptor>();
    private Retrofit.Builder retrofit;
    private OkHttpClient.Builder httpClient;
    private GsonProvider gsonProvider;

    public NotificationApiClient() {
        init();
    }

    public void init() {
        gsonProvider = new GsonProvider();
        httpClient = new OkHttpClient.Builder();

        String baseUrl = "https://localhost/service/pushnotifications";
        // Add Trailing Slash if nessesary
        if (!baseUrl.endsWith("/")) {
            // Retrofit requires a base URL ending in a slash so relative endpoint paths resolve
            // under it.
            baseUrl += "/";
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(ApiConverterFactory.create(gsonProvider.getGson()));
    }

    /**
     * Builds a new OkHttpClient and Retrofit on each call, from whichever builder setRetrofit last
     * supplied.
     */
    public <S> S createService(Class<S> clazz) {
        return retrofit.client(httpClient.build()).build().create(clazz);
    }

    public NotificationApiClient setRetrofit(Retrofit.Builder retrofit) {
        this.retrofit = retrofit;
        return this;
    }
}
