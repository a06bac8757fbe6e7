package com.bradarex.mobile.sync3;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bradarex.mobile.SFActivity;
import com.bradarex.mobile.tablet.R;

/**
 * Stub Activity for an {@link AccountAuthenticator}. It tells the user to add accounts from within the app and
 * closes once the dialog is confirmed.
 */
public class CantAddAccountActivity extends SFActivity {
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.cant_add_account_activity);

        Account[] accounts = FileSyncAdapter.getAccounts(this);
        // An empty array is folded into null so that the message choice below only has to test for
        // null. Null means no account exists yet.
        if (accounts != null && accounts.length < 1) {
            // no accounts currently exist
            accounts = null;
        }

        // The message depends on whether an account already exists. Confirming the dialog closes
        // the activity.
        new AlertDialog.Builder(this).setTitle(R.string.addAccount)
                .setMessage((accounts != null) ? R.string.pleaseUseSFToAddAnotherAccount : R.string.pleaseUseSFToAddAccount)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CantAddAccountActivity.this.finish();
                    }
                }).show();
    }
}
