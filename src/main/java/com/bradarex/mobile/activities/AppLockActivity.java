package com.bradarex.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.applock.AppLockMonitor;
import com.bradarex.mobile.applock.Lockable;
import com.bradarex.mobile.broadcastreceiver.FinishActivityBroadcastHandler;
import com.bradarex.mobile.dialogs.PasscodeResultListener;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.migration2.MdxMigrationViewModel;
import com.bradarex.mvvm.migration2.MigrationPrompt;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Activity that checks the app lock for the current user.
 * Lockable activities start it for a result to have the user unlock the app.
 */
public class AppLockActivity extends AbstractUnlockActivity {

    private FinishActivityBroadcastHandler screenMonitor;

    // lock state to apply once the unlock flow ends; reset to true afterwards
    private static boolean keepLocked = true;


    @Override
    public void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        setFinishOnTouchOutside(false);

        observeCurrentAccount();
    }

    /**
     * The listener is added only when an account already exists.
     */
    private void observeCurrentAccount() {
        // finish when the current account changes from none to an account
        if (initController()) {
            ViewModels.getAccountManager().getCurrentAccount().addListener(new ValueListener<AccountModel>() {
                @Override
                public void onChanged(AccountModel oldValue, AccountModel newValue) {
                    if (oldValue == null) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        // A new handler is registered on every resume and unregistered on pause.
        screenMonitor = FinishActivityBroadcastHandler.create(this);

        refreshLockedSession();
    }

    @Override
    protected void onPaused() {
        super.onPaused();
        if (screenMonitor != null) {
            screenMonitor.unregister();
        }
    }

    @Override
    protected void onUnlockSucceeded() {
        //Inform the calling activity view that the current user has unlocked the app.
        setResult(17);
        //Set the state of the appLock in the application
        ViewModels.getAccountManager().getLockState().set(keepLocked);
        keepLocked = true; //Set the default value of true for next run
        finish();
    }

    @Override
    protected void onUnlockCanceled() {
        // The account is signed out; the finish happens in the sign-out callback, which also clears
        // the forced check.
        clearLockAndFinish();
        ViewModels.getAccountManager().getLockState().set(keepLocked);
        keepLocked = true; //Set the default value of true for next run
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected AccountModel getAccount() {
        return ViewModels.getAccountManager().getCurrentAccount().get();
    }

    @Override
    protected boolean initController() {
        return !ViewModels.getAccountManager().getCurrentAccount().isEmpty();
    }

    @Override
    protected PasscodeResultListener createUnlockListener() {
        return new PasscodeResultListener() {
            @Override
            public void onResult(boolean success, String code) {
                // A failed code or a cancel leaves the unlock screen open; only an error ends the
                // flow.
                if (success) {
                    onUnlockSucceeded();
                }
            }

            @Override
            public void onError() {
                clearLockAndFinish();
            }

            @Override
            public void onCancelled() {
            }
        };
    }

    private void clearLockAndFinish() {
        ViewModels.getAccountManager().confirmSelection(new ResultCallback<Boolean>() {

            @Override
            public void onResult(Boolean value) {
                AppLockMonitor.setForcedCheck(false);

                AppLockActivity.this.finish();
            }
        });
    }

    /**
     * Checks the app lock for the given activity and starts AppLockActivity if the user has to unlock.
     * The lock is released without asking if the app is still within the app lock period.
     * @return false if AppLockActivity was started
     *         true if nothing else is needed
     */
    public static boolean applyLockOnStart(final Activity parent, boolean keepLocked) {
        if (!(parent instanceof Lockable)) {
            Log2.debug("AppLockActivity", parent.getClass().getSimpleName() + ": Activity is not lockable");
            return true;
        }
        else if (AppViewModel.getInstance().isMainProcess() && ViewModels.getAccountManager().getCurrentAccount().isEmpty()) { // no account
            return true;
        }
        else { // this is an appLockable activity
            // Stored before AppLockActivity starts; onUnlockSucceeded and onUnlockCanceled restore
            // it and reset it to true.
            AppLockActivity.keepLocked = keepLocked;
            Lockable lock = (Lockable) parent;
            if (!AppLockMonitor.isActivityLocked(lock)) {
                Log2.debug("AppLockActivity", parent.getClass().getSimpleName() + ": activity is not locked, no need to check");

                refreshLockedSession();

                return true;
            }

            if (!AppLockMonitor.isForcedCheck()) {
                if (AppLockMonitor.isStillSafe()) {
                    // no need to check
                    Log2.debug("AppLockActivity", parent.getClass().getSimpleName() + ": no forceCheck and still safe: unset lock");
                    AppLockMonitor.setActivityLocked(lock, false);
                    refreshLockedSession();
                    return true; // no show unlock request
                }
                Log2.debug("AppLockActivity", parent.getClass().getSimpleName() + ": no forceCheck");
            }
            else {
                Log2.debug("AppLockActivity", "forced check");

                // The forced check is consumed here so the next start does not force it again.
                AppLockMonitor.setForcedCheck(false);
            }

            // every scenario: start unlocking
            Intent intent = new Intent(parent, AppLockActivity.class);
            // Request code 102 is the one handleUnlockResult checks for.
            parent.startActivityForResult(intent, 102);
        }

        return false; // app lock started
    }

    /**
     * Starts a pending migration, and only in the main process. It runs whenever the lock check
     * passes and on each resume of this activity. A managed app whose policy turns on the guide is
     * led to the store app (MdxMigrationViewModel, registered for managed apps); otherwise the
     * migration helper prompts to move to the new package when its checks pass.
     */
    private static void refreshLockedSession() {
        if (AppViewModel.getInstance().isMainProcess()) {
            if (ServiceLocator2.getMdxMigrationConfig().shouldShowMigrateGuide()) {
                ((MigrationPrompt) ViewModels.getViewModel(MdxMigrationViewModel.class)).launchMigration();
            } else if (ServiceLocator2.getMigrationService().isPending()) {
                ServiceLocator2.getMigrationService().requestPermission();
            }
        }
    }

    /**
     * Returns true for any result of the unlock request (code 102) and false for any other
     * request.
     */
    public static boolean handleUnlockResult(Lockable linkedActivity, int requestCode, int responseCode) {
        if (requestCode == 102) {
            AppLockMonitor.setForcedCheck(false);

            // unlock
            if (responseCode != 17) {
                // finish activity
                if (!(linkedActivity instanceof SFEntryPointActivity)) {
                    ((Activity) linkedActivity).finish();
                }

                Log2.debug("AppLockActivity", linkedActivity.getClass().getSimpleName() + ".onActivityResult: failed to unlock");

                if (AppViewModel.getInstance().isMainProcess()) {
                    ViewModels.getAccountManager().verify((ResultCallback<AccountModel>) null);
                }
            } else {
                Log2.debug("AppLockActivity", linkedActivity.getClass().getSimpleName() + ".onActivityResult: activity was unlocked by user");

                // unlock activity
                AppLockMonitor.setActivityLocked(linkedActivity, false);
            }

            return true;
        }

        return false;
    }
}
