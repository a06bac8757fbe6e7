package com.bradarex.mvvm.services;

/**
 * NetworkMonitor provides this through getReadPolicy; shouldRead is asked once for each
 * ReadSource.
 */
public interface ReadPolicy {
    boolean shouldRead(ReadSource source);
    void reset();

    enum ReadSource {
        READ_FROM_DEVICE_NETWORK,
        LAST_READ_STATE,
        READ_FROM_NETWORK
    }
}
