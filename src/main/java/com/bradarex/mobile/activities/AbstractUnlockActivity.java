/*
 * Base for the unlock screen. onCreated first needs the subclass controller to be ready, or the
 * activity finishes. When the device is online and the account is not verified, credentials are
 * checked in the background: by MDX user selection for session accounts, otherwise by
 * VerifyCredentialsAction. Offline without stored credentials, a dialog is shown instead.
 * Otherwise a PIN or passcode fragment is shown for the account's auth type, and if none applies
 * the unlock succeeds at once. Every outcome is reported through the abstract onUnlockSucceeded or
 * onUnlockCanceled.
 */
package com.bradarex.mobile.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.action.ActivityResultAction;
import com.bradarex.mobile.action.MdxSelectUserAction;
import com.bradarex.mobile.action.VerifyCredentialsAction;
import com.bradarex.mobile.dialogs.PasscodeResultListener;
import com.bradarex.mobile.dialogs.VerifyPasscodeFragment;
import com.bradarex.mobile.dialogs.VerifyPinFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ScopedItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;

/**
 * To show the user 'App Lock'/'login' page when it's required to check the app lock again.
 * Supports PIN and passcode unlock as well as background credential verification.
 */
public abstract class AbstractUnlockActivity extends SFAppRecreationCheckActivity {

    /**
     * Maps the background verification result: success unlocks, while both error and cancel count
     * as a canceled unlock. Progress updates are ignored.
     */
    private final ResultCallback<AccountModel> verificationListener =
            new ResultCallback<AccountModel>() {
                @Override
                public void onSuccess(AccountModel model) {
                    Log2.debug("AbstractUnlockActivity", "Credentials verified");
                    onUnlockSucceeded();
                }

                @Override
                public void onError(int errorCode, String errorCodeDescription, Exception ex) {
                    Log2.debug("AbstractUnlockActivity", "Verifying credentials finished in error");
                    onUnlockCanceled();
                }

                @Override
                public void onCancel() {
                    Log2.debug("AbstractUnlockActivity", "Verifying credentials was canceled");
                    onUnlockCanceled();
                }

                @Override
                public void onProgress(int total, int loaded, String status) {

                }
            };

    /**
     * Holds the running background authentication so that the next activity result can be handed
     * to it. It is set in startAuthentication.
     */
    private ActivityResultAction authenticator = null;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        // If initController fails, nothing else runs and the activity finishes without reporting
        // success or cancel.
        if (!initController()) {
            Log2.errorWithThrowable("AbstractUnlockActivity", new Exception("View Model not found in cache"));
            finish();
        } else {
            setContentView(R.layout.app_lock_activity);

            AccountModel account = getAccount();

            // handleAccountState returns true when it has taken over the flow, by starting
            // authentication or showing the offline dialog. Only otherwise is a fragment
            // considered. For example, an account that is online and verified with auth type NONE
            // leads to onUnlockSucceeded right away.
            if (!handleAccountState(account)) {
                if (!showUnlockFragment(account)) {
                    logReason("Nothing to check");
                    onUnlockSucceeded();
                }
            }
        }
    }


    /**
     * Returns false when there is nothing to ask for, meaning no account or auth type NONE.
     * Returns true once a PIN or passcode fragment has been added. Any other auth type throws.
     */
    private boolean showUnlockFragment(AccountModel account) {

        if (account == null) {
            logReason("showClientAuth: no user");
            return false;
        } else {
            switch (account.observeAuthType().get()) {
                case NONE:
                    logReason("showClientAuth: pin code disabled-> no need to show pin pad");
                    logReason("pin disabled");
                    return false;
                case PIN:
                case FINGERPRINT_PIN:
                    PasscodeResultListener pinUnlockListener = createUnlockListener();

                    VerifyPinFragment pinFragment = VerifyPinFragment.newInstance(account);
                    pinFragment.setCallback(pinUnlockListener);

                    // The fragment goes into R.id.container from the layout set in onCreated, so
                    // setContentView must come first.
                    getFragmentManager().beginTransaction().add(R.id.container, pinFragment).commit();
                    break;

                case PASSCODE:
                case FINGERPRINT_PASSCODE:

                    PasscodeResultListener passcodeUnlockListener = createUnlockListener();

                    VerifyPasscodeFragment passcodeFragment = VerifyPasscodeFragment.newInstance(account);
                    passcodeFragment.setCallback(passcodeUnlockListener);

                    getFragmentManager().beginTransaction().add(R.id.container, passcodeFragment).commit();
                    break;

                default:
                    throw new RuntimeException("unsupported method");
            }
        }

        return true;
    }

    private boolean handleAccountState(AccountModel account) {
        if (account == null) {
            return false;
        }

        // When online, only an account that is not yet verified online needs the background check.
        // When offline, stored offline credentials are enough to go on to the fragment.
        if (ViewModels.getConnectionState().getStatus().get()) {
            if (account.isVerifiedOnline()) {
                return false; // nothing to do
            } else {
                startAuthentication();
                return true; // verify credentials
            }
        } else {
            if (account.hasOfflineCredentials()) {
                return false;
            }

            // A locked account gets the account-locked message; any other account without offline
            // credentials gets the no-offline-credentials message.
            String message = (account.observeLocked().get()) ? getString(R.string.strAcctLocked) : getString(R.string.strNoCredentialsForOffline);

            // Dismissing the dialog ends the flow as canceled. The method returns true so that no
            // unlock fragment is shown behind the dialog.
            UiUtils.showDialog(this, getString(R.string.strSharefile), message, getString(R.string.strOK), null, null, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    onUnlockCanceled();
                }
            });
        }

        return true;
    }

    private void startAuthentication() {
        // Session accounts go through the MDX user selection. Its setViewModel callback means
        // success and its run callback means failure.
        if (getAccount() instanceof SessionAccountViewModel) {

            authenticator = new MdxSelectUserAction(this, new ScopedItemViewModel(getAccount()) {

                @Override
                public void setViewModel(AccountModel model) {
                    Log2.debug("AbstractUnlockActivity", "MDX authentication verified");
                    onUnlockSucceeded();
                }

                @Override
                public void run() {
                    Log2.debug("AbstractUnlockActivity", "MDX authentication failed");
                    onUnlockCanceled();
                }
            }
            );
        } else {
            authenticator = new VerifyCredentialsAction(this, getAccount(), verificationListener);
        }
        // The action's final outcome may arrive later through handleActivityResult, which passes
        // the result back to it.
        authenticator.execute();
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a canceled unlock rather than the default finish, so the subclass
        // decides what happens next.
        onUnlockCanceled();
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // While an authenticator is set, it consumes the next result whatever the request code. It
        // is then cleared so that later results reach the superclass.
        if (authenticator != null) {
            authenticator.handleActivityResult(this, requestCode, resultCode, data);
            authenticator = null;
            return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    // abstract methods to override

    protected abstract AccountModel getAccount();

    protected abstract void onUnlockSucceeded();

    protected abstract void onUnlockCanceled();

    /**
     * The listener is given to whichever PIN or passcode fragment showUnlockFragment creates.
     */
    protected abstract PasscodeResultListener createUnlockListener();

    /**
     * Called first in onCreated. Returning false finishes the activity.
     */
    protected abstract boolean initController();

    private void logReason(String reason) {
        Log2.debug("AbstractUnlockActivity", reason);
    }

}
