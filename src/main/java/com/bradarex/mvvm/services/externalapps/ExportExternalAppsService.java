/*
 * Lists installed apps that can view, send or share a remote file and turns a pick into a command
 * on the message bus. Candidates come from PackageManager intent queries, sorted by label, with
 * this app's own package removed. View/edit entries are ViewModelActions. Executing one records
 * the action and the recent item, then the base class's openWithApp calls launchApp, which asks
 * the file's view model to load a temp copy and posts an ItemEvent with a ViewTempFileIntent once
 * the copy arrives.
 */
package com.bradarex.mvvm.services.externalapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.CancellableResultCallback;
import com.pelvaro.sharefile.api.util.ApiUrlBuilder;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.MimeTypes;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.file.ViewModelAction;
import com.bradarex.mvvm.intents.ViewTempFileIntent;
import com.bradarex.mvvm.intents.ViewUriIntent;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.FileOpenerService;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.share.ShareItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages external app integration with remote
 *
 */
public class ExportExternalAppsService extends ExternalAppsBase implements FileOpenerService {


    public ExportExternalAppsService(Context context) {
        super(context);
    }

    @Override
    public ArrayList<ActionItem> getViewEditApps(final FileViewContract file) {
        // The file's own name drives the MIME lookup in the base class.
        return getViewEditApps(file.getFileName(), file);
    }

    @Override
    public ArrayList<ActionItem> getShareApps(final Uri uri) {
        // Apps are chosen by what handles viewing a fixed web address, not by the type of the
        // shared URI, which is used only when an entry runs.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://docs.example"));
        PackageManager packageManager = this.context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        activities = sortApps(activities, packageManager);

        ArrayList<ActionItem> foundActions = new ArrayList<>();

        for (ResolveInfo resolve : activities) {
            // leave out this app itself
            if (!resolve.activityInfo.packageName.equals(this.context.getPackageName())) {
                String label = resolve.loadLabel(packageManager).toString();
                String pkg = resolve.activityInfo.applicationInfo.packageName;
                String cls = resolve.activityInfo.name;
                int icon = resolve.getIconResource();
                foundActions.add(new ActionItem(label, icon, pkg, cls) {
                    @Override
                    public void execute() {
                        // Posting a ShareItemView that wraps the ViewUriIntent leaves the actual
                        // launch to subscribers of that event.
                        ViewUriIntent command = new ViewUriIntent(this, uri);
                        ServiceLocator2.getMessageBus().post(new ShareItemView(command));
                    }
                });
            }
        }
        return foundActions;
    }

    @Override
    public List<ResolveInfo> getExportFileApps(final FileViewContract file) {
        String filename = file.getFileName();
        Log2.debug("ExternalAppsService", "getExportFileApps: " + filename);
        List<ResolveInfo> activities;
        if (ApiUrlBuilder.isEmpty(filename)) {
            // don't look up the mime type of an empty file name
            Log2.errorWithThrowable("ExternalAppsService", new Exception("Filename cannot be empty when getting external viewer apps"));
            activities = new ArrayList<>();
        } else {
            // When no MIME type is found, the intent carries only the URI, so apps are matched
            // without a type.
            String mimeType = MimeTypes.getMimeTypeForName(filename);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The content URI is built from the file name through the base class's URI provider.
            Uri uri = getContentUri(file);
            if (mimeType != null && mimeType.length() > 0) {
                intent.setDataAndType(uri, mimeType);
            } else {
                intent.setData(uri);
            }
            PackageManager packageManager = this.context.getPackageManager();
            activities = packageManager.queryIntentActivities(intent, 0);
            activities = sortApps(activities, packageManager);

            String thisPackageName = this.context.getPackageName();

            // The iterator's remove deletes entries in place during the walk; removing through the
            // list inside a for-each loop would throw ConcurrentModificationException.
            for (Iterator<ResolveInfo> iterator = activities.iterator(); iterator.hasNext(); ) {
                ResolveInfo resolve = iterator.next();
                if (resolve.activityInfo.packageName.equals(thisPackageName)) {
                    iterator.remove();
                }
            }
        }
        return activities;
    }

    @Override
    protected ActionItem createAppEntry(final String showLabel, int icon, String pkg, String cls, final FileViewContract file) {
        return new ViewModelAction(file, showLabel, icon, pkg, cls) {
            @Override
            public void execute() {
                // Tracking and the recent-items update happen before launching, so they are
                // recorded even if loading the temp file later fails.
                ServiceLocator2.getTransferManager().trackAction(file, "openExternal");
                RecentItems.getInstance().addItem(file);
                // The app label is passed as openWithApp's filename argument, so it becomes the
                // tracked event label.
                openWithApp(this, showLabel);
            }
        };
    }

    @Override
    protected void launchApp(final ActionItem action) {
        // Only entries made by createAppEntry arrive here as ViewModelActions; anything else is
        // logged and ignored.
        if (!(action instanceof ViewModelAction)) {
            Log2.errorWithThrowable("ExternalAppsService", new Exception("This should not be called"));
        } else {
            ViewModelAction action2 = (ViewModelAction) action;

            // The priority is 1 unless a subclass overrides getPriority.
            int priority = getPriority();
            action2.viewModel.loadTempFile(priority,
                    (ResultCallback) new CancellableResultCallback<TempFileForEditing>() {
                        @Override
                        public void onResult(TempFileForEditing tempFile) {
                            ViewTempFileIntent command = new ViewTempFileIntent(tempFile, action) {
                                @Override
                                protected void deleteTempFile() {
                                    super.deleteTempFile();
                                }
                            };
                            // This is posted from onResult, so the external app opens only after
                            // the view model delivers the temp file, and the intent pairs that
                            // file with the chosen app.
                            ServiceLocator2.getMessageBus().post(new ItemEvent(command));
                        }
                    });
        }
    }
}
