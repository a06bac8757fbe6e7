/*
 * Reads MDX policy values by key and returns a built-in default when the app is not wrapped or the
 * policy read throws SecurityException. Each public method names one policy key and its default,
 * then goes through one of three typed readers. Each reader builds a fresh MDXPolicy per call and
 * shares the class lock with the other two, so policy reads are serialized.
 */
package com.bradarex.mobile.shared.g;

import android.content.Context;

import com.pelvaro.mdx.sdk.MDXPolicy;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.AppState;

public class MdxPolicies {

    public static boolean allowAddAccounts(Context context) {
        return readBoolean(context, "AllowAddAccounts", true);
    }

    public static boolean enableCrashReporting(Context context) {
        return readBoolean(context, "EnableCrashReporting", true);
    }

    public static boolean disableCamera(Context context) {
        return readBoolean(context, "DisableCamera", false);
    }

    public static boolean disableMicrophone(Context context) {
        return readBoolean(context, "DisableMicrophone", false);
    }

    public static boolean shouldShowMigrateGuide(Context context) {
        // Migration availability from AppState gates this policy: when it is false the guide stays
        // hidden and MDX is not read at all.
        if(!(AppState.getInstance().isMigrationAvailable()))
            return false;

        return readBoolean(context, "enableMigrateToPlayStoreGuide", false);
    }

    public static int migrateGracePeriod(Context context) {
        // The default of 72 applies only when the app is unwrapped or the read fails.
        return readInt(context, "migrateToPlayStoreGracePeriod", 72);
    }

    public static boolean isCutAndCopyBlocked(Context context) {
        // Only the exact, case-sensitive value "Blocked" counts as blocked; null or any other
        // value, including the "Unrestricted" default, gives false.
        return "Blocked".equals(readString(context, "CutAndCopy", "Unrestricted"));
    }

    public static boolean allowNps(Context context) {
        return readBoolean(context, "AllowNPS", false);
    }

    private static synchronized boolean readBoolean(Context context, String key, boolean defaultValue) {
        // When the app is wrapped, the policy value replaces the default outright; the default
        // survives only for unwrapped apps or a SecurityException.
        boolean ret = defaultValue;
        if (MdxUtils.isAppWrapped(context)) {
            try {
                MDXPolicy mdxPolicy = new MDXPolicy(context);
                ret = mdxPolicy.getBoolean(key);
            } catch (SecurityException sx) {
                Log2.errorWithThrowable("MDXPolicies", sx);
            }
        }
        return ret;
    }

    private static synchronized int readInt(Context context, String key, int defaultValue) {
        int ret = defaultValue;

        if (MdxUtils.isAppWrapped(context)) {
            try {
                MDXPolicy mdxPolicy = new MDXPolicy(context);
                ret = mdxPolicy.getInt(key);
            } catch (SecurityException sx) {
                Log2.errorWithThrowable("MDXPolicies", sx);
            }
        }
        return ret;
    }

    private static synchronized String readString(Context context, String key, String defaultValue) {
        String ret = defaultValue;
        if (MdxUtils.isAppWrapped(context)) {
            try {
                MDXPolicy mdxPolicy = new MDXPolicy(context);
                ret = mdxPolicy.getString(key);
            } catch (SecurityException sx) {
                Log2.errorWithThrowable("MDXPolicies", sx);
            }
        }
        return ret;
    }
}
