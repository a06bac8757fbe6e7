package com.pelvaro.pushnotifications;

import com.google.gson.Gson;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter factory that returns a {@link GsonResponseBodyConverter} when a {@link String}
 * type is converted and delegates every other conversion to the Gson converter factory.
 */
class ApiConverterFactory extends Converter.Factory {
    /**
     * Create an instance using the given {@link Gson} instance for conversion.
     */
    public static ApiConverterFactory create(Gson gson) {
        return new ApiConverterFactory(gson);
    }

    private final Gson gson;
    private final GsonConverterFactory delegateFactory;

    private ApiConverterFactory(Gson gson) {
        // Rejects a null Gson here, so the failure shows up when the factory is created and not on
        // the first conversion.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }

        this.gson = gson;
        this.delegateFactory = GsonConverterFactory.create(gson);
    }

    /**
     * Only a type equal to String.class gets the fallback converter, so a String response whose
     * body is not valid JSON still reaches the caller as its raw text. Every other response type
     * goes to the delegate built from the same Gson instance.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type.equals(String.class)) {
            return new GsonResponseBodyConverter<>(gson, type);
        } else {
            return delegateFactory.responseBodyConverter(type, annotations, retrofit);
        }

    }

    /**
     * Request bodies get no special handling, and every type is passed straight to the delegate.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit
    ) {
        return delegateFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
