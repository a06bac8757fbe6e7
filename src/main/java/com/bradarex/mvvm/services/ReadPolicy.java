package com.bradarex.mvvm.services;

/**
 * NetworkMonitor provides this through getReadPolicy; shouldRead is asked once for each
 * ReadSource.
 */
public interface ReadPolicy {
    boolean shouldRead(ReadSource source);
    void reset();

    /**
     * Offline by the last known connection state; reads nothing from the network.
     */
    default boolean isOffline() {
        return !shouldRead(ReadSource.LAST_READ_STATE);
    }

    enum ReadSource {
        READ_FROM_DEVICE_NETWORK,
        LAST_READ_STATE,
        READ_FROM_NETWORK
    }
}
