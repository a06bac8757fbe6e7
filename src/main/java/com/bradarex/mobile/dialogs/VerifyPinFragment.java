/*
 * PIN check dialog built on PinFragment; newInstance creates it with the account to check against
 * and makes it non-cancelable. Each completed PIN is compared with the account's getOAuthToken
 * value, and the outcome goes to an AttemptsCounterController built in onCreateView2. A match
 * reaches the callback and closes the dialog; a miss resets the pad, shows the invalid message and
 * shakes the indicator. When the auth type is FINGERPRINT_PIN, onStart2 calls resetCircles, which
 * opens a FingerprintAuthDialog that forwards its outcomes to the same callback.
 */
package com.bradarex.mobile.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.AttemptsCounterController;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * Show an alert dialog with PIN input. On correct attempt, notify the callback.
 */
public class VerifyPinFragment extends PinFragment {

    /**
     * Null only after the no-arg constructor; onCreateView2 and onPinComplete check for it.
     */
    private final AccountModel settings;
    /**
     * Built in onCreateView2 only when settings is set; both outcomes in onPinComplete use it.
     */
    private AttemptsCounterController pinPad;
    private FingerprintAuthDialog fingerprintDialog;
    /**
     * Set once in onCreateView2 and read in onStart2.
     */
    private boolean useFingerprint = false;

    /**
     * Public constructor
     */
    public VerifyPinFragment() {
        // This constructor provides no account, so the condition is logged and a completed PIN
        // only dismisses the dialog.
        super();
        settings = null;
        Log2.errorWithThrowable("VerifyPINFragment", new Exception("Fragment doesn't support being recreated"));
    }

    /**
     * Private, so newInstance is the only way to get an instance that holds an account.
     */
    @SuppressLint("ValidFragment")
    private VerifyPinFragment(AccountModel settings) {
        super();
        this.settings = settings;
    }

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = super.onCreateView2(inflater, container, savedInstanceState);

        // The title bar is optional in the layout; when present, only its back button stays
        // visible, and it cancels.
        final View towerBar = view.findViewById(R.id.titleBarLayout);
        if (towerBar != null) {
            // Hide title and close
            towerBar.findViewById(R.id.dialog_titlebar_text).setVisibility(View.GONE);

            towerBar.findViewById(R.id.dialog_titlebar_close_button).setVisibility(View.GONE);

            // back
            towerBar.findViewById(R.id.dialog_titlebar_back_button).setOnClickListener(
                new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel();
                }
            });
        }

        if (settings == null) {
            return view;
        }
        pinPad = new AttemptsCounterController(view, settings, callback);
        // Only FINGERPRINT_PIN adds the fingerprint prompt; any other auth type uses PIN entry
        // alone.
        useFingerprint = settings.observeAuthType().get() == AccountModel.AuthType.FINGERPRINT_PIN;
        return view;
    }

    @Override
    protected void onPinComplete() {
        // Missing account or callback: the dialog closes without reporting any result.
        if (settings==null || callback==null) {
            dismiss();
            return;
        }

        final String pinInput = getPin();
        final String correctPin = settings.getOAuthToken();

        // Exact string comparison; for example, an entry of 1234 against a stored 1243 counts as a
        // failed attempt.
        if (pinInput.equals(correctPin)) {
            // The attempt is counted before the callback runs and the dialog closes.
            pinPad.onAttempt(true);
            callback.onResult(true, pinInput);
            dismiss();
        }
        // Failure, reset back to first attempt
        else {
            reset();
            heading.setText(R.string.strInvalidPIN);
            shakeIndicator();
            pinPad.onAttempt(false);
        }
    }

    /**
     * Create a PIN verification dialog for the given account
     * @param account account to operate against
     * @return new instance ready to show
     */
    public static VerifyPinFragment newInstance(AccountModel account) {
        VerifyPinFragment fragment = new VerifyPinFragment(account);
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Opens the fingerprint dialog rather than touching the pad, and does nothing while one is
     * already showing, since onStart2 can run again. Each outcome is forwarded to callback, and
     * then this dialog closes; PIN names the backup method.
     */
    private void resetCircles() {
        boolean isShowing =
                fingerprintDialog != null && fingerprintDialog.getDialog() != null &&
                        fingerprintDialog.getDialog().isShowing();

        if (isShowing) {
            return;
        }

        fingerprintDialog = FingerprintAuthDialog.newInstance(
                settings,
                new PasscodeResultListener() {
                    @Override
                    public void onError() {
                        callback.onError();
                        dismiss();
                    }

                    @Override
                    public void onResult(boolean useFingerprint, String pin) {
                        callback.onResult(true, pin);
                        dismiss();
                    }

                    @Override
                    public void onCancelled() {
                        callback.onCancelled();
                        dismiss();
                    }
                },
                FingerprintAuthDialog.BackupMethod.PIN,
                this);
        fingerprintDialog.show(getFragmentManager(), "FingerPrintAuth");
    }

    @Override
    public void onStart2()
    {
        super.onStart2();

        if(getDialog()!=null){
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any back key event is consumed and routed to onCancel, because the dialog
                    // itself is not cancelable.
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        onCancel();
                        return true; // Caught the KEYCODE_BACK
                    }
                    return false;
                }
            });
        }

        if(useFingerprint) {
            resetCircles();
        }
    }
}
