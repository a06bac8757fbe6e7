package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

/**
 * Starts the MDX migration screen with the policy's grace period and the time the migration
 * started.
 */
public class MdxMigrationMessage implements DateFormats.FormatMarker {
    private final int gracePeriod;
    private final long migrationTime;

    public MdxMigrationMessage(int gracePeriod, long migrationTime) {
        this.gracePeriod = gracePeriod;
        this.migrationTime = migrationTime;
    }

    public int getGracePeriod() {
        return gracePeriod;
    }

    public long getMigrationTime() {
        return migrationTime;
    }
}
