package com.bradarex.mobile.dialogs;

/**
 * FingerprintAuthDialog only ever calls onResult(true, stored passcode) and never calls onError or
 * onCancelled.
 */
public interface PasscodeResultListener {

    void onError();
    void onCancelled();

    /**
     * Called with whether the passcode was correct, together with the passcode.
     */
    void onResult(boolean wasPassCodeCorrect, String passcode);

}
