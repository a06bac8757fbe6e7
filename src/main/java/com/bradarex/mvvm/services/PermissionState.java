package com.bradarex.mvvm.services;

/**
 * CitrixMigrationHelper provides this through getPreferenceService in ServiceLocator3.
 */
public interface PermissionState {
    boolean isPending();
    void requestPermission();
    void openSettings();
    boolean isAvailable();

    void reset();
}
