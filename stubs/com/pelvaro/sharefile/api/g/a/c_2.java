// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the Gson reader/writer of OData JSON: models are picked by
// "odata.type", dates are ISO 8601, safe enums are their text.
package com.pelvaro.sharefile.api.g.a;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvaro.sharefile.api.models.SFEntityTypeMap;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFODataObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public class c_2 {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new ModelFactory())
            .registerTypeAdapterFactory(new SafeEnumFactory())
            .registerTypeAdapter(Date.class, new DateAdapter())
            .disableHtmlEscaping()
            .create();

    public c_2() {
    }

    /** Reads the JSON as the given type; with no type the model is picked by its "odata.type". */
    public <T extends SFODataObject> T a(JsonElement json, Type type) {
        return (T) GSON.fromJson(json, type == null ? SFODataObject.class : type);
    }

    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type == null ? SFODataObject.class : type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    private static final class ModelFactory implements TypeAdapterFactory {
        private static final ThreadLocal<java.util.Set<Object>> WRITING = ThreadLocal.withInitial(
                () -> java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>()));

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            if (!SFODataObject.class.isAssignableFrom(raw)) {
                return null;
            }
            final TypeAdapterFactory self = this;
            final TypeAdapter<JsonElement> trees = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // An object met again inside itself (a folder's children point back at it) is written as a
                    // reference: its type, id and url.
                    if (!WRITING.get().add(value)) {
                        JsonObject ref = new JsonObject();
                        ref.addProperty("odata.type", SFEntityTypeMap.nameOf(value.getClass()));
                        ref.addProperty("Id", ((SFODataObject) value).getId());
                        if (((SFODataObject) value).geturl() != null) {
                            ref.addProperty("url", ((SFODataObject) value).geturl().toString());
                        }
                        trees.write(out, ref);
                        return;
                    }
                    TypeAdapter delegate = gson.getDelegateAdapter(self, TypeToken.get(value.getClass()));
                    JsonElement tree;
                    try {
                        tree = delegate.toJsonTree(value);
                    } finally {
                        WRITING.get().remove(value);
                    }
                    if (tree.isJsonObject() && (!tree.getAsJsonObject().has("odata.type")
                            || tree.getAsJsonObject().get("odata.type").isJsonNull())
                            && SFEntityTypeMap.find(value.getClass().getSimpleName().substring(2)) != null) {
                        JsonObject withType = new JsonObject();
                        withType.addProperty("odata.type", SFEntityTypeMap.nameOf(value.getClass()));
                        for (java.util.Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                            if (!e.getKey().equals("odata.type")) {
                                withType.add(e.getKey(), e.getValue());
                            }
                        }
                        tree = withType;
                    }
                    trees.write(out, tree);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement tree = trees.read(in);
                    if (tree == null || tree.isJsonNull()) {
                        return null;
                    }
                    Type target = type.getType();
                    if (tree.isJsonObject()) {
                        JsonObject obj = tree.getAsJsonObject();
                        Class<?> named = obj.has("odata.type") && obj.get("odata.type").isJsonPrimitive()
                                ? SFEntityTypeMap.find(obj.get("odata.type").getAsString()) : null;
                        if (named != null && named != raw && raw.isAssignableFrom(named)) {
                            target = named;
                        } else if (named == null && raw == SFODataObject.class && obj.has("value")
                                && obj.get("value").isJsonArray()) {
                            target = SFODataFeed.class;
                        }
                        if (target == SFODataFeed.class && !(type.getType() instanceof ParameterizedType)) {
                            target = TypeToken.getParameterized(SFODataFeed.class, SFODataObject.class).getType();
                        }
                    }
                    TypeAdapter<?> delegate = gson.getDelegateAdapter(self, TypeToken.get(target));
                    return (T) delegate.fromJsonTree(tree);
                }
            };
        }
    }

    /** e.b_2 and e.c_2 values are read and written as their text. */
    private static final class SafeEnumFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            if (raw != com.pelvaro.sharefile.api.e.b_2.class && raw != com.pelvaro.sharefile.api.e.c_2.class) {
                return null;
            }
            Class enumType = null;
            if (type.getType() instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type.getType()).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    enumType = (Class) arg;
                }
            }
            final Class e = enumType;
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.toString());
                    }
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    String text = in.nextString();
                    if (raw == com.pelvaro.sharefile.api.e.c_2.class) {
                        return (T) new com.pelvaro.sharefile.api.e.c_2(text);
                    }
                    return (T) new com.pelvaro.sharefile.api.e.b_2(text, e);
                }
            };
        }
    }

    /** ISO 8601 dates; the older "/Date(ms)/" form is read too. */
    private static final class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(ISO8601Utils.format(value, true));
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String text = in.nextString();
            if (text.startsWith("/Date(")) {
                String ms = text.substring(6, text.indexOf(')'));
                int sign = Math.max(ms.indexOf('+', 1), ms.indexOf('-', 1));
                return new Date(Long.parseLong(sign > 0 ? ms.substring(0, sign) : ms));
            }
            try {
                return ISO8601Utils.parse(text, new ParsePosition(0));
            } catch (ParseException e) {
                throw new IOException("Bad date: " + text, e);
            }
        }
    }
}
