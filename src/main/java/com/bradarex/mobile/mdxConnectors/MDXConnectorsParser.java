/*
 * Converts connector JSON to and from MDXConnectors through one Gson instance shared by all three
 * methods.
 */
package com.bradarex.mobile.mdxConnectors;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

/**
 * Helper class to efficiently manage deserializing MDXConnectors objects
 *
 */
public class MDXConnectorsParser {
    private static Gson sGson;

    private static Gson getGson() {
        // Created on first use and then reused for every later call.
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }

    /**
     * Both parse overloads throw JsonSyntaxException on malformed JSON instead of returning a
     * partial result.
     */
    public static MDXConnectors parseConnectors(Reader reader) throws JsonSyntaxException {
        return getGson().fromJson(reader, MDXConnectors.class);
    }

    public static MDXConnectors parseConnectors(String string) throws JsonSyntaxException {
        return getGson().fromJson(string, MDXConnectors.class);
    }

    public static String serializeConnectors(MDXConnectors connectors) {
        return getGson().toJson(connectors);
    }
}
