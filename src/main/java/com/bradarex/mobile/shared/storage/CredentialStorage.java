package com.bradarex.mobile.shared.storage;

import com.bradarex.mobile.shared.session.SessionInfo;

/**
 * Stored sign-in credentials, keyed by API URL and user id. A save stays pending until
 * commitPending is called with the id it returned.
 */
public interface CredentialStorage {
    int saveCredentials(String apiUrl, String email, String password, String sfUserId);

    void removeCredentialsForUser(String sfUserId);

    void removeCredentials(String sfUserId, String apiUrl);

    SessionInfo getCredentials(String apiUrl, String sfUserId);

    void commitPending(int id);

    default int save(String apiUrl, String email, String password, String sfUserId) {
        return saveCredentials(apiUrl, email, password, sfUserId);
    }

    default void onSaved(int id) {
        commitPending(id);
    }

    default SessionInfo find(String apiUrl, String sfUserId) {
        return getCredentials(apiUrl, sfUserId);
    }

    default void removeForAccount(String sfUserId) {
        removeCredentialsForUser(sfUserId);
    }

    /**
     * Takes a full url: removeCredentials matches the host only.
     */
    default void remove(String sfUserId, String url) {
        String host = java.net.URI.create(url).getHost();
        removeCredentials(sfUserId, host != null ? host : url);
    }
}
