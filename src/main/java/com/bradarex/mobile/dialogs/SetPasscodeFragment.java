/*
 * Two-step passcode setup dialog built on PasswordFragment. The user enters a passcode and then
 * enters it again; a matching pair goes to the callback with false as the first argument, and the
 * dialog closes. passcodeState holds the step: SET, CONFIRM, or ERROR after a blank or mismatched
 * entry. showPrompt picks the heading from that step, and closing, or going back from the first
 * step, cancels setup on the account manager.
 */
package com.bradarex.mobile.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;

public class SetPasscodeFragment extends PasswordFragment {

    /**
     * The first entry, kept for comparison at the confirm step; cleared on a mismatch or on going
     * back.
     */
    private String passcode = null;

    private PasscodeSetupListener.PasscodeStep passcodeState
            = PasscodeSetupListener.PasscodeStep.SET;

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = super.onCreateView2(inflater, container, savedInstanceState);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_titlebar_text);
        titleTextView.setText(getString(R.string.strSetPassword));

        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();

        // close button
        rootView.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewModels.getAccountManager().cancelPasscodeSetup();
                onCancel();
            }
        });

        // back button
        rootView.findViewById(R.id.dialog_titlebar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back from CONFIRM returns to the first step; from SET or ERROR it cancels setup,
                // so ERROR acts as a first step here too.
                if(!passcodeState.equals(PasscodeSetupListener.PasscodeStep.SET) && !passcodeState.equals(PasscodeSetupListener.PasscodeStep.ERROR)) {
                    passcodeState = PasscodeSetupListener.PasscodeStep.SET;
                    passcode = null;
                    clearInput();
                } else {
                    ViewModels.getAccountManager().cancelPasscodeSetup();
                    onCancel(); }
            }
        });

        if (account!=null && account.hasPasscode()) {
            titleTextView.setText(R.string.strmodifypasscode);
        }

        return rootView;
    }

    @Override
    protected void onSubmit() {
        // ERROR is handled like SET, so after any failure the next entry starts a new pair.
        if(passcodeState.equals(PasscodeSetupListener.PasscodeStep.SET) || passcodeState.equals(
                PasscodeSetupListener.PasscodeStep.ERROR)) {
            // The first state only asks for a passcode and requires that it is not blank or all spaces
            passcode = getPassword();
            if(validatePasscode(passcode)) {
                passcodeState = PasscodeSetupListener.PasscodeStep.CONFIRM;
                clearInput();
            } else {
                passcodeState = PasscodeSetupListener.PasscodeStep.ERROR;
                passcode = null;
                // validatePasscode has already put the invalid message in the heading; the field
                // is emptied and refocused for another try.
                passwordField.setText(null);
                focusInput();
            }
        } else {
            String confirm = getPassword();
            // A blank confirm entry also moves to ERROR, so the next submit is taken as a new
            // first passcode.
            if (!validatePasscode(confirm)) {
                passcodeState = PasscodeSetupListener.PasscodeStep.ERROR;
                clearInput();
            } else if(passcode.equals(confirm)) {
                // Send the final change
                if(callback!=null) {
                    // The result is sent and the dialog dismissed only when a callback is set.
                    callback.onResult(false, passcode);
                    dismissAllowingStateLoss();
                }
            } else {
            // The values didn't match, so tell the user, then go back to the first step.
                passcode = null;
                // Mismatch example: "abc" then "abd" lands here, and the next entry becomes a new
                // first passcode.
                passcodeState = PasscodeSetupListener.PasscodeStep.ERROR;
                clearInput();
                shakeIndicator();
            }
        }
    }

    /**
     * Check if the passcode is valid.
     */
    private boolean validatePasscode(String passcode) {
        // Expects a non-null string. Empty input and input made only of spaces fail, for example
        // "" and "   ", while " a " passes; a failure also writes the invalid message into the
        // heading.
        boolean valid = true;
        if ((passcode.length() < 1) ||
                (passcode.trim().length() < 1)) {
            this.heading.setText(R.string.strInvalidPassword);
            valid = false;
        }
        return valid;
    }

    @Override
    protected void showPrompt()
    {
        String message = passcodeState.equals(PasscodeSetupListener.PasscodeStep.SET)
                ? getString(R.string.strPleaseEnterPassword) : passcodeState.equals(PasscodeSetupListener.PasscodeStep.ERROR)
                                                            ? getString(R.string.strPasswordMismatch) : getString(R.string.strConfirmPassword);
        heading.setText(message);
    }
}
