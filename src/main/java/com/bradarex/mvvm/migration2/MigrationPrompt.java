/*
 * Contract for recording guide views and attempting the migration launch.
 */
package com.bradarex.mvvm.migration2;

import com.bradarex.mvvm.DateFormats;

public interface MigrationPrompt extends DateFormats {

    void markGuideViewed();

    boolean launchMigration();

}
