// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: helpers for API URLs and ids ("…/sf/v3/Items(id)").
package com.pelvaro.sharefile.api.l;

import com.pelvaro.sharefile.api.models.SFODataObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class c_2 {
    private static final Set<String> SPECIAL_IDS = new HashSet<String>(Arrays.asList(
            "top", "root", "home", "favorites", "allshared", "box", "connectors", "dashboard"));

    /** The id in the last "Entity(id)" segment of the URL, or the last segment when it has none. */
    public static String a(URI url) {
        return url == null ? null : a(url.getPath() != null ? url.getPath() : url.toString());
    }

    /** The id in the last "Entity(id)" segment of the URL text, else its last segment. */
    public static String a(String url) {
        if (url == null) {
            return null;
        }
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        String last = s.substring(s.lastIndexOf('/') + 1);
        String segment = last;
        for (String part = s; segment.indexOf('(') < 0 && part.lastIndexOf('/') > 0; ) {
            part = part.substring(0, part.lastIndexOf('/'));
            segment = part.substring(part.lastIndexOf('/') + 1);
        }
        int open = segment.indexOf('(');
        int close = segment.lastIndexOf(')');
        if (open >= 0 && close > open) {
            String id = segment.substring(open + 1, close);
            if (id.startsWith("'") && id.endsWith("'") && id.length() >= 2) {
                id = id.substring(1, id.length() - 1);
            }
            return id;
        }
        return last;
    }

    /** True for the ids of virtual roots (top, home, favorites, connector roots "c-…", ...). */
    public static boolean c(String id) {
        return id != null && (SPECIAL_IDS.contains(id.toLowerCase()) || id.startsWith("c-") || id.endsWith("_connector"));
    }

    /** True when the name cannot be used for a folder. */
    public static boolean b(String name) {
        if (name == null || name.trim().length() == 0) {
            return true;
        }
        for (char ch : name.toCharArray()) {
            if ("\\/:*?\"<>|".indexOf(ch) >= 0 || ch < 32) {
                return true;
            }
        }
        return name.endsWith(".") || name.endsWith(" ");
    }

    /** Parses cached OData JSON into its model (by "odata.type"). */
    public static SFODataObject a(String json, com.pelvaro.sharefile.api.g.a.c_2 parser) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return parser.a(com.google.gson.JsonParser.parseString(json), null);
    }

    /** The URL of the item with the id on the account at subdomain.domain. */
    public static URI a(String domain, String subdomain, String id) throws URISyntaxException {
        return new URI(com.pelvaro.sharefile.api.b.b_2.hostUrl(subdomain, domain) + "/sf/v3/Items(" + id + ")");
    }

    /** The API root of the provider the URL belongs to ("https://host/sf/v3/"). */
    public static String serverOf(URI url) {
        String s = url.toString();
        int v3 = s.indexOf("/v3/");
        if (v3 >= 0) {
            return s.substring(0, v3 + 4);
        }
        if (s.endsWith("/v3")) {
            return s + "/";
        }
        return s.endsWith("/") ? s : s + "/";
    }
}
