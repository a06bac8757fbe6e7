// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: a session signed in with an OAuth token that renews the token
// with its refresh token when the server refuses it, and tells the listener.
package com.pelvaro.sharefile.api.session;

import com.pelvaro.sharefile.api.Session;
import com.pelvaro.sharefile.api.authentication.AuthToken;
import com.pelvaro.sharefile.api.exceptions.RequestException;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.i.j;
import com.pelvaro.sharefile.api.interfaces.AuthRequest;
import com.pelvaro.sharefile.api.interfaces.SdkConfig;
import com.pelvaro.sharefile.api.interfaces.TokenRenewListener;

public class OAuthSession extends Session {
    private final String accountId;
    private final String clientId;
    private final String clientSecret;
    private final TokenRenewListener listener;
    private final SdkConfig config;

    public OAuthSession(AuthToken token, String accountId, String clientId, String clientSecret,
                        TokenRenewListener listener, SdkConfig config) {
        super(token instanceof com.pelvaro.sharefile.api.b.b_2 ? (com.pelvaro.sharefile.api.b.b_2) token
                : new com.pelvaro.sharefile.api.b.b_2(token));
        this.accountId = accountId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public String f() {
        return accountId;
    }

    @Override
    protected j credentialStore() {
        return config instanceof j ? (j) config : null;
    }

    @Override
    protected boolean canRenewToken() {
        return token != null && token.c() != null && token.c().length() > 0;
    }

    @Override
    protected synchronized boolean renewToken() {
        if (!canRenewToken()) {
            return false;
        }
        AuthRequest request = new AuthRequest() {
        };
        try {
            token = new com.pelvaro.sharefile.api.b.c_2().a(token, clientId, clientSecret);
            if (listener != null) {
                listener.onTokenRenewed(request, token);
            }
            return true;
        } catch (m e) {
            if (listener != null) {
                listener.onTokenRenewFailed(request, new RequestException(e.getMessage(), e));
            }
            return false;
        }
    }
}
