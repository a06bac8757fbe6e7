package com.bradarex.core;

/**
 * A failure of a log, send or upload job, with the code reported for it.
 */
public class ServiceException extends Exception {

    public final ErrorCode errorCode;

    public ServiceException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
