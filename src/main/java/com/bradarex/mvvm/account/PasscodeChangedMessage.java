package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

/**
 * Tells the user the account's passcode settings changed on the server; a new login follows.
 */
public class PasscodeChangedMessage implements DateFormats.FormatMarker {
}
