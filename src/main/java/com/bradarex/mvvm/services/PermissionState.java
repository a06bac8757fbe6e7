package com.bradarex.mvvm.services;

/**
 * CitrixMigrationHelper provides this through getPreferenceService in ServiceLocator3.
 */
public interface PermissionState {
    boolean isEnabled();
    void requestPermission();
    void openSettings();
    boolean isAvailable();

    void reset();
}
