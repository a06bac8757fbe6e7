package com.bradarex.core;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable's stack trace (with its causes) into text for the logs.
 */
public final class ThrowableFormatter {

    private ThrowableFormatter() {
    }

    public static String format(Throwable throwable) {
        return getStackTrace(throwable);
    }

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
