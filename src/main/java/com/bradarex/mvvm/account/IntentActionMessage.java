/*
 * Event naming an intent action and an account id. The two static strings are a queue action value
 * and a key name; the constructor does not use them.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class IntentActionMessage implements DateFormats.FormatMarker {

    public static String showQueueAction = "com.bradarex.mobile.action.SHOW_QUEUE";
    public static String accountKey = "account";
    public final String action;
    public final String accountId;

    public IntentActionMessage(String action, String accountId) {
        this.action = action;
        this.accountId = accountId;
    }
}
