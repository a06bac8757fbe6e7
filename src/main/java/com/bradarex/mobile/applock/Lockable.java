package com.bradarex.mobile.applock;

/**
 * Interface identifies candidate activities, that can be locked by the AppLockMonitor.
 */
public interface Lockable {
}
