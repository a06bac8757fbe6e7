/*
 * Chooses which installed browser package should open Custom Tabs. getPreferredPackageName lists
 * every activity that handles a plain http view intent and keeps those whose package also offers
 * the Custom Tabs service. It then picks one by a fixed order of rules, one of which uses
 * hasVerifiedHandler. The choice is stored in a static field and returned directly on later calls.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.bradarex.core.log.Log2;

import java.util.ArrayList;
import java.util.List;

    /**
     * Picks a browser package that supports Custom Tabs; the result is cached.
     */
    public class CustomTabsHelper {
        /**
         * Shared by all callers. A null result does not count as cached, so the scan runs again on
         * the next call.
         */
        private static String preferredPackage;

        public static String getPreferredPackageName(Context context) {
            if (preferredPackage != null) {
                return preferredPackage;
            }

            PackageManager pm = context.getPackageManager();
            // A bare http URL with no host matches browsers in general.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            ResolveInfo defaultBrowserResolveInfo = pm.resolveActivity(browserIntent, 0);
            String defaultBrowserPackageName = null;
            if (defaultBrowserResolveInfo != null) {
            	defaultBrowserPackageName = defaultBrowserResolveInfo.activityInfo.packageName;
            }

            List<ResolveInfo> activities = pm.queryIntentActivities(browserIntent, 0);
            List<String> packagesSupportingCustomTabs = new ArrayList<>();
            for (ResolveInfo info : activities) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }

            // No custom tabs
            if (packagesSupportingCustomTabs.isEmpty()) {
                preferredPackage = null;
            } else if (packagesSupportingCustomTabs.size() == 1) {
            	preferredPackage = packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultBrowserPackageName)
                && !hasVerifiedHandler(context, browserIntent)
                && packagesSupportingCustomTabs.contains(defaultBrowserPackageName)) {
            	// With two or more candidates, the default browser wins only if it supports Custom
            	// Tabs and no app has claimed http links with a specific host and path. Otherwise
            	// four fixed package names are tried in order, and if none is present the result
            	// stays null. For example, candidates A and B with B as default and no such link
            	// handler give B.
            	preferredPackage = defaultBrowserPackageName;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            	preferredPackage = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                preferredPackage = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                preferredPackage = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                preferredPackage = "com.google.android.apps.chrome";
            }
            return preferredPackage;
        }

        /**
         * Returns true as soon as one handler's filter names at least one data authority and one
         * data path and has activity info. Filters without these, an empty result or a runtime
         * error from the package manager give false.
         */
        private static boolean hasVerifiedHandler(Context context, Intent intent) {
            try {
                List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.GET_RESOLVED_FILTER);

                if (handlers == null || handlers.size() == 0) {
                    return false;
                }

                for (ResolveInfo resolveInfo : handlers) {
                    IntentFilter filter = resolveInfo.filter;
                    if (filter == null || filter.countDataAuthorities() == 0
                            || filter.countDataPaths() == 0
                            || resolveInfo.activityInfo == null) {
                        continue;
                    }
                    return true;
                }
            } catch (RuntimeException e) {
                Log2.errorWithThrowable("CustomTabsHelper", e);
            }
            return false;
        }
    }
