package com.bradarex.mobile.connectors;

import com.bradarex.mobile.auth.TokenStore;
import com.pelvaro.sharefile.api.b.b_2;

/**
 * Registers the accounts that are connectors rather than signed-in users: such an account gets
 * its connector token in the token store, as a local account does when it is created.
 */
public class ConnectorRegistry {

    private static final ConnectorRegistry instance = new ConnectorRegistry();

    public static ConnectorRegistry getInstance() {
        return instance;
    }

    public void register(String accountId, b_2 connectorToken) {
        TokenStore.getInstance().putToken(accountId, connectorToken);
    }
}
