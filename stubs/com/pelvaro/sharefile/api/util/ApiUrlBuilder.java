// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: readable helpers for API URLs (twin of l.c_2).
package com.pelvaro.sharefile.api.util;

import com.pelvaro.sharefile.api.l.c_2;

import java.net.URI;

public class ApiUrlBuilder {
    /** The URL text as a URI. */
    public static URI parse(String url) {
        return url == null ? null : URI.create(url);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** The id in the last "Items(id)" segment. */
    public static String extractId(String url) {
        return c_2.a(url);
    }

    /** True for the API root of a provider and for the virtual root folders. */
    public static boolean isBaseFolder(String url) {
        if (url == null) {
            return false;
        }
        return url.endsWith("/v3/") || url.endsWith("/v3") || c_2.c(c_2.a(url));
    }

    /** The id of the item the URL names (its last "Items(id)" segment): listings key and compare entries by it. */
    public static String getRoot(String url) {
        return c_2.a(url);
    }

    public static URI toUri(String url) {
        return url == null ? null : URI.create(url);
    }
}
