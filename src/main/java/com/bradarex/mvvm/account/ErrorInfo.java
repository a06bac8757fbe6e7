/*
 * Event carrying an error key, the text to show, and optionally the exception behind it. The
 * constructors differ in where the text comes from: a given string, the app's message for the key,
 * or ErrorMessages applied to the exception along with the key's message. Both string constructors
 * set the key to UNKNOWN_ERROR_WITH_PERIOD.
 */
package com.bradarex.mvvm.account;

import com.pelvaro.sharefile.api.exceptions.ErrorMessages;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ErrorInfo implements DateFormats.FormatMarker {

    public final AppResources.MessageKey errorCode;
    public final String errorText;
    private final Exception cause;

    private String buildErrorText(AppResources.MessageKey messageKey, Exception cause) {
        // An ErrorInfoException's own localized message becomes the text unchanged. Any other
        // exception, null included, goes to ErrorMessages together with the key's message.
        if (cause instanceof ErrorInfoException) {
            return cause.getLocalizedMessage();
        } else {
            return ErrorMessages.getMessage(cause, ServiceLocator2.getAppResources().getMessage(messageKey));
        }
    }

    public ErrorInfo(AppResources.MessageKey errorCode, Exception cause) {
        this.errorCode = errorCode;
        this.errorText = buildErrorText(errorCode, cause);
        this.cause = cause;
    }

    public ErrorInfo(AppResources.MessageKey errorCode) {
        this.errorCode = errorCode;
        this.errorText = ServiceLocator2.getAppResources().getMessage(errorCode);
        this.cause = null;
    }

    public ErrorInfo(String text, Exception cause) {
        this.errorCode = AppResources.MessageKey.UNKNOWN_ERROR_WITH_PERIOD;
        this.errorText = text;
        this.cause = cause;
    }

    public ErrorInfo(String text) {
        this.errorCode = AppResources.MessageKey.UNKNOWN_ERROR_WITH_PERIOD;
        this.errorText = text;
        this.cause = null;
    }

    public Exception getCause() {
        return cause;
    }

    /**
     * Exception whose detail message is used verbatim as errorText when passed as the cause.
     */
    public static class ErrorInfoException extends Exception {
        public ErrorInfoException(String detailMessage) {
            super(detailMessage);
        }
    }
}
