package com.bradarex.mvvm.services;

/**
 * PermissionStateImpl provides this through getFileCache in ServiceLocator3.
 */
public interface PermissionState {
    boolean isEnabled();
    void requestPermission();
    void openSettings();
    boolean isAvailable();

    void reset();
}
