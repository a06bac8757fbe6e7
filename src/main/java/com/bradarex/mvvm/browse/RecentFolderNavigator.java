/*
 * Opens a folder from a stored URL string for an account. navigate loads the URI through the
 * folder loader and passes most errors straight through. Errors of type h go to handleAuthError,
 * which registers a UriSource: its matches method stores the supplied name and value as
 * credentials and calls navigate again with the same arguments, while its release method reports
 * the original error.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.f.h;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountPair;
import com.bradarex.mvvm.ay.AccountPairSource;
import com.bradarex.mvvm.uri.NamedUri;
import com.bradarex.mvvm.uri.UriSource;
import com.bradarex.mvvm.account.ShareLinkMessage;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.net.URISyntaxException;

public class RecentFolderNavigator {
    static public void navigate(final AccountModel account, final ResultCallback<FolderItem> callback, final int loadFlags, final String url) {
        // A null URL and an unparsable one both fail with code -1 and a new Exception carrying the
        // message, without calling the loader.
        if (url == null) {
            callback.onError(-1, "No folder for this account", new Exception("No folder for this account"));
        } else {
            try {
                ServiceLocator2.getFolderLoader().loadUri(account, new URI(url), new ResultCallback<FolderItem>() {
                    @Override
                    public void onSuccess(FolderItem folder) {
                        callback.onSuccess(folder);
                    }

                    @Override
                    public void onError(int code, String errorMessage, Exception e) {

                        if (e instanceof h) {
                            handleAuthError(account, (h) e, errorMessage, code, callback, loadFlags, url);
                        } else {
                            callback.onError(code, errorMessage, e);
                        }
                    }

                }, loadFlags, false);
            } catch (URISyntaxException e) {
                callback.onError(-1, "Error parsing URL for folder", new Exception("Error parsing URL for folder"));
            }
        }
    }

    private static void handleAuthError(final AccountModel account, final h e, String errorMessage, final int code, final ResultCallback<FolderItem> callback, final int loadFlags, final String url) {
        // Looks up stored credentials for the account and the string from e.b().b(); providerId
        // stays null when none are stored.
        AccountPairSource accountPairSource = ServiceLocator2.getCredentialStore().find(account, e.b().b());
        String providerId = null;
        if (accountPairSource != null) {
            providerId = accountPairSource.getKey();
        }

        ViewModels.registerViewModel(UriSource.class,
                new NamedUri(providerId, URI.create(e.b().b())) {
                    @Override
                    public boolean matches(String name, String value) {

                        // Null or empty input is refused with false, and nothing is saved or
                        // retried.
                        if (name == null || name.isEmpty() || value == null || value.isEmpty()) {
                            return false;
                        }

                        ServiceLocator2.getCredentialStore().save(account, e.b().b(), new AccountPair(name, value));
                        // Retries with the original flags and URL. A further failure of the same
                        // kind registers a new source, so retries continue as long as new values
                        // are supplied.
                        RecentFolderNavigator.navigate(account, callback, loadFlags, url);
                        return true;
                    }

                    @Override
                    public void release() {
                        // Hands back the error from the failed load.
                        callback.onError(code, errorMessage, e);
                    }
                });

        // Posted only after the registration, so the source already exists when the message goes
        // out.
        ServiceLocator2.getMessageBus().post(new ShareLinkMessage());
    }
}
