package com.bradarex.mvvm.services.api;

import com.pelvaro.sharefile.api.l.c_2;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * API URLs of items of an account: "Items(id)" on the account's API server (the one its user's URL names).
 */
public class ItemUriBuilder {

    public AccountItems forAccount(AccountModel account) {
        return new AccountItems(account);
    }

    public static class AccountItems {
        private final AccountModel account;

        AccountItems(AccountModel account) {
            this.account = account;
        }

        /**
         * The URL of the item with the id on the account's server.
         */
        public URI appendPath(String id) throws URISyntaxException {
            URI server = account.getServerUri();
            return server != null ? new URI(c_2.serverOf(server) + "Items(" + id + ")")
                    : c_2.a(account.getDomain(), account.getSubdomain(), id);
        }

        public URI buildItemUri(String id) throws URISyntaxException {
            return appendPath(id);
        }
    }
}
