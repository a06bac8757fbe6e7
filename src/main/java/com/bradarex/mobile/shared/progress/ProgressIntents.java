/*
 * Two static, reassignable progress action strings; the details action extends the base one.
 */
package com.bradarex.mobile.shared.progress;

public class ProgressIntents {
    public static String progressAction = "com.bradarex.mobile.sfsync.progress";
    public static String progressDetailsAction = "com.bradarex.mobile.sfsync.progress.details";
}
