package com.bradarex.mobile.auth;

import com.pelvaro.sharefile.api.b.b_2;

import java.util.HashMap;

/**
 * The tokens of the signed-in accounts, by account id, in memory. They are restored from the
 * users table at start and saved there with the account.
 */
public class TokenStore {

    private static final TokenStore instance = new TokenStore();

    private final HashMap<String, b_2> tokens = new HashMap<>();

    public static TokenStore getInstance() {
        return instance;
    }

    public synchronized void putToken(String accountId, b_2 token) {
        tokens.put(accountId, token);
    }

    /** Null when the account has no token. */
    public synchronized b_2 getToken(String accountId) {
        return tokens.get(accountId);
    }

    public synchronized void removeToken(String accountId) {
        tokens.remove(accountId);
    }
}
