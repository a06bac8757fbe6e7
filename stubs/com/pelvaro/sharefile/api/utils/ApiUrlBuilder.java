// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: readable helpers for API URLs and stored JSON (twin of l.c_2).
package com.pelvaro.sharefile.api.utils;

import com.pelvaro.sharefile.api.l.c_2;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.parsing.options.RequestOptions;

import java.net.URI;

public class ApiUrlBuilder {
    public static String getIdFromUri(String url) {
        return c_2.a(url);
    }

    public static String getIdFromUri(URI url) {
        return c_2.a(url);
    }

    /** The kind of folder the URL points at: the id of its last segment ("dashboard", "top", ...). */
    public static String getPathType(URI url) {
        String id = c_2.a(url);
        return id == null ? "" : id;
    }

    public static boolean isRootId(String id) {
        return c_2.c(id);
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().length() == 0;
    }

    /** Reads stored OData JSON into its model. */
    public static SFODataObject parseObject(String json, RequestOptions options) {
        return c_2.a(json, new com.pelvaro.sharefile.api.g.a.c_2());
    }
}
