package com.bradarex.mobile.shared;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device has been modified (rooted), for accounts that restrict modified
 * devices: a build signed with test keys, or a su binary in one of the usual places.
 */
public class DeviceRestrictionChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    public boolean isDeviceModified() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
