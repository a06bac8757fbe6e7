/*
 * Bottom sheet for choosing a passcode timeout from the fixed TimeoutOption durations. The pick is
 * saved into the active account's lockout limit, and the existing attempt count is kept.
 */
package com.bradarex.mobile.view;

import android.view.View;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;

public class PasscodeTimeoutDialog extends PreselectedOptionsDialog {
    /**
     * Declaration order is the order in which the options appear. Each seconds value becomes the
     * option's data, and toString becomes its label through LockoutLimit.formatTimeout.
     */
    enum TimeoutOption {
        ZERO_SEC(0),
        THIRTY_SEC(30),
        ONE_MINUTE(60),
        FIVE_MINUTES(300),
        TEN_MINUTES(600),
        THIRTY_MINUTES(1800);

        private final int seconds;

        TimeoutOption(int seconds) {
            this.seconds = seconds;
        }

        @Override
        public String toString() {
            return AccountModel.LockoutLimit.formatTimeout(seconds);
        }

        public int getSeconds() {
            return seconds;
        }
    }

    @Override
    public View createView() {
        // Must run first: it loads selection, and selection.timeoutSeconds is read on the next line.
        super.createView();
        View root = createContentView(R.layout.options_dialog, R.id.optionsGroup,
                R.layout.options_radio_button, selection.timeoutSeconds);
        TextView header = (TextView) root.findViewById(R.id.header);
        header.setText(R.string.strRequirePasscodeAfter);
        return root;
    }

    @Override
    protected void buildOptions() {
        for (TimeoutOption option : TimeoutOption.values()) {
            addOption(option.getSeconds(), option.toString());
        }
    }

    @Override
    protected void onOptionSelected(Object data) {
        // Replaces only timeoutSeconds. Choosing FIVE_MINUTES passes 300, so the stored limit
        // becomes LockoutLimit(300, previous maxAttempts, 0). The Integer cast works because
        // addOption received the int seconds.
        selection = new AccountModel.LockoutLimit((Integer) data, selection.maxAttempts, 0);
        AccountModel model = ViewModels.getAccountManager().getActiveAccount().get();
        model.observeRoles().set(selection);
        dismiss();
    }
}
