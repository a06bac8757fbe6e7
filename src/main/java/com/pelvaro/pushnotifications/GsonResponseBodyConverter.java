package com.pelvaro.pushnotifications;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import e.ad;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Parses the response body as JSON of the given type and falls back
 * to the raw body string when it cannot be parsed.
 */
class GsonResponseBodyConverter<T> implements g.d_2<ad, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(
            Gson gson,
            Type type
    ) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T a(ad responseBody) throws IOException {
        Object convertedValue;
        // The body is read into one string so the same text serves as both the parse input and the
        // fallback value.
        String string = responseBody.f();

        convertedValue = string;
        // A JsonParseException leaves the raw string as the result. An IOException from reading
        // the body is not caught and still propagates.
        try {
            convertedValue = gson.fromJson(string, type);
        } catch (JsonParseException ignored) {

        }

        return (T) convertedValue;
    }
}
