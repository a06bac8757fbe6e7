package com.bradarex.mobile.clients;

import com.pelvaro.sharefile.api.b.b_2;

import java.util.HashMap;

/**
 * The API clients made in this process, by the email of their user. Nothing is kept across
 * restarts; the session store holds the saved ones.
 */
public class ClientCache {

    private static final ClientCache instance = new ClientCache();

    private final HashMap<String, b_2> clients = new HashMap<>();

    public static ClientCache getInstance() {
        return instance;
    }

    /** Null when no client was put for this email. */
    public synchronized b_2 get(String email) {
        return clients.get(email);
    }

    public synchronized void put(String email, b_2 client) {
        clients.put(email, client);
    }
}
