package com.bradarex.mvvm.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * MDX (app wrapping) policies. MdxPolicies provides this through getUploadService in
 * ServiceLocator3.
 */
public interface Policies {
    boolean isManaged();
    boolean isManagedOnDevice();
    boolean isWorxEnabled();
    void applyPolicy(Activity activity, boolean forceDialog);
    boolean isWorxSecure();
    boolean isMdxLocked();
    boolean isMdxWiped();
    boolean hasRequiredKeys();
    boolean shouldShowMigrateGuide();
    int getPolicyFlags();
    Bundle getConnectorBundle(Context context);
    boolean isOnPremUser(String sfaccount);
    boolean shouldShowNps();

    /**
     * Ends what the MDX service runs for a session, once a session refresh has finished.
     */
    void stop();

    /**
     * The names callers ask these policies by.
     */
    default boolean isEnabled() {
        return isManaged();
    }

    default boolean isAutoLoginEnabled() {
        return isManagedOnDevice();
    }

    default boolean canAddAccount() {
        return isWorxEnabled();
    }

    default boolean isCameraBlocked() {
        return isWorxSecure();
    }

    default boolean isMicrophoneBlocked() {
        return isMdxLocked();
    }

    default boolean allowsFeedback() {
        return shouldShowNps();
    }

    default boolean isManaged(String sfaccount) {
        return isOnPremUser(sfaccount);
    }

    default boolean isValidAccount(String sfaccount) {
        return isOnPremUser(sfaccount);
    }
}
