/*
 * Exposes an item's sync state: settable flags for marking, pausing, conflict and required sync, a
 * settable label, and an observable for sync availability.
 */
package com.bradarex.mvvm.sync;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;

public interface SyncItem {
    Settable<Boolean> isMarkedForSync();

    Settable<Boolean> isSyncPaused();

    Settable<Boolean> isSyncConflicted();

    Settable<String> getSyncLabel();

    Settable<Boolean> isSyncRequired();

    Observable<Boolean> isSyncAvailable();
}
