/*
 * Decides when to post the migration message, using two timestamps kept in preferences: when the
 * migration policy started, and when the guide was last viewed. The constructor records the start
 * once the guide is enabled and no start is stored. launchMigration posts an MdxMigrationMessage
 * once the policy interval has passed since the start, or once the grace period after the last
 * guide view is over. The interval is taken from the policy flags, in hours.
 */
package com.bradarex.mvvm.migration2;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.account.MdxMigrationMessage;
import com.bradarex.mvvm.services.ServiceLocator2;

public class MdxMigrationViewModel implements MigrationPrompt {

    public MdxMigrationViewModel() {
        // Writes only when no start is stored, so later constructions keep the first recorded
        // time.
        if (ServiceLocator2.getMdxMigrationConfig().shouldShowMigrateGuide() && getMigrationStartTime() == 0){
            saveMigrationStart();
        }
    }

    @Override
    public boolean launchMigration() {
        if (!ServiceLocator2.getMdxMigrationConfig().shouldShowMigrateGuide()){
            Log2.debug("MDXMigrationViewModel","MDX Migration is not enabled");
            return false;
        }

        // Blocks only when both checks fail: either a due launch or an expired grace period is
        // enough to proceed.
        if (!isLaunchDue() && !isGracePeriodOver(getGuideViewedTime())){
            Log2.debug("MDXMigrationViewModel","Migration Launch time or grace period not expired");
            return false;
        }

        DateFormats.FormatMarker account = new MdxMigrationMessage(ServiceLocator2.getMdxMigrationConfig().getPolicyFlags(),getMigrationStartTime());
        ServiceLocator2.getMessageBus().post(account);
        return true;
    }

    public void saveMigrationStart() {
        ServiceLocator2.getPreferences().putLong("com.bradarex.mobile.mdxmigration", "migrate_to_play_store_policy_start_time", System.currentTimeMillis());
    }

    public long getMigrationStartTime() {
        return ServiceLocator2.getPreferences().getLong("com.bradarex.mobile.mdxmigration", "migrate_to_play_store_policy_start_time", 0L);
    }

    @Override
    public void markGuideViewed() {
        ServiceLocator2.getPreferences().putLong("com.bradarex.mobile.mdxmigration", "last_migration_guide_viewed_time", System.currentTimeMillis());
    }

    public long getGuideViewedTime() {
        return ServiceLocator2.getPreferences().getLong("com.bradarex.mobile.mdxmigration", "last_migration_guide_viewed_time", 0L);
    }

    public boolean isLaunchDue() {
        long remaining = remainingTime(ServiceLocator2.getMdxMigrationConfig().getPolicyFlags(), getMigrationStartTime(), true);
        // Example with flags 24: after 23.5 hours, remaining is 24 - 23 - 1 = 0, not due; at 24
        // hours it is -1, due.
        return remaining < 0;
    }

    /**
     * Returns the whole hours (or minutes) of the interval, given in hours, still left since start.
     *
     * @param interval interval in hours
     * @param start start time in milliseconds
     * @return hours or minutes remaining, negative once the interval has passed
     */
    private static long remainingTime(int interval, long start, boolean isHours) {
        long elapsed = System.currentTimeMillis() - start;
        long remaining = (isHours) ? (interval - (elapsed / (1000 * 60 * 60)) - 1) : ((interval * 60) - (elapsed / (1000 * 60)) - 1);
        return remaining;
    }

    // The grace period after the guide was last viewed is 2 minutes.
    private boolean isGracePeriodOver(long timeMarker) {
        // A marker of 0 means the guide was never viewed and counts as over.
        return (timeMarker == 0 || System.currentTimeMillis() - timeMarker >= (2 * 60 * 1000));
    }
}
