package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

/**
 * Message for the message bus that belongs to one account; RemoveItemAction holds it back until
 * that account is the current one.
 */
public class AccountEventMessage implements DateFormats.FormatMarker {
    private final String accountId;

    public AccountEventMessage(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
