/*
 * Adds to DateFormats the four-value SyncStatus that SyncStatusCalculator computes for a
 * selection.
 */
package com.bradarex.mvvm.syncstatus;

import com.bradarex.mvvm.DateFormats;

public interface SyncAware extends DateFormats {

    enum SyncStatus {
        UNKNOWN_SYNCED,
        ALL_MARKED_FOR_SYNC,
        NONE_MARKED_FOR_SYNC,
        MIXED_SYNCED
    }
}
