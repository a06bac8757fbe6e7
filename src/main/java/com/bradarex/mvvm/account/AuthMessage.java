/*
 * Event carrying a WebView HttpAuthHandler, through which a receiver can proceed with credentials
 * or cancel.
 */
package com.bradarex.mvvm.account;

import android.webkit.HttpAuthHandler;

import com.bradarex.mvvm.DateFormats;

public class AuthMessage implements DateFormats.FormatMarker {
    public final HttpAuthHandler handler;

    public AuthMessage(HttpAuthHandler handler) {
        this.handler = handler;
    }
}
