/*
 * Keeps credentials per account and per host, with an in-memory cache in front of the shared
 * config store from DataManager. Lookups check the account's HostCredentials cache by URI host
 * first, then the stored SessionInfo for the full URI string. The api-facing a and b methods take
 * the account id from the request's f() and the target from the URL. Pairs stored only in memory
 * are marked unsaved, so a later save writes them to disk. A save of an identical pair that was
 * already written is skipped.
 */
package com.bradarex.mvvm.services.auth;

import com.pelvaro.sharefile.api.i.d_2;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.credentials.BasicReAuthHandler;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.shared.session.SessionInfo;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountPair;
import com.bradarex.mvvm.ay.AccountPairSource;
import com.bradarex.mvvm.services.DownloadService;
import com.bradarex.mvvm.services.identity.DomainUser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class CredentialsService implements DownloadService {

    /**
     * Holds one HostCredentials per account id, created on first use by getAccountCache; changes
     * to this map happen while holding this instance's lock.
     */
    private final HashMap<String, HostCredentials> credentialsByAccount = new HashMap<>();

    /**
     * Cache entries are keyed by host only, while the database lookup uses the full URI string, so
     * two URLs on one host share a cached pair. Database hits are returned without being added to
     * the cache.
     */
    private AccountPairSource loadCredentials(final String accountId, final URI uri) {
        AccountPairSource credentials = null;
        CachedCredentials cc = getAccountCache(accountId).getByUri(uri);

        if (cc != null) {
            Log2.verbose("CredentialsService", "Found credentials (cache) for: " + uri.toString() + " -> "
                    + cc.credentials.getKey());
            credentials = cc.credentials;
        } else {
            SessionInfo dbinfo = uri == null ? null : DataManager.getSharedConfig().find(uri.toString(), accountId);
            if (dbinfo != null) {
                Log2.verbose("CredentialsService", "Found credentials (db) for: " + uri.toString() + " -> "
                        + dbinfo.user);
                // A database hit is wrapped as a new AccountPair of the stored user and label.
                credentials = new AccountPair(dbinfo.user, dbinfo.label);
            } else {
                Log2.verbose("CredentialsService", "Didn't find credentials for " + uri.toString());
            }
        }
        return credentials;
    }

    @Override
    public com.pelvaro.sharefile.api.h_2 a(String url, d_2 asyncRequest) {
        try {
            AccountPairSource credentials = loadCredentials(asyncRequest.f(), new URI(url));

            if (credentials != null) {
                return new com.pelvaro.sharefile.api.h_2(credentials.getKey(), credentials.getValue());
            }
        } catch (URISyntaxException e) {
            Log2.errorWithThrowable("CredentialsService", e);
        }
        return null;
    }

    @Override
    public void a(com.pelvaro.sharefile.api.h_2 credentials, String url, d_2 asyncRequest) {
        try {
            // The pair's a() and b() values become the key and value that are cached and saved.
            saveCredentialsToDisk(asyncRequest.f(), new URI(url), new AccountPair(credentials.a(), credentials.b()));
        } catch (URISyntaxException e) {
            Log2.errorWithThrowable("CredentialsService", e);
        }
    }

    @Override
    public void b(String url, d_2 asyncRequest) {
        try {
            HostCredentials hostCredentials = getAccountCache(asyncRequest.f());
            // Clears the host's credentials through BasicReAuthHandler, then drops the cached
            // entry for the URL's host; any exception, including a bad URI, is logged and
            // swallowed.
            new BasicReAuthHandler().clearCredentialsForHost(url, asyncRequest);
            hostCredentials.removeByUri(new URI(url));
        } catch (Exception e) {
            Log2.errorWithThrowable("CredentialsService", e);
        }
    }

    @Override
    public void removeCredentialsForAccount(AccountModel account) {
        synchronized (this) {
            // Only the in-memory cache removal runs under the lock; the stored entries for the
            // account are deleted afterwards.
            credentialsByAccount.remove(account.getId3());
        }
        DataManager.getSharedConfig().removeForAccount(account.getId3());
    }

    @Override
    public DomainUser getFileCredentials(FileViewContract file) {
        final SessionInfo credentials = DataManager.getSharedConfig().find(file.getUri().toString(), file.getAccount().getId3());
        // Only the disk store is consulted, not the cache; returns null when no entry exists or it
        // has no user.
        return credentials != null && credentials.user != null ? new DomainUser(credentials.user) : null;
    }

    @Override
    public AccountPairSource getCredentialsForUri(AccountModel account, URI uri) {
        return loadCredentials(account.getId3(), uri);
    }

    @Override
    public void storeCredentialsInMemory(AccountModel account, URI uri, AccountPairSource credentials) {
        Log2.verbose("CredentialsService", "store credentials in memory for " + uri.toString() + " -> "
                + credentials.getKey());
        // Marked as not saved, so a later store (the client's a(credentials, url, request)) writes it to disk instead of skipping
        // it.
        CachedCredentials cc = new CachedCredentials(credentials, false);
        getAccountCache(account.getId3()).putByUri(uri, cc);
    }

    /**
     * Synchronized so that two threads asking for an unseen account cannot each create and store a
     * separate cache for the same id.
     */
    private synchronized HostCredentials getAccountCache(String accountId) {
        HostCredentials accountCache = credentialsByAccount.get(accountId);

        if (accountCache == null) {
            accountCache = new HostCredentials();
            credentialsByAccount.put(accountId, accountCache);
        }
        return accountCache;
    }

    private void saveCredentialsToDisk(String accountId, URI uri, AccountPairSource credentials) {

        HostCredentials accountCache = getAccountCache(accountId);
        // A null pair means removal: both the cached entry for the host and the stored entry for
        // the full URI are dropped.
        if (credentials == null) {

            accountCache.removeByUri(uri);
            DataManager.getSharedConfig().remove(accountId, uri.toString());
        } else {
            CachedCredentials cc = accountCache.getByUri(uri);
            if (cc != null) {
                // The write is skipped only when the cached pair was already saved and matches in
                // key and value. An unsaved pair from storeCredentialsInMemory, or a changed one,
                // is replaced by a saved-marked entry and then written.
                if (cc.savedToDisk && cc.matches(credentials)) {
                    Log2.verbose("CredentialsService", "credentials were already in disk " + uri.toString() + " -> "
                            + credentials.getKey());
                    return;
                } else {
                    accountCache.putByUri(uri, new CachedCredentials(credentials, true));
                    Log2.verbose("CredentialsService", "credentials in memory, now save to disk " + uri.toString()
                            + " -> " + credentials.getKey());
                }
            } else {
                cc = new CachedCredentials(credentials, true);
                accountCache.putByUri(uri, cc);
                Log2.verbose("CredentialsService", "no credentials in memory, now save to disk " + uri.toString()
                        + " -> " + credentials.getKey());
            }
            // The return value of save is passed straight to onSaved.
            int ret = DataManager.getSharedConfig().save(uri.toString(), credentials.getKey(), credentials.getValue(),
                    accountId);
            DataManager.getSharedConfig().onSaved(ret);
        }
    }

    private static class CachedCredentials {

        public final AccountPairSource credentials;

        /**
         * Set to true by saveCredentialsToDisk once the pair is written; false for pairs placed
         * only in memory.
         */
        public boolean savedToDisk;

        public CachedCredentials(AccountPairSource credentials, boolean savedToDisk) {
            this.credentials = credentials;
            this.savedToDisk = savedToDisk;
        }

        public boolean matches(AccountPairSource other) {
            // Returns false when this pair's key or value is null, even if the other pair has the
            // same nulls, so such entries are written again on every save.
            boolean ret = credentials.getKey() != null && credentials.getValue() != null
                    && credentials.getKey().equals(other.getKey()) && credentials.getValue().equals(other.getValue());
            return ret;
        }
    }

    // In-memory credentials of one account, keyed by host.
    private static class HostCredentials {
        public final HashMap<String, CachedCredentials> credentialsByHost = new HashMap<>();

        public CachedCredentials getByUri(URI uri) {
            // Keyed by host alone, so scheme, port and path are ignored; a URI without a host maps
            // to the null key, which HashMap accepts.
            return credentialsByHost.get(uri.getHost());
        }

        public void removeByUri(URI uri) {
            credentialsByHost.remove(uri.getHost());
        }

        public void putByUri(URI uri, CachedCredentials credentials) {
            credentialsByHost.put(uri.getHost(), credentials);
        }
    }
}
