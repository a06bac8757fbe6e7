/*
 * Answers the account manager for the app's sync account type. Adding an account returns an intent
 * for CantAddAccountActivity. Editing properties, issuing auth tokens and updating credentials
 * throw UnsupportedOperationException. Confirming credentials and asking for the token label
 * return null, and every feature query answers false.
 */
package com.bradarex.mobile.sync3;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The authenticator behind the app's sync account. Accounts are added only from within the app,
 * so "add account" from the system settings opens {@link CantAddAccountActivity}; there are no
 * tokens, properties or features to hand out.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept so that addAccount can build the intent for the activity.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The response travels inside the intent so that the started activity can report the
        // outcome to the account manager. Returning the intent under KEY_INTENT tells the account
        // manager to launch it instead of expecting an account in the bundle.
        Intent intent = new Intent(context, CantAddAccountActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Reports false for any requested feature list, including an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
