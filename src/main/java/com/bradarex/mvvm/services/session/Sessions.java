package com.bradarex.mvvm.services.session;

import android.graphics.Bitmap;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.authentication.AuthToken;
import com.pelvaro.sharefile.api.exceptions.InvalidStateException;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.auth.TokenStore;
import com.bradarex.mobile.v3.SessionFactory;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;

/**
 * The sessions of the signed-in accounts: their API sessions and OAuth tokens, by account id.
 */
public class Sessions {

    /**
     * Ends the account's API session; its outstanding requests are cancelled. A failure is only
     * logged.
     */
    public void clearSession(String accountId) {
        try {
            SessionFactory.removeSession(accountId);
        } catch (InvalidStateException e) {
            Log2.errorWithThrowable("Sessions", e);
        }
    }

    /**
     * Null when the account has no token.
     */
    public AuthToken getAuthToken(String accountId) {
        return TokenStore.getInstance().getToken(accountId);
    }

    public void saveAuthToken(String accountId, AuthToken token) {
        TokenStore.getInstance().putToken(accountId, token == null ? null : new com.pelvaro.sharefile.api.b.b_2(token));
    }

    public String getCurrentAccountId() {
        return ServiceLocator2.getSelectedItemStore().getCurrentUserId();
    }

    /**
     * Leaving an account ends its analytics session; the account stays signed in.
     */
    public void softLogout() {
        ServiceLocator2.getSelectedItemStore().resetSession();
    }

    /**
     * A thumbnail downloaded through the account's session.
     */
    public void downloadThumbnail(URI uri, AccountModel account, int size, ResultCallback<Bitmap> callback) {
        ServiceLocator2.getThumbnailLoader().loadThumbnail(uri, account, size, callback);
    }
}
