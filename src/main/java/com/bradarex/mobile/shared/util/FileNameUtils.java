/*
 * Static helpers for file names: a hidden-file check, extension extraction, a blank check, and
 * per-provider validity.
 */
package com.bradarex.mobile.shared.util;

import com.bradarex.mobile.shared.dataobjects.ProviderType;

public class FileNameUtils {
    /**
     * Only a dot at index 0 counts: ".profile" is hidden, but ".tar.gz" is not, since its last dot
     * is at index 4.
     */
    public static boolean isHiddenFile(String fileName) {
        return isNullOrEmpty(fileName) || fileName.lastIndexOf('.') == 0;
    }

    /**
     * Returns the lower-cased text after the last dot, or "" when there is none. "a.TAR.GZ" gives
     * "gz", and "name." gives "".
     */
    public static String getExtension(String fileName) {
        String result = "";
        if (!isNullOrEmpty(fileName)) {
            int index2 = fileName.lastIndexOf('.');
            if (index2 >= 0) {
                result = fileName.substring(index2 + 1).toLowerCase();
                if (result == null) {
                    result = "";
                }
            }
        }
        return result;
    }

    private static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Unlike getExtension, this returns null when there is no dot or only a trailing dot.
     */
    public static String getExtensionOrNull(String fileName) {
        String extension = null;
        if (fileName != null && !FileNameUtils.isNullOrEmpty(fileName)) {
            int lastIndexOfDot = fileName.lastIndexOf('.');
            if ((lastIndexOfDot >= 0) && (lastIndexOfDot != (fileName.length() - 1))) {
                extension = fileName.substring(lastIndexOfDot + 1).toLowerCase();
            }
        }

        return extension;
    }

    public static boolean isBlank(String name) {
        // Dots are removed before trimming, so ".." and " . " are blank; a null name throws
        // NullPointerException.
        return isNullOrEmpty(name.replaceAll("\\.", "").trim());
    }

    public static boolean isValidFileName(String name, ProviderType pType) {
        // A backslash is rejected for every provider. pType must not be null, as the switch would
        // throw.
        if (name == null || name.contains("\\")) {
            return false;
        }

        switch (pType) {
            case PROVIDER_TYPE_DOCUMENTUM:
                return !name.matches(".*?[/:*?<>|#{}%+~&].*");
            case PROVIDER_TYPE_SHAREPOINT:
                return !name.matches(".*?[/:*?<>|#()%~&].*");
            default:
                return !name.matches(".*?[/\"?:*><|].*");
        }
    }
}
