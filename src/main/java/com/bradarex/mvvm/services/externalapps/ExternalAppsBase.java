/*
 * Provides the shared steps for offering external apps for a file. It resolves a content URI,
 * queries PackageManager for matching activities, sorts them by label and lets a subclass wrap
 * each one as an ActionItem. Running an item goes through openWithApp, which wraps the subclass's
 * launchApp in a timed analytics event. Subclasses supply createAppEntry and launchApp and may
 * override getPriority or sortApps.
 */
package com.bradarex.mvvm.services.externalapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelvaro.sharefile.api.util.ApiUrlBuilder;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.MimeTypes;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This provides common methods to create external app intent
 *
 */
public abstract class ExternalAppsBase {

    protected final Context context;

    protected ExternalAppsBase(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 unless overridden, and ExportExternalAppsService passes this value to
     * loadTempFile.
     */
    public int getPriority() {
        return 1;
    }

    /**
     * @param file the file to view/edit
     * @return uri to content
     */
    protected Uri getContentUri(FileViewContract file) {
        return toContentUri(file.getFileName());
    }

    protected Uri toContentUri(String filename) {
        // The name is used as a File path unchanged and handed to the app's URI provider.
        File file = new File(filename);
        return ServiceLocator2.getUriProvider().getUri(file);
    }

    protected ArrayList<ActionItem> getViewEditApps(String filename, final FileViewContract file) {
        Log2.debug("ExternalAppsService", "getExternalViewEditApps: " + filename);

        ArrayList<ActionItem> foundActions;
        if (ApiUrlBuilder.isEmpty(filename)) {
            // don't look up the mime type of an empty file name
            Log2.errorWithThrowable("ExternalAppsService", new Exception("Filename cannot be empty when getting external viewer apps"));
            foundActions = new ArrayList<>();
        } else {
            String mimeType = MimeTypes.getMimeTypeForName(filename);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (mimeType != null && mimeType.length() > 0) {
                intent.setDataAndType(toContentUri(filename), mimeType);
            } else {
                intent.setData(toContentUri(filename));
            }
            PackageManager packageManager = this.context.getPackageManager();
            // Flags of 0 return every matching activity, not only those that accept
            // CATEGORY_DEFAULT.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            activities = sortApps(activities, packageManager);

            foundActions = new ArrayList<>();

            String thisPackageName = this.context.getPackageName();

            for (ResolveInfo resolve : activities) {
                // this app is only offered for .sfconfig files
                if (!resolve.activityInfo.packageName.equals(thisPackageName) ||
                        filename.endsWith(".sfconfig")) {
                    String showLabel = resolve.loadLabel(packageManager).toString();
                    String pkg = resolve.activityInfo.applicationInfo.packageName;
                    String cls = resolve.activityInfo.name;
                    int icon = resolve.getIconResource();
                    // The subclass builds the entry and decides what executing it does. The file
                    // may be null, as it is when LocalViewEditAppsService calls this.
                    ActionItem action = createAppEntry(showLabel, icon, pkg, cls, file);
                    foundActions.add(action);
                }
            }
        }
        return foundActions;
    }

    protected void openWithApp(final ActionItem action, String filename) {
        // The holder receives the TimedState created by the tracker's start call, so the matching
        // stop call closes that same timing.
        final ValueHolder<TimedState> fileTarget = new ValueHolder<>();
        Tracker2.sendLabelAtWithCallback(Event.External, filename, 1L, fileTarget);

        Log2.debug("ExternalAppsService", "Using external app to open file: " + action.getSubtitle());

        // launchApp can return before the app opens, because a subclass may start async work
        // there, so the stop call times the dispatch rather than the whole open.
        launchApp(action);

        Tracker2.sendStopDoneFromHolder(Event.External, fileTarget);
    }

    /**
     * open the app with the specific file or temp file mapped to the file
     *
     * @param action the app to open
     */
    protected abstract void launchApp(ActionItem action);

    protected abstract ActionItem createAppEntry(String label, int iconResource, String pkg, String cls, final FileViewContract file);

    /**
     * Sorts the list in place by each app's display label and returns that same list object.
     */
    protected List<ResolveInfo> sortApps(List<ResolveInfo> activities, PackageManager packageManager) {
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));
        return activities;
    }


}
