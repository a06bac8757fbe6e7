package com.bradarex.mobile.credentials;

import com.bradarex.mobile.auth.TokenStore;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.shared.credentials.Credentials;
import com.bradarex.mobile.shared.session.SessionInfo;

/**
 * The credentials of the users: an account's session goes to the token store and the session store, and the user
 * name and password kept for a server come from the credential storage (its label is the
 * password).
 */
public class CredentialStore {

    private static final CredentialStore instance = new CredentialStore();

    public static CredentialStore getInstance() {
        return instance;
    }

    public void setCredentials(String accountId, com.pelvaro.sharefile.api.b.b_2 credentials) {
        TokenStore.getInstance().putToken(accountId, credentials);
        DataManager.getSessionStore().updateSession(accountId, credentials);
    }

    /**
     * Null when nothing is kept for the host of the url and this user.
     */
    public Credentials getCredentials(String url, String userId) {
        SessionInfo info = DataManager.getSharedConfig().getCredentials(url, userId);
        if (info == null) {
            return null;
        }
        Credentials credentials = new Credentials();
        credentials.username = info.user;
        credentials.password = info.label;
        return credentials;
    }
}
