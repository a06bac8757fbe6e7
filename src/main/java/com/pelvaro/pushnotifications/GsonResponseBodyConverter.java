package com.pelvaro.pushnotifications;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Parses the response body as JSON of the given type and falls back
 * to the raw body string when it cannot be parsed.
 */
class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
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
    public T convert(ResponseBody responseBody) throws IOException {
        Object convertedValue;
        // The body is read into one string so the same text serves as both the parse input and the
        // fallback value.
        String string = responseBody.string();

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
