// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: a web sign-in request: the page to open and the address it
// returns to when the user has signed in.
package com.pelvaro.sharefile.api.auth;

public class WebAuthRequest {
    private final String authUrl;
    private final String redirectUrl;

    public WebAuthRequest(String authUrl, String redirectUrl) {
        this.authUrl = authUrl;
        this.redirectUrl = redirectUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
