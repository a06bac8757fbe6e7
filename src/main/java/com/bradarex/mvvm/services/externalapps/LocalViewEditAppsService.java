/*
 * Offers external apps for a file described by FileLabels and opens the chosen one on a local temp
 * copy. getActions stores the labels in a field and builds the list from label one. launchApp
 * reads that field later, so an action opens whichever file was passed to the most recent
 * getActions call. CreateTempFileTask makes the copy in edit mode, and the result is posted as an
 * ItemEvent.
 */
package com.bradarex.mvvm.services.externalapps;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.file.FileLabels;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.intents.ViewTempFileIntent;
import com.bradarex.mvvm.services.FolderContentsProvider;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

/**
 * Manages external app integration with item
 *
 */
public class LocalViewEditAppsService extends ExternalAppsBase implements FolderContentsProvider {

    private FileLabels file;

    public LocalViewEditAppsService(Context context) {
        super(context);
    }

    @Override
    public ArrayList<ActionItem> getActions(FileLabels file) {
        String filename = file.getLabelOne();
        Log2.debug("ExternalAppsService", "getExternalViewEditApps: " + filename);
        this.file = file;
        // No FileViewContract exists here, so createAppEntry receives null and the entries rely on
        // the stored labels.
        return getViewEditApps(filename, null);
    }

    @Override
    protected ActionItem createAppEntry(final String showLabel, int icon, String pkg, String cls, final FileViewContract file) {
        return new ActionItem(showLabel, icon, pkg, cls) {
            @Override
            public void execute() {
                openWithApp(this, showLabel);
            }
        };
    }

    @Override
    protected void launchApp(final ActionItem action) {
        // Action 1 selects edit mode. The thread pool executor lets this copy run alongside other
        // AsyncTasks instead of waiting in the serial queue.
        new CreateTempFileTask(file, 1, new ResultCallback<TempFileForEditing>() {
            @Override
            public void onResult(TempFileForEditing tempFile) {
                // A null result posts no event, so nothing opens.
                if (tempFile != null) {
                    ViewTempFileIntent command = new ViewTempFileIntent(tempFile, action) {
                        @Override
                        protected void deleteTempFile() {
                            super.deleteTempFile();
                        }
                    };
                    ServiceLocator2.getMessageBus().post(new ItemEvent(command));
                }
            }

            @Override
            public void onError(int errorText, String message, Exception ex) {
                // Failures and cancellations are only logged here, with no message shown to the
                // user from this code.
                Log2.error("ExternalAppsService", message, ex);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
