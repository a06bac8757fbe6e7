package com.bradarex.mobile.oauth;

import android.net.Uri;

/**
 * Where and as which client the app signs in. A domain is a host suffix such as ".bradarex.com";
 * the debug host picker (VersionActivity) switches defaultDomain among DOMAINS. A value that
 * already holds a scheme ("http://host:port") is used as the server address as it is.
 */
public class OAuthConfig {

    /**
     * The app's OAuth client. The client ids and secrets of the production build are not in the
     * tree, so every domain uses this one.
     */
    public static final String CLIENT_ID = "bradarex-android";
    private static final String CLIENT_SECRET = "bradarex-android-secret";

    /** The domains of the hosts picker, in the order of R.array.hostnames_array. */
    private static final String[] DOMAINS = {".files.example", ".files-staging.example", ".files-dev.example"};

    public static String defaultDomain = ".bradarex.com";

    public static String getClientId(String domain) {
        return CLIENT_ID;
    }

    public static String getClientSecret(String domain) {
        return CLIENT_SECRET;
    }

    /** The index of domain in DOMAINS, or 0 when it is not one of them. */
    public static int findDomainIndex(String domain) {
        for (int i = 0; i < DOMAINS.length; i++) {
            if (DOMAINS[i].equalsIgnoreCase(domain)) {
                return i;
            }
        }
        return 0;
    }

    public static String getDomainByIndex(int index) {
        return DOMAINS[index];
    }

    /**
     * The sign-in server for a domain (".bradarex.com" gives "https://secure.bradarex.com") or for
     * an account's subdomain under defaultDomain ("acme" gives "https://acme.bradarex.com").
     */
    public static String buildOAuthBaseUrl(String domainOrSubdomain) {
        if (domainOrSubdomain.contains("://")) {
            return domainOrSubdomain;
        }
        if (domainOrSubdomain.startsWith(".")) {
            return "https://secure" + domainOrSubdomain;
        }
        return "https://" + domainOrSubdomain + (defaultDomain.contains("://") ? "" : defaultDomain);
    }

    /** The web sign-in page; it ends at buildOAuthBaseUrl(domain) + "/oauthcomplete.aspx". */
    public static String buildLoginUrl(String domain) {
        String base = buildOAuthBaseUrl(domain);
        return Uri.parse(base + "/oauth/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", getClientId(domain))
                .appendQueryParameter("redirect_uri", base + "/oauthcomplete.aspx")
                .build().toString();
    }

    /**
     * The web sign-in page of an account's subdomain with the user name filled in; like the
     * callers' finish URL it ends at buildOAuthBaseUrl(subdomain) + "/oauthcomplete.aspx".
     */
    public static String buildLoginUrlForUser(String subdomain, String username, String domain) {
        String base = buildOAuthBaseUrl(subdomain);
        return Uri.parse(base + "/oauth/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", getClientId(domain))
                .appendQueryParameter("redirect_uri", base + "/oauthcomplete.aspx")
                .appendQueryParameter("username", username)
                .build().toString();
    }
}
