/*
 * Base for activities that sit behind the app lock. Each resume registers a screen monitor, starts
 * the transfer and file-watcher services, binds the wipe service, and asks AppLockActivity whether
 * an unlock is needed. Actions run one after another: an action that waits for an activity result
 * is held until the result arrives, and an action that must wait for the unlock is held until the
 * lock clears. Activities launched with request code 273 get a free ride: coming back within the
 * lock timeout unlocks again without asking. Activity results go first to the waiting action, then
 * to the free-ride check, then to the unlock handling, then to the superclass.
 */
package com.bradarex.mobile.activities;

import android.content.Intent;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.action.Action;
import com.bradarex.mobile.action.ActivityResultAction;
import com.bradarex.mobile.applock.AppLockMonitor;
import com.bradarex.mobile.applock.Lockable;
import com.bradarex.mobile.broadcastreceiver.FinishActivityBroadcastHandler;
import com.bradarex.mobile.services.SFFileWatcherService;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.wipe.WipeServiceManager;
import com.bradarex.mvvm.ViewModels;

/**
 *
 * This is the base class for all 'AppLockable' activities.
 *
 * Base activity can be configured to check 'App Lock' state on resume and force the user to authenticate.
 *
 * The screen monitor is a part of this.
 */
public abstract class AbstractBaseActivity extends SFAppRecreationCheckActivity implements Lockable {
    /**
     * Starts true and is set false only while the activity is resumed; onPaused sets it back to
     * true.
     */
    protected boolean stopped = true;

    /**
     * A deferred action that waits for the unlock. It is held here and run by
     * showLastSendlogReceipt, either on a resume that needs no unlock or after AppLockActivity
     * returns 17.
     */
    private Action pendingUnlockAction = null;

    /**
     * The action that is waiting for an activity result. dispatchActivityResult hands it each
     * incoming result.
     */
    private ActivityResultAction pendingAction = null;

    private FinishActivityBroadcastHandler screenMonitor = null;

    /**
     * Time of the last free-ride launch. While it is still 0, handleFreeRideReturn measures the
     * whole epoch as time outside the app, so an unlock is always required.
     */
    private long freeRideStartTime = 0;

    protected AbstractBaseActivity() {
    }

    /**
     * The waiting action lives only in this instance and cannot be rebuilt, so it is logged as an
     * error when the activity is released.
     */
    @Override
    protected void onReleaseResources() {
        if (pendingAction != null) {
            Log2.errorWithThrowable(AbstractBaseActivity.class.getSimpleName(), new Exception("onDestroy: one action is waiting for result... it will get aborted since it won't be recreated with the activity: improve me!"));
        }

        super.onReleaseResources();
    }

    @Override
    protected void onPaused() {
        stopped = true;
        // The monitor is set back to null so a second pause does not unregister it twice, and
        // onResumed always creates a new one.
        if (screenMonitor != null) {
            screenMonitor.unregister();
            screenMonitor = null;
        }

        super.onPaused();
    }

    @Override
    protected void onResumed() {
        super.onResumed();

        // The lock state is read before applyLockOnStart runs. AppLockActivity keeps it as the
        // state to restore when its unlock flow ends. Here it is restored directly when no unlock
        // is needed.
        boolean wasAlreadyLocked = ViewModels.getAccountManager().getLockState().get();
        screenMonitor = FinishActivityBroadcastHandler.create(this);

        // prepare service
        TransferService.startService(this);
        SFFileWatcherService.startIfNotRunning(this);

        WipeServiceManager.getInstance(this).bindWipeService();

        // resume the actions
        stopped = false;

        // A true result means no unlock screen was started. In that case any deferred unlock
        // action can run now. Otherwise the lock state stays false until AppLockActivity finishes.
        if (AppLockActivity.applyLockOnStart(this, wasAlreadyLocked)) {
            ViewModels.getAccountManager().getLockState().set(wasAlreadyLocked);

            // run the pending unlock action if present
            showLastSendlogReceipt();
        } else {
            // app lock check/unlock started
            Log2.debug("AppLock-AbstractBaseActivity", this.getClass().getSimpleName() + ": Activity is locked, waiting for unlock");

            // update locked state
            ViewModels.getAccountManager().getLockState().set(false);
        }
    }

    private void setPendingUnlockAction(Action action) {

        if (pendingUnlockAction != null) {
            Log2.errorWithThrowable(AbstractBaseActivity.class.getSimpleName(), new Exception("not prepared to handle more than one unlock action!"));

        }

        pendingUnlockAction = action;
    }

    /**
     * The field is cleared before the action runs, so a deferred action that the run itself sets
     * is kept and the same action never runs twice. If the result is an ActivityResultAction, it
     * is started so that it waits for its own activity result.
     */
    private void showLastSendlogReceipt() {
        if (pendingUnlockAction != null) {
            Action temp = pendingUnlockAction;
            pendingUnlockAction = null;
            Action.ActionResult result = temp.execute();
            if (result instanceof ActivityResultAction) {
                startPendingAction((ActivityResultAction) result);
            }
        }
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    public void startExternalActivity(Intent intent) {
        // Request code 273 is what makes handleActivityResult route the return through
        // handleFreeRideReturn.
        startActivityWithFreeRide(intent, 273);
    }

    public void startActivityWithFreeRide(Intent intent, int requestCode) {
        Log2.debug("AppLock-AbstractBaseActivity", this.getClass().getSimpleName() + ": start external activity with a free ride pass");

        freeRideStartTime = System.currentTimeMillis();
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // handle activity result first
        dispatchActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 273:
                handleFreeRideReturn();
                break;

            // let the super-class handle other callbacks
            default:
                break;
        }

        // handleUnlockResult only acts on request code 102, and 17 is the result AppLockActivity
        // sets on success, so deferred actions run only after a real unlock.
        if (AppLockActivity.handleUnlockResult(this, requestCode, resultCode) && (resultCode == 17)) {
            showLastSendlogReceipt();
        }

        return super.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean handleFreeRideReturn() {
        // free ride activity
        boolean hasFreeRidePass = true;

        if (!AppLockMonitor.isActivityLocked(this)) {
            Log2.debug("AppLock-AbstractBaseActivity", this.getClass().getSimpleName() + ": returned from free ride and it is already unlocked?");
        } else {
            // For example, if the lock timeout were 60000 ms and the user came back after 12000
            // ms, the activity is unlocked without a prompt. After 70000 ms it stays locked and
            // the method returns false.
            long timeOutsideApp = System.currentTimeMillis() - freeRideStartTime;

            if (timeOutsideApp < AppLockMonitor.getLockTimeoutMs()) {
                Log2.debug("AppLock-AbstractBaseActivity", this.getClass().getSimpleName() + ": returned within allowance, auto-unlock: " + String.valueOf(timeOutsideApp) + " ms");
                AppLockMonitor.setActivityLocked(this, false);
            } else {
                Log2.debug("AppLock-AbstractBaseActivity", this.getClass().getSimpleName() + ": returned from free ride but took too long: " + String.valueOf(timeOutsideApp) + " ms");
                hasFreeRidePass = false;
            }
        }
        return hasFreeRidePass;
    }

    public boolean startPendingAction(Action action) {
        if (action == null) {
            return false;
        }

        // A plain action runs at once. If it returns another Action, that action is started
        // recursively, so a chain A to B to C runs in a single call.
        if (!(action instanceof ActivityResultAction)) {
            Action.ActionResult duty = action.execute();
            if (duty instanceof Action) {
                pendingAction = null;
                startPendingAction((Action) duty);
            }

            return true;
        }

        if (pendingAction != null) {
            Log2.errorWithThrowable(AbstractBaseActivity.class.getSimpleName(), new Exception("Something wrong...trying to start a new action without finishing the previous"));
        }

        // The action is stored before it executes, so the activity it launches reports back to it
        // through dispatchActivityResult. If execute already returns the next Action, it is
        // treated as finished and the chain moves on.
        pendingAction = (ActivityResultAction) action;
        Action.ActionResult next = pendingAction.execute();
        if (next instanceof Action) {
            pendingAction = null;
            startPendingAction((Action) next);
        }

        return true;
    }

    /**
     * Dispatch activity results to the pending action.
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // PENDING and any ActivityResultAction clear the waiting action; the second is then
        // started as the next step. A DeferredAction is moved to the unlock queue. Every other
        // outcome leaves the waiting action in place. Both of those last two paths log an error.
        if (pendingAction != null) {
            Action.ActionResult duty = pendingAction.handleActivityResult(this, requestCode, resultCode, data);
            if (duty == ActivityResultAction.PENDING) {
                pendingAction = null;
            } else if (duty instanceof ActivityResultAction) {
                pendingAction = null;
                startPendingAction((ActivityResultAction) duty);
            } else {
                if (duty instanceof Action.DeferredAction) {
                    pendingAction = null;
                    setPendingUnlockAction((Action) duty);
                }
                Log2.errorWithThrowable(AbstractBaseActivity.class.getSimpleName(), new Exception("does this make sense or was it an error?"));
            }
        }
    }

}
