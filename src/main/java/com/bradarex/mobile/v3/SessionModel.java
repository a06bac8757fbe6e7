/*
 * Wraps one account's API session. The constructor checks that the context is an Application, then
 * builds an OAuth session from the auth token that the session service stores for that account.
 * The model is the session's token-renew listener. A renewed token is written back to the service.
 * A failed renewal clears the stored token and, when this is the current account, runs a wipe
 * check before broadcasting that the token expired. setConfig must run before any instance is
 * created, since createSession passes the static config to each new session.
 */
package com.bradarex.mobile.v3;

import android.content.Context;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.Session;
import com.pelvaro.sharefile.api.authentication.AuthToken;
import com.pelvaro.sharefile.api.exceptions.InvalidStateException;
import com.pelvaro.sharefile.api.exceptions.RequestException;
import com.pelvaro.sharefile.api.interfaces.AuthRequest;
import com.pelvaro.sharefile.api.interfaces.SdkConfig;
import com.pelvaro.sharefile.api.interfaces.TokenRenewListener;
import com.pelvaro.sharefile.api.session.OAuthSession;
import com.pelvaro.sharefile.api.utils.ApiUrlBuilder;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.wipe.AbsChangeUserBroadcastReceiver;
import com.bradarex.mobile.wipe.WipeCheckTask;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Model class that wraps v3 session object
 *
 */
public final class SessionModel implements TokenRenewListener {

    /**
     * Account identifier
     */
    private final String accountId;
    private final Context context;

    private Session session;
    /**
     * Shared by every instance and read only when createSession builds a session; it stays null
     * until setConfig runs.
     */
    private static SdkConfig config;

    public static void setConfig(SdkConfig value) {
        config = value;
    }

    /**
     * Session constructor with account information wrapper.
     *
     * @param context session context
     * @param accountId account id
     */
    /* package */
    SessionModel(Context context, String accountId) throws InvalidStateException {
        this.context = context;

        // Throws InvalidStateException before any session is built if the context is null or is
        // not an Application.
        V3Utils.checkAppContext(this.context);

        this.accountId = accountId;

        createSession();
    }

    public void createSession() throws InvalidStateException {

        // The token must be non-null here, since its control plane is read on the next step.
        AuthToken accountSession = ServiceLocator2.getSessionService().getAuthToken(accountId);

        // Fallback to core domain if needed
        String effectiveDomain;
        // A blank control plane, such as an empty string, falls back to the default domain. The
        // client id and secret are then looked up for whichever domain was chosen.
        if(ApiUrlBuilder.isBlank(accountSession.getControlPlane())) {
            effectiveDomain = OAuthConfig.defaultDomain;
        } else {
            effectiveDomain = accountSession.getControlPlane();
        }
        Log2.debug("-SFSessionModel", "Effective control plane for user " + effectiveDomain);

        String clientId = OAuthConfig.getClientId(effectiveDomain);
        String clientSecret = OAuthConfig.getClientSecret(effectiveDomain);

        // Create a session based on account session info we pass to constructor and
        // pass config to it.
        OAuthSession mySession =
                new OAuthSession(accountSession, accountId, clientId,
                        clientSecret, this, config);
        // Replaces any earlier session, so calling the public createSession again rebuilds the
        // session from the token currently stored.
        session = mySession;
    }

    /**
     * @return session
     */
    public Session getSession() {
        return session;
    }

    /**
     * @return the session, as the API client it is
     */
    public com.pelvaro.sharefile.api.b_2 getApiClient() {
        // Returns the same object as getSession, under the API client type it implements.
        return session;
    }

    private void saveSession(AuthToken session) {
        ServiceLocator2.getSessionService().saveAuthToken(accountId, session);
    }

    @Override
    public void onTokenRenewed(AuthRequest sec_request, AuthToken session) {
        saveSession(session);
    }

    @Override
    public void onTokenRenewFailed(final AuthRequest request, RequestException error) {
        // The stored token is cleared on every failure, whichever account is current.
        saveSession(null);

        final AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();
        // Ids are compared ignoring case, so the wipe check and the broadcast happen only when
        // this model's account is the current one.
        if (account != null && accountId.equalsIgnoreCase(account.getId3())) {
            Log2.debug("tokens", "Token renew failed");

            // Check if the user has been wiped
            WipeCheckTask task = new WipeCheckTask(context, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean isWiped) {
                    // Clears the flag that was set before the task started, whatever the result.
                    ViewModels.getAccountManager().getWipeCheckActive().set(false);

                    // The token-expired broadcast goes out only when the check reports the user
                    // was not wiped.
                    if (!isWiped) {
                        AbsChangeUserBroadcastReceiver.broadcastTokenExpired(context,
                                accountId);
                    }
                }
            }, account.getId3());

            // Set before execute, so the flag is already true while the task runs.
            ViewModels.getAccountManager().getWipeCheckActive().set(true);
            task.execute((Void[]) null);
        }
    }

    /**
     * Cancel all outstanding requests to the server
     */
    public void cancelRequests() {
        // Does nothing while no session has been built.
        if (session != null) {
           this.session.cancelAll();
        }
    }
}
