package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

/**
 * Message for the message bus: the state of an account changed.
 */
public class AccountStateMessage implements DateFormats.FormatMarker {
}
