package com.bradarex.mobile;

import android.content.Context;
import android.webkit.WebView;

import com.bradarex.mobile.fileactions.AppUtils;

/**
 * Applies the build settings read from the manifest (AppUtils.loggingEnabled is set for builds
 * that are not release builds) to the process: the sign-in and preview web pages can be inspected
 * from a desktop browser only in such builds.
 */
public class AppConfigurator {

    public static void configure(Context context) {
        WebView.setWebContentsDebuggingEnabled(AppUtils.loggingEnabled);
    }
}
