// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the server refused the credentials (HTTP 401).
package com.pelvaro.sharefile.api.f;

import java.net.URI;

public class h extends m {
    private final String challenge;
    private final Info info;

    public h(URI uri, String challenge, String message) {
        super(message);
        this.challenge = challenge;
        this.info = new Info(uri);
    }

    /** The WWW-Authenticate challenge the server sent, or null when it sent none. */
    public String a() {
        return challenge;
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
