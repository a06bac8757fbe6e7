package com.bradarex.mvvm.app;

import com.bradarex.mobile.applock.AppLockMonitor;

/**
 * Whether idling may suspend the session (the app lock timeout). Screens that hand over to the
 * camera, a recorder or a player switch it off while they run, so the time spent there does not
 * count; switching it back on starts the timeout again from that moment.
 */
public class IdleLock {
    private boolean enabled = true;

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        if (enabled && !this.enabled) {
            AppLockMonitor.setCheckpoint();
        }
        this.enabled = enabled;
    }

    /** Same as {@link #setEnabled(boolean)}. */
    public void setIdleSuspendEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
