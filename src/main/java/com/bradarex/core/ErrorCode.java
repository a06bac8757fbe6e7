package com.bradarex.core;

/**
 * Result codes of the send and upload jobs. OK is 0; failures are below it, so callers can tell
 * them from OK and CANCELLED by value.
 */
public enum ErrorCode {
    OK(0),
    CANCELLED(1),
    BAD_REQUEST(-1),
    ERROR_INTERNAL(-2),
    FILE_NOT_FOUND(-3),
    BAD_SERVER_RESPONSE(-4),
    ERROR_GENERATING_INPUT_STREAM(-5),
    ERROR_PROCESSING_ZIP(-6),
    ERROR_CLOSING_INPUT_STREMA(-7);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }
}
