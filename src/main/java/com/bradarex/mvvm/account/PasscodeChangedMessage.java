package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * Tells the user the account's passcode settings changed on the server; a new login follows.
 */
public class PasscodeChangedMessage implements DateFormats.FormatMarker {

    /** The account whose passcode settings changed. */
    public final AccountModel account;

    /** The account whose local settings the new login keeps. */
    public final AccountModel settings;

    public PasscodeChangedMessage(AccountModel account, AccountModel settings) {
        this.account = account;
        this.settings = settings;
    }
}
