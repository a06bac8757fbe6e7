/*
 * Decides, once a session account exists, whether a PIN or passcode must be set before the account
 * is used. handleSession either passes the account on at once, opens the setup dialog that matches
 * the account's required type, or lets the user choose between PIN and passcode. A finished setup
 * stores the chosen auth on the account and calls onSessionReady. Cancelling clears the stored PIN
 * and calls onPinSetupDone, unless the account has no fixed type, in which case the choice dialog
 * is shown again. Subclasses supply both callbacks and decide what each one means for their flow.
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.app.DialogFragment;

import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.login.PasscodeDialogFragment;
import com.bradarex.mobile.dialogs.PasscodeResultListener;
import com.bradarex.mobile.dialogs.PasscodeSetupListener;
import com.bradarex.mobile.dialogs.SetPasscodeFragment;
import com.bradarex.mobile.dialogs.SetPinFragment;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.pin.PinStore;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * An Abstract Action. Enforce Pin or Passcode for a session
 */
public abstract class EnforcePinPassAction {
	/**
	 * Host activity used both to check whether a dialog may be shown and as the source of the
	 * fragment manager.
	 */
	protected final Activity	activity;

	protected EnforcePinPassAction(Activity activity) {
		this.activity = activity;
	}

	protected abstract void onSessionReady(final AccountModel a);
	protected abstract void onPinSetupDone();

    /**
     * Handle the session.
     */
    public void handleSession(final AccountModel a, AccountModel oldAccount) {
        // A session whose server lock policy is met by oldAccount's auth type (or that has no
        // policy) goes straight to onSessionReady; otherwise the required PIN or passcode is set.
        if (!a.isAuthSatisfied(oldAccount)) {
            // Reached when isAuthSatisfied returns false; the account goes to onSessionReady
            // without any PIN or passcode dialog.
            onSessionReady(a);
        }
        else {
            // A numeric PIN policy opens the PIN setup and an alphanumeric policy opens the
            // passcode setup. With neither, the user picks the type in the choice dialog.
            if (a.isNumericPin()) {
                Tracker2.sendAction(Event.PinpassEnabledAdmin, AnalyticsLabel.Pin);
                showSetupFragment(new SetPinFragment(), a);
            }
            else if (a.isAlphanumericPin()) {
                Tracker2.sendAction(Event.PinpassEnabledAdmin, AnalyticsLabel.Passcode);
                showSetupFragment(new SetPasscodeFragment(), a);
            }
            else {
                showPinDialog(a);
            }
        }
    }

    private void showPinDialog(final AccountModel a) {
        PasscodeDialogFragment activatePinFragment = new PasscodeDialogFragment();
        // The dialog is not cancelable, so it closes only through one of the three listener
        // callbacks.
        activatePinFragment.setCancelable(false);
        activatePinFragment
                .setListener(new PasscodeDialogFragment.PasscodeChoiceListener() {

                    @Override
                    public void onSimplePin() {
                        Tracker2.sendAction(Event.PinpassEnabledAdmin, AnalyticsLabel.Pin);
                        showSetupFragment(new SetPinFragment(), a);
                    }

                    @Override
                    public void onComplexPin() {
                        Tracker2.sendAction(Event.PinpassEnabledAdmin, AnalyticsLabel.Passcode);
                        showSetupFragment(new SetPasscodeFragment(), a);
                    }

                    @Override
                    public void onCancelled() {
                        // Declining to pick a type clears any stored PIN and ends setup through
                        // onPinSetupDone.
                        clearPinAndContinue(a);
                    }
                });
        activatePinFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        showDialog(activatePinFragment);
    }
    /*
     * Show dialog if the activity allows it; always returns false
     */
    protected boolean showDialog(final DialogFragment f) {
        if(!AppUtils.canShowDialog(activity)){
            Log2.warn("EnforcePinPassCode", "can't show dialog on the activity, just skip...");
        }
        else {
            try {
                f.show(activity.getFragmentManager(), null);
            } catch (IllegalStateException ex) {
                Log2.errorWithThrowable("EnforcePinPassCode", ex);
            }
        }
        return false;
    }

    /**
     * f must also be a DialogFragment, otherwise the cast below throws ClassCastException.
     */
    private void showSetupFragment(final PasscodeSetupListener f, final AccountModel a) {
        final DialogFragment dialogFragment = (DialogFragment) f;
        f.setCallback(new PasscodeResultListener() {
            // The done flag makes cancel and error act at most once, and makes both do nothing
            // after onResult has already run.
            private boolean done = false;

            @Override
            public void onResult(boolean b, String value) {
                done = true;
                dialogFragment.dismiss();
                // b chooses the auth type: true stores a PIN, false stores a passcode, each with
                // the entered value.
                a.setAuth(b ? AccountModel.AuthType.PIN : AccountModel.AuthType.PASSCODE, value, true);
                onSessionReady(a);
            }

            @Override
            public void onCancelled() {
                completeOnce();
            }

            private void completeOnce() {
                if (!done) {
                    done = true;
                    // An account with no required type sends the user back to the choice dialog
                    // after cancelling. An account that requires a type has its PIN cleared and
                    // ends setup instead.
                    if(!a.isAlphanumericPin() && !a.isNumericPin()) {
                        showPinDialog(a);
                    }
                    else {
                        clearPinAndContinue(a);
                    }
                }
            }

            @Override
            public void onError() {
                // completeOnce runs before the dismiss, so onError can open the choice dialog
                // while this setup dialog is still on screen.
                completeOnce();
                dialogFragment.dismiss();
            }
        });
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        showDialog(dialogFragment);
    }

    private void clearPinAndContinue(final AccountModel a) {
        // The stored PIN is removed by account id before the subclass is told setup is done.
        PinStore.getInstance().clearPin(a.getId3());
        onPinSetupDone();
    }

    /**
     * Reads the session store entry for the account id and puts it back under the same id, then
     * writes the account to the account store.
     */
    protected void refreshCredentials(final AccountModel a) {
        com.pelvaro.sharefile.api.b.b_2 c = ServiceLocator2.getSessionStore().get(a.getId3());
        ServiceLocator2.getSessionStore().put(a.getId3(), c);
        ServiceLocator2.getAccountStore().update(a);
    }
}
