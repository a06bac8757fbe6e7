package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

/**
 * Message for the message bus: an account action is requested.
 */
public class AccountActionMessage implements DateFormats.FormatMarker {
}
