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
}
