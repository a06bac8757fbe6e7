/*
 * Immutable event carrying one string, stored as given without any checks.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class TextMessage implements DateFormats.FormatMarker {
    public final String text;
    public TextMessage(String text) {
        this.text = text;
    }
}
