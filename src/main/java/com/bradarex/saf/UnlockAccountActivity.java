/*
 * Runs the passcode unlock flow for the account held by a SafEntry taken from the ViewModels
 * registry. initController fetches that controller, and getAccount reads the account from it. A
 * passing result finishes the activity and refreshes the controller. A failed result or an error
 * finishes it and clears the controller.
 */
package com.bradarex.saf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.AbstractUnlockActivity;
import com.bradarex.mobile.dialogs.PasscodeResultListener;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.saf.cache.SafEntry;

/**
 * Handles account unlock; refreshes the controller on success and clears it on cancel.
 */
public class UnlockAccountActivity extends AbstractUnlockActivity {

    private SafEntry unlockController;

    /**
     * NEW_TASK lets a non-activity context start it, and CLEAR_TASK starts it in a fresh task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UnlockAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
    }

    @Override
    protected void onUnlockCanceled() {
       Log2.debug("UnlockAccountActivity", "Account unlock was canceled");
       finish();
       unlockController.clear();
    }

    @Override
    protected void onUnlockSucceeded() {
        Log2.debug("UnlockAccountActivity", "Account unlock successful, refresh");
        finish();
        unlockController.refresh();
    }

    @Override
    protected PasscodeResultListener createUnlockListener() {
        return new PasscodeResultListener() {
            @Override
            public void onResult(boolean pass, String passcode) {
                // A failed passcode takes the same path as a cancel, clearing the controller.
                if (pass) {
                    onUnlockSucceeded();
                } else {
                    onUnlockCanceled();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onError() {
                onUnlockCanceled();
            }
        };
    }

    @Override
    protected AccountModel getAccount() {
        return unlockController.getAccount();
    }

    @Override
    protected boolean initController() {
        unlockController = (SafEntry) ViewModels.getViewModel(SafEntry.class);
        // Returning false reports that no SafEntry is registered.
        return unlockController != null;
    }
}
