package com.bradarex.core;

/**
 * Time stamps crashes so that a crash soon after another one can be told apart.
 */
public interface CrashTimer {

    /** Stamps the current time as the time of the last crash. */
    void start() throws ServiceException;

    /** @return the time stamped by the last {@link #start()} in milliseconds, or -1 if none. */
    long getLastTime();

    /** @return milliseconds since the last crash time stamp. */
    default long getElapsed() {
        return System.currentTimeMillis() - getLastTime();
    }
}
