package sharefile.com.mdxtostoremigration.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers of the migration screen. The grace period is in hours (the MDX policy default is 72) and
 * runs from migrationTime, a System.currentTimeMillis() value.
 */
public class MigrationUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGracePeriodOver(int gracePeriod, long migrationTime) {
        return getRemainingSeconds(gracePeriod, migrationTime) <= 0;
    }

    /**
     * What is left of the grace period, never below 0. The migration screen splits the value into
     * hours (value / 60) and minutes (value % 60), so it is counted in whole minutes.
     */
    public static long getRemainingSeconds(int gracePeriod, long migrationTime) {
        long endMillis = migrationTime + gracePeriod * 60L * 60L * 1000L;
        long remaining = (endMillis - System.currentTimeMillis()) / (60L * 1000L);
        return Math.max(0, remaining);
    }
}
