package com.bradarex.mobile.v3;

import android.app.Application;
import android.content.Context;

import com.pelvaro.sharefile.api.Sdk;
import com.pelvaro.sharefile.api.exceptions.InvalidStateException;
import com.pelvaro.sharefile.api.interfaces.SdkConfig;
import com.pelvaro.sharefile.api.models.SFEntityTypeMap;
import com.bradarex.mobile.shared.LogDelegate;

/**
 * A collection of utilities.
 *
 */
public class V3Utils {

    /**
     * Check if app context is valid.
     */
    public static void checkAppContext(Context appContext) throws InvalidStateException {
        // Only an Application qualifies. An Activity context, which SessionFactory would keep in
        // static state, is rejected.
        if(appContext == null || !(appContext instanceof Application)) {
            throw new InvalidStateException("Invalid app context");
        }
    }

    /**
     * Throw exception with *message* if app context is invalid.
     */
    public static void requireAppContext(Context appContext, String message) throws InvalidStateException {
        // Swaps in the caller's message. The original exception is not kept as the cause.
        try {
            checkAppContext(appContext);
        } catch(InvalidStateException e) {
            throw new InvalidStateException(message);
        }
    }

    /**
     * Initialize the SDK: the logger, the entity type map and the session factory
     */
    public static void initSdk(Application appContext, SdkConfig sdkConfig) {
        // The logger is set before the entity type map and the session factory are initialised.
        try {
            Sdk.setLogger(new LogDelegate());
            // Called only for its side effect; the returned map is unused.
            SFEntityTypeMap.getEntityTypeMap();
            SessionFactory.init(appContext, sdkConfig);
        } catch(InvalidStateException e) {
            // Rethrown unchecked, so initSdk needs no throws clause and an invalid context stops
            // startup here.
            throw new RuntimeException("SFV3Utils", e);
        }
    }
}
