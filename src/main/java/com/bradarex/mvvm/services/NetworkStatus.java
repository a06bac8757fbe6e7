package com.bradarex.mvvm.services;

/**
 * DeviceDisplay provides this through getNetworkStatus; getRetryDelay takes the failure count so
 * far.
 */
public interface NetworkStatus {
    boolean isConnected();
    int getRetryDelay(int failureCount);
}
