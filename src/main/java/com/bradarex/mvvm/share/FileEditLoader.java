/*
 * Fetches a temporary copy of a remote file or a zip folder for editing, and drives a progress
 * state posted in a settings message. The progress state is posted before the request is made. The
 * wrapping callback shows the progress on start, updates the maximum, progress and file name as
 * reports arrive, and hides it on success or error. A success goes to the caller, while an error
 * is posted as ErrorInfo on the event bus.
 */
package com.bradarex.mvvm.share;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.ResultCallbackAdapter;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account2.ProgressState;
import com.bradarex.mvvm.browse.ZipFolderViewModel;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.TempFileRequester;

public class FileEditLoader {

    public static void openForEditing(final ItemViewModel itemViewModel, final int maxFileCount,
                                    final ResultCallback<TempFileForEditing> callback) {
        // The message shown at first is the getting-latest-file text; onProgress may later replace
        // it with the current file name.
        final ProgressState progressState = new ProgressState(false, ServiceLocator2.getAppResources().getMessage(AppResources.MessageKey.GETTING_LATEST_FILE));

        postEvent(new SettingsMessage(progressState));

        TempFileRequester requester = ServiceLocator2.getTempFileRequester();
        // The caller's callback is wrapped together with the progress state's cancelled flag.
        final ResultCallbackAdapter<TempFileForEditing> callbackAdapter = new ResultCallbackAdapter<TempFileForEditing>(callback, progressState.cancelled) {
            @Override
            public void onSuccess(TempFileForEditing result) {
                progressState.visible.set(false);
                super.onSuccess(result);
            }

            @Override
            public void onError(int statusCode, String statusText, Exception ex) {
                // Errors are not passed to the caller's callback; only the ErrorInfo event carries
                // the status text and exception.
                progressState.visible.set(false);
                postEvent(new ErrorInfo(statusText, ex));
            }

            @Override
            public void onStart() {
                progressState.indeterminate.set(true);
                progressState.visible.set(true);
            }

            @Override
            public void onProgress(int state, int maximum, String currentFileName) {
                // Counts are applied only when maximum is positive. For example, (3, 0, name)
                // updates just the message, and a null name keeps the previous message.
                if (maximum > 0) {
                    progressState.max.set(maximum);
                    progressState.progress.set(state);
                }
                if (currentFileName != null) {
                    progressState.message.set(currentFileName);
                }
            }
        };
        // Only remote files and zip folders start a request. For any other item the callback is
        // never invoked.
        if (itemViewModel instanceof RemoteFileViewModel) {
            RemoteFileViewModel remoteFile = (RemoteFileViewModel) itemViewModel;
            requester.requestFile(
                    remoteFile, maxFileCount, callbackAdapter);

        } else if (itemViewModel instanceof ZipFolderViewModel) {
            ZipFolderViewModel zip = (ZipFolderViewModel) itemViewModel;
            requester.requestFile(
                    zip, maxFileCount, callbackAdapter);
        }
    }
    /**
     * Both SettingsMessage and ErrorInfo are sent through here, typed as DateFormats.FormatMarker.
     */
    private static void postEvent(DateFormats.FormatMarker event) {
        ServiceLocator2.getEventBus().post(event);
    }
}
