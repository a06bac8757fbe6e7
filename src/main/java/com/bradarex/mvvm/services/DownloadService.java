/*
 * Holds credentials per account and URI. storeCredentialsInMemory is the write side,
 * getCredentialsForUri is the read side, removeCredentialsForAccount drops an account's entries,
 * and getFileCredentials gives the DomainUser for a file. The default overloads turn a string URL
 * into a URI with URI.create and delegate, so all behaviour lives in the abstract methods.
 */
package com.bradarex.mvvm.services;

import com.pelvaro.sharefile.api.i.j;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountPairSource;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.identity.DomainUser;

import java.net.URI;

/**
 * Credentials held per account and URI. CredentialsService provides this through
 * getDownloader in ServiceLocator3.
 */
public interface DownloadService extends j {
    void storeCredentialsInMemory(AccountModel account, URI urlObject, AccountPairSource accountPairSource);
    void removeCredentialsForAccount(AccountModel accountViewModel);
    AccountPairSource getCredentialsForUri(AccountModel account, URI urlObject);
    DomainUser getFileCredentials(FileViewContract file);

    /**
     * Look-ups and saves by the URL as callers hold it.
     */
    default AccountPairSource getCredentials(AccountModel account, URI uri) {
        return getCredentialsForUri(account, uri);
    }

    default AccountPairSource getCredentials(AccountModel account, String url) {
        // URI.create throws IllegalArgumentException on a malformed url, so every string-taking
        // default here needs a valid URI string.
        return getCredentialsForUri(account, URI.create(url));
    }

    default AccountPairSource find(AccountModel account, String url) {
        return getCredentialsForUri(account, URI.create(url));
    }

    default void saveCredentials(AccountModel account, String url, AccountPairSource credentials) {
        storeCredentialsInMemory(account, URI.create(url), credentials);
    }

    default void save(AccountModel account, String url, AccountPairSource credentials) {
        storeCredentialsInMemory(account, URI.create(url), credentials);
    }

    default AccountPairSource get(AccountModel account, String url) {
        // get and put chain through find and save, which end in the same two abstract methods.
        return find(account, url);
    }

    default void put(AccountModel account, String url, AccountPairSource credentials) {
        save(account, url, credentials);
    }
}
