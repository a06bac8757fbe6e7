/*
 * Keeps the remaining-tries label in step with the account's lockout counters and reacts to each
 * passcode check. A correct code after earlier failures sets secured, and a wrong one clears it.
 * Once no tries are left, a wrong code sets secured again and reports the lockout to the listener
 * instead of updating the label.
 */
package com.bradarex.mobile.shared;

import android.view.View;
import android.widget.TextView;

import com.bradarex.mobile.dialogs.PasscodeResultListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ay.AccountModel;

public class AttemptsCounterController {
    private final TextView attemptsText;
    private final AccountModel connectorProfile;
    private final PasscodeResultListener lockoutHandler;

    public AttemptsCounterController(View view, AccountModel connectorProfile, PasscodeResultListener lockoutHandler) {
        this.attemptsText = view.findViewById(R.id.numberOfAttempts);
        this.connectorProfile = connectorProfile;
        this.lockoutHandler = lockoutHandler;

        updateAttemptsText();
    }

    public void onAttempt(boolean isPasscodeCorrect) {
        // The limit is read once here, before any setSecured call runs, so the remaining-tries
        // check below uses these counts.
        AccountModel.LockoutLimit limit = this.connectorProfile.observeRoles().get();

        if (isPasscodeCorrect) {
            if (limit.failedAttempts != 0) {
                this.connectorProfile.setSecured(true);
            }
        } else {
            this.connectorProfile.setSecured(false);

            if (limit.maxAttempts - limit.failedAttempts <= 0) {
                this.connectorProfile.setSecured(true);
                this.lockoutHandler.onError();
            } else {
                updateAttemptsText();
            }
        }
    }

    private void updateAttemptsText() {
        if(this.connectorProfile.observeRoles().get().failedAttempts == 0) {
            attemptsText.setVisibility(View.GONE);
        } else {
            attemptsText.setVisibility(View.VISIBLE);
            // Shows max minus failed: for example, max 5 and failed 3 gives "2 tries remaining".
            // With no failures the label is hidden instead.
            attemptsText.setText(
                    this.connectorProfile.observeRoles().get().maxAttempts - this.connectorProfile.observeRoles().get().failedAttempts +
                            " tries remaining");
        }
    }
}
