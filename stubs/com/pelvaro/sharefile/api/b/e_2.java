// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: reads the address the web sign-in page returns to
// (".../oauthcomplete.aspx?code=...&subdomain=...&apicp=...&appcp=...").
package com.pelvaro.sharefile.api.b;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class e_2 {
    final String code;
    final String subdomain;
    final String apiCp;
    final String appCp;
    final String origin;

    private e_2(String code, String subdomain, String apiCp, String appCp, String origin) {
        this.code = code;
        this.subdomain = subdomain;
        this.apiCp = apiCp;
        this.appCp = appCp;
        this.origin = origin;
    }

    /** The parsed address, or null when it is not a sign-in completion address with a code. */
    public static e_2 a(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) {
                return null;
            }
            Map<String, String> params = query(uri.getRawQuery());
            String code = params.get("code");
            if (code == null || code.length() == 0) {
                return null;
            }
            String origin = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
            return new e_2(code, params.get("subdomain"), params.get("apicp"), params.get("appcp"), origin);
        } catch (Exception e) {
            return null;
        }
    }

    /** Where the code is exchanged for a token. */
    String tokenUrl() {
        if (appCp == null || appCp.length() == 0) {
            return origin + "/oauth/token";
        }
        if (!appCp.contains("://") && origin.startsWith("http://")) {
            return b_2.hostUrl(subdomain, "http://" + appCp) + "/oauth/token";
        }
        return b_2.hostUrl(subdomain, appCp) + "/oauth/token";
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
