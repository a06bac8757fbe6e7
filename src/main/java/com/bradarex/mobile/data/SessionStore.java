/*
 * Declares storage for user accounts and their sessions: user lookups, token clearing, deletion,
 * access touches and session updates.
 */
package com.bradarex.mobile.data;

import com.bradarex.mobile.data.access.UserTable;
import com.bradarex.mvvm.ay.AccountModel;

import java.util.ArrayList;

/**
 * Holds user account information
 */
public interface SessionStore {

    ArrayList<UserTable.UserRecord> getExpiredUsers();

    UserTable.UserRecord findUser(AccountModel account);

    void clearTokens(String userId);

    boolean deleteUser(String id);

    void touchAccountAccess(String id);

    void updateSession(String id, com.pelvaro.sharefile.api.b.b_2 session);

    void saveAccount(AccountModel account);

    ArrayList<UserTable.UserRecord> getAllUsers();

    UserTable.UserRecord getUser(String id);

    /**
     * The default save, token and client methods below only forward to saveAccount or
     * updateSession, so an implementer needs to supply just those two.
     */
    default void saveUser(AccountModel account) {
        saveAccount(account);
    }

    default void saveToken(String id, com.pelvaro.sharefile.api.b.b_2 session) {
        updateSession(id, session);
    }

    default void saveClient(String id, com.pelvaro.sharefile.api.b.b_2 session) {
        updateSession(id, session);
    }

    /**
     * Removing a session only clears the user's tokens; the user record stays.
     */
    default void removeUserSession(String id) {
        clearTokens(id);
    }

}
