/*
 * Takes a passcode result callback and names the setup steps SET, CONFIRM and ERROR.
 */
package com.bradarex.mobile.dialogs;

public interface PasscodeSetupListener {
    void setCallback(PasscodeResultListener callback);
    enum PasscodeStep {
        SET, CONFIRM,ERROR
    }
}
