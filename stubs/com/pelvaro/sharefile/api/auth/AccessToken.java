// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the access-token view of an OAuth token (token, API domain,
// subdomain).
package com.pelvaro.sharefile.api.auth;

public class AccessToken {
    protected final String accessToken;
    protected final String apiCp;
    protected final String subdomain;

    public AccessToken(String accessToken, String apiCp, String subdomain) {
        this.accessToken = accessToken;
        this.apiCp = apiCp;
        this.subdomain = subdomain;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The API domain (API control plane), for example "sf-api.com". */
    public String getDomain() {
        return apiCp;
    }

    public String getSubdomain() {
        return subdomain;
    }
}
