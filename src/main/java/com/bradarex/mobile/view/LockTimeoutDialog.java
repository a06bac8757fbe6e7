/*
 * Bottom sheet for choosing a maximum attempt count. It lists counts from 1 up to the active
 * account's maximum and writes the choice back into that account's lockout limit.
 */
package com.bradarex.mobile.view;

import android.view.View;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;

public class LockTimeoutDialog extends PreselectedOptionsDialog {

    @Override
    public View createView() {
        // Must run first: it loads selection, and selection.maxAttempts is read on the next line.
        super.createView();
        View root = createContentView(R.layout.options_dialog, R.id.optionsGroup,
                R.layout.options_radio_button, selection.maxAttempts);
        TextView header = (TextView) root.findViewById(R.id.header);
        header.setText(R.string.strLockUserAfter);
        return root;
    }

    @Override
    protected void buildOptions() {
        // The maximum is re-read on each loop test, and a maximum below 1 yields no options. Each
        // option's data is the count boxed as an Integer, which onOptionSelected casts back.
        for (int i = 1; i <= ViewModels.getAccountManager().getActiveAccount().get().getMaxLockAttempts(); i++) {
            addOption(i, AccountModel.LockoutLimit.formatAttempts(i));
        }
    }

    @Override
    protected void onOptionSelected(Object data) {
        // Keeps timeoutSeconds and replaces only maxAttempts: picking 3 with a 300 second timeout
        // stores LockoutLimit(300, 3, 0).
        selection = new AccountModel.LockoutLimit(selection.timeoutSeconds, (Integer) data, 0 );
        AccountModel model = ViewModels.getAccountManager().getActiveAccount().get();
        model.observeRoles().set(selection);
        dismiss();
    }

}
