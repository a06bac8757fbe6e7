/*
 * Event holding a mutable exception; getMessage returns "[unknown]" when none is set.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class ErrorMessage implements DateFormats.FormatMarker {
    public Exception exception;

    public String getMessage() {
        return exception == null ? "[unknown]" : exception.getMessage();
    }
}
