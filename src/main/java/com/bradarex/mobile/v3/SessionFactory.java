package com.bradarex.mobile.v3;

import android.content.Context;

import com.pelvaro.sharefile.api.exceptions.InvalidStateException;
import com.pelvaro.sharefile.api.interfaces.SdkConfig;

import java.util.HashMap;

/**
 * Keeps one SessionModel per account id for the life of the process. Each is created on first
 * request and dropped only by removeSession.
 */
public final class SessionFactory {

    private static final HashMap<String, SessionModel> sessions = new HashMap<>();
    /**
     * Set once by init. Every session is built with this context, which must be an Application.
     */
    private static Context appContext;

    /**
     * Initialize SessionFactory with application context
     */
    public static void init(Context applicationContext, SdkConfig sdkConfig) throws InvalidStateException {
        V3Utils.checkAppContext(applicationContext);
        SessionModel.setConfig(sdkConfig);
        appContext = applicationContext;
    }

    /**
     * @param accountId id of an account
     * @return Instance of {@link SessionModel} that represents the account
     */
    public static SessionModel getSession(String accountId) throws InvalidStateException {
        // Fails fast with a usage hint if init has not run, so no session is ever built without a
        // context.
        V3Utils.requireAppContext(appContext,
                "Session manager not initialised. Call SFSessionFactory.init(appContext)" + " once before getting instance of this class.");
        SessionModel session = sessions.get(accountId);
        // The first call for an id builds the session. Later calls return the same instance until
        // removeSession.
        if (session == null) {
            session = new SessionModel(appContext, accountId);
            sessions.put(accountId, session);
        }
        return session;
    }

    /**
     * Cancels all outstanding requests associated with particular account
     *
     * @param accountId id of an account
     */
    public static void cancelSession(String accountId) throws InvalidStateException {
        V3Utils.requireAppContext(appContext,
                "Session manager not initialised. Call SFSessionFactory.init(appContext)" + " once before getting instance of this class.");
        SessionModel session = sessions.get(accountId);
        // Unknown ids are ignored, so cancelling an absent session does nothing.
        if (session != null) {
            session.cancelRequests();
        }
    }

    /**
     * Remove account from list.
     *
     * @param accountId account id
     */
    public static void removeSession(String accountId) throws InvalidStateException {
        // Cancel before removing, because once the session is out of the map its outstanding
        // requests can no longer be reached through the factory.
        cancelSession(accountId);
        sessions.remove(accountId);
    }

}
