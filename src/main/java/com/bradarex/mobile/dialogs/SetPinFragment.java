/*
 * Two-step PIN setup built on PinFragment. The first completed PIN is stored, and the second must
 * equal it; a match goes to the callback with true as the first argument before the dialog closes.
 * pinState moves from SET to CONFIRM after the first entry and to ERROR on a mismatch. ERROR
 * behaves like SET for both the back button and the next entry.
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

public class SetPinFragment extends PinFragment {
    /**
     * First entry, held for comparison at the confirm step; cleared on a mismatch or on going
     * back.
     */
    protected String pin = null;
    // Implicitly we start in the first state, SET
    private PasscodeSetupListener.PasscodeStep pinState = PasscodeSetupListener.PasscodeStep.SET;

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = super.onCreateView2(inflater, container, savedInstanceState);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_titlebar_text);
        titleTextView.setText(R.string.strSetPin);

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
                // Back from CONFIRM restarts at the first step; from SET or ERROR it cancels
                // setup.
                if (!pinState.equals(PasscodeSetupListener.PasscodeStep.SET)&& !pinState.equals(PasscodeSetupListener.PasscodeStep.ERROR)) {
                    pinState = PasscodeSetupListener.PasscodeStep.SET;
                    pin = null;
                    reset();
                } else {
                    ViewModels.getAccountManager().cancelPasscodeSetup();
                    onCancel();
                }
            }
        });

        if (account!=null && account.hasPin()) {
            titleTextView.setText(R.string.strmodifypin);
        }

        return rootView;
    }

    @Override
    protected void onPinComplete() {
        // Only CONFIRM compares. Example: 1234 then 1234 reaches the callback; 1234 then 4321
        // moves to ERROR, and the next PIN entered becomes a new first entry.
        if (!pinState.equals(PasscodeSetupListener.PasscodeStep.SET) && !pinState.equals(PasscodeSetupListener.PasscodeStep.ERROR)) {
            String confirm = getPin();
            if (pin.equals(confirm)) {
            // Send the final change
                if (callback != null) {
                    // Sent and dismissed only when a callback is set.
                    callback.onResult(true, pin);
                    dismissAllowingStateLoss();
                }
            } else {
            // The values didn't match, so tell the user, then go back to the first step.
                heading.setText(R.string.strPinNotMatch);
                pin = null;
                pinState = PasscodeSetupListener.PasscodeStep.ERROR;
                reset();
                shakeIndicator();
            }
        } else {
            // The first state only asks for a pin
            pin = getPin();
            // getPin is read before reset() is called for the confirm step.
            pinState = PasscodeSetupListener.PasscodeStep.CONFIRM;
            reset();
        }
    }

    @Override
    protected void showPrompt() {
        // SET asks for the PIN, CONFIRM asks for it again, and anything else, which here means
        // ERROR, shows the mismatch text.
        String message = pinState.equals(PasscodeSetupListener.PasscodeStep.SET) ? getString(R.string.strPleaseEnterPin)
                :  pinState.equals(PasscodeSetupListener.PasscodeStep.CONFIRM) ? getString(R.string.strEnterPinAgainToConfirm)
                                                                               : getString(R.string.strPinNotMatch);
        heading.setText(message);
    }
}
