/*
 * Abstract base for SafEntry implementations that keeps the account and document id given at
 * construction and returns that account from getAccount.
 */
package com.bradarex.saf.cache;

import com.bradarex.mvvm.ay.AccountModel;

public abstract class BaseSafEntry implements SafEntry {
    public final AccountModel account;
    public final SafDocumentId documentId;

    public BaseSafEntry(AccountModel account, SafDocumentId documentId) {
        this.account = account;
        this.documentId = documentId;
    }

    @Override
    public AccountModel getAccount() {
        return account;
    }
}
