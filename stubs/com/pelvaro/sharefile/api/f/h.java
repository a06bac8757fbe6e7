// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the server refused the credentials (HTTP 401).
package com.pelvaro.sharefile.api.f;

import com.pelvaro.sharefile.api.auth.WebAuthRequest;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class h extends m {
    private final String challenge;
    private final Info info;

    public h(URI uri, String challenge, String message) {
        super(message);
        this.challenge = challenge;
        this.info = new Info(uri);
    }

    /**
     * The web sign-in the server asks for: a WWW-Authenticate challenge naming an
     * authorization_uri (and the redirect_uri the sign-in returns to) gives one. Any other
     * challenge, such as Basic for a user name and password, or none, gives null.
     */
    public WebAuthRequest a() {
        String authUrl = param("authorization_uri");
        return authUrl == null ? null : new WebAuthRequest(authUrl, param("redirect_uri"));
    }

    /** The value of an auth-param (name="value" or name=token) of the challenge, or null. */
    private String param(String name) {
        if (challenge == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?i)(?:^|[\\s,])" + Pattern.quote(name) + "\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]+))").matcher(challenge);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** Where the refusal came from. */
    public Info b() {
        return info;
    }

    public static final class Info {
        private final Target target;

        Info(URI uri) {
            this.target = new Target(uri);
        }

        public Target a() {
            return target;
        }

        /** The refused URL as text. */
        public String b() {
            return target.c() == null ? null : target.c().toString();
        }
    }

    public static final class Target {
        private final URI uri;

        Target(URI uri) {
            this.uri = uri;
        }

        /** The refused URL. */
        public URI c() {
            return uri;
        }
    }
}
