// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the provider part of an API URL.
package com.pelvaro.sharefile.api;

import java.net.URI;

public class j_2 {
    /** "sf" for "https://host/sf/v3/Items(x)"; text that is not a URL is answered as it is. */
    public static String a(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url);
            if (uri.getScheme() != null && uri.getPath() != null) {
                String path = uri.getPath();
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                int slash = path.indexOf('/');
                return slash < 0 ? path : path.substring(0, slash);
            }
        } catch (Exception e) {
            // not a URL
        }
        return url;
    }
}
