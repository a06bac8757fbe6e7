/*
 * Copies a remote file to local storage off the main thread and reports a TempFileForEditing
 * through a callback while showing progress. The background step announces a ProgressState on the
 * message bus and looks up the account. The main-thread steps hide the progress and choose between
 * success, failure and cancellation. The state's cancelled flag is also handed to the callback
 * wrapper, and a cancel that arrives after the copy causes the copied file to be deleted.
 */
package com.bradarex.mvvm.services.externalapps;

import android.os.AsyncTask;

import com.pelvaro.common.async.callback.CancellableResultCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account2.ProgressState;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileLabels;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class CreateTempFileTask extends AsyncTask<Void, Void, TempFileForEditing> {

    private final FileLabels file;
    private final boolean editMode;
    private final ProgressState state;
    private ResultCallback<TempFileForEditing> callback;
    /**
     * Set only when the copy throws, and left null when no account matches, so the failure
     * callback can receive a null exception.
     */
    private Exception error = null;

    public CreateTempFileTask(FileLabels file, int action, ResultCallback<TempFileForEditing> callback) {
        this.file = file;
        // Only action 1 sets edit mode. Any other value passes false to copyFileToLocal.
        editMode = action == 1;
        state = new ProgressState(false, ServiceLocator2.getAppResources().getString(AppResources.MessageKey.LOADING_FILE));
        state.cancelable.setValue(true);
        // The wrapper watches the same cancelled value that onTempFileCreated checks.
        this.callback = new CancellableResultCallback<>(callback, state.cancelled);
    }

    @Override
    protected TempFileForEditing doInBackground(Void... voids) {
        return createTempFile(voids);
    }

    @Override
    protected void onCancelled() {
        state.indeterminate.setValue(true);
        state.visible.setValue(false);
    }

    @Override
    protected void onPostExecute(TempFileForEditing file) {
        onTempFileCreated(file);
    }

    protected void onTempFileCreated(TempFileForEditing tempFile) {
        state.visible.setValue(false);

        // Null covers both a missing account and a failed copy. Cancellation is checked only after
        // a copy succeeds, so the local file is deleted before the error is reported.
        if (tempFile == null) {
            callback.onError(0, "Failed to create temp file", error);
        } else if (state.cancelled.getValue()) {
            tempFile.deleteLocalFile();
            callback.onError(0, "Operation was Cancelled", new Exception("Operation was Cancelled"));
        } else {
            callback.onResult(tempFile);
        }
    }

    protected TempFileForEditing createTempFile(Void... voids) {
        ServiceLocator2.getMessageBus().post(new SettingsMessage(state));
        state.visible.setValue(true);
        TempFileForEditing tempFile = null;
        // Label two selects the account, label three is passed to copyFileToLocal, and label four
        // becomes the temp file's name.
        AccountModel account = ServiceLocator2.getAccountManager().findAccount(file.getLabelTwo());
        if (account != null) {
            try {
                tempFile = new TempFileForEditing(account, ServiceLocator2.getTempFileService().copyFileToLocal(account, file.getLabelThree(), editMode));
                tempFile.setFileName(file.getLabelFour());
            } catch (TempFileForEditing.EditException e) {
                Log2.errorWithThrowable("CreateTempFileAsyncTask", e);
                error = e;
                tempFile = null;
            }
        }
        return tempFile;
    }

}
