// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: an OAuth token as the session layer sees it.
package com.pelvaro.sharefile.api.authentication;

import com.pelvaro.sharefile.api.auth.AccessToken;

public class AuthToken extends AccessToken {
    protected final String refreshToken;
    protected final String tokenType;
    protected final String appCp;
    protected final long expiresIn;

    public AuthToken(String accessToken, String refreshToken, String tokenType, String appCp, String apiCp,
                     String subdomain, long expiresIn) {
        super(accessToken, apiCp, subdomain);
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.appCp = appCp;
        this.expiresIn = expiresIn;
    }

    /** The application control plane (the sign-in domain), for example "sharefile.com". */
    public String getControlPlane() {
        return appCp;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
