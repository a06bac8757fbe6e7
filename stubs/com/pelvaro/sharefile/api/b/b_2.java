// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the OAuth token of a signed-in account; it also gives the
// account's API base URL.
package com.pelvaro.sharefile.api.b;

import com.pelvaro.sharefile.api.authentication.AuthToken;

public class b_2 extends AuthToken {

    public b_2(String accessToken, String refreshToken, String tokenType, String appCp, String apiCp,
               String subdomain, long expiresIn) {
        super(accessToken, refreshToken, tokenType, appCp, apiCp, subdomain, expiresIn);
    }

    public b_2(AuthToken token) {
        this(token.getAccessToken(), token.getRefreshToken(), null, token.getControlPlane(), token.getDomain(),
                token.getSubdomain(), token.getExpiresIn());
    }

    /** True when the token holds an access token. */
    public boolean a() {
        return accessToken != null && accessToken.length() > 0;
    }

    public String b() {
        return accessToken;
    }

    public String c() {
        return refreshToken;
    }

    /** The API control plane. */
    public String d() {
        return apiCp;
    }

    public String e() {
        return subdomain;
    }

    /** The API base URL, for example "https://team.sf-api.com/sf/v3/". */
    public String f() {
        return hostUrl(subdomain, apiCp) + "/sf/v3/";
    }

    /** The sign-in (OAuth) base URL. */
    public String g() {
        return hostUrl(subdomain, appCp);
    }

    /**
     * Where a request for url goes: a URL on the account's control plane (its own host, such as
     * "https://acme.sharefile.com/sf/v3/Shares(id)") goes to the API base when that carries a scheme
     * (a server on a test machine); any other URL as it is.
     */
    public String route(String url) {
        if (url == null || apiCp == null || !apiCp.contains("://") || appCp == null || appCp.contains("://")) {
            return url;
        }
        java.net.URI uri = java.net.URI.create(url);
        String host = uri.getHost();
        if (host == null || !(host.equalsIgnoreCase(appCp) || host.toLowerCase().endsWith("." + appCp.toLowerCase()))) {
            return url;
        }
        return hostUrl(subdomain, apiCp) + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
    }

    /**
     * "https://" + subdomain + "." + domain; a domain that already carries a scheme (a server on a
     * test machine, "http://127.0.0.1:8080") is used as it is.
     */
    public static String hostUrl(String subdomain, String domain) {
        if (domain == null) {
            domain = "";
        }
        if (domain.contains("://")) {
            return domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
        }
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        if (subdomain == null || subdomain.length() == 0) {
            return "https://" + d;
        }
        return "https://" + subdomain + "." + d;
    }
}
