/*
 * Drives the upload of one file handed over in an Intent, which supplies the file's Uri and name,
 * while the screen sets the target folder and reads canUpload to know when uploading applies.
 * upload() posts a progress message and asks the file service for a temporary copy of the file
 * under the current account. On success it queues an upload to the chosen folder and posts a
 * result that carries the original Intent. Every user-facing outcome goes out through the shared
 * messenger rather than being returned.
 */
package com.bradarex.upload.viewmodel;

import android.content.Intent;
import android.net.Uri;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ActivityResultNavigation;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account2.ProgressState;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.services.ConnectorResourceProvider;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;

public class UploadFileViewModel implements UploadViewModel {

    public final Observable<Boolean> uploading;
    public final DerivedValue<Boolean> canUpload;
    public final MutableValue<FolderItem> selectedFolder;

    private final Intent intent;
    private final Uri fileUri;
    private final String fileName;

    public UploadFileViewModel (Intent intent) {

        // Despite its name, uploading holds the connection state's isConnected observable, so
        // canUpload follows connectivity.
        this.uploading = ViewModels.getConnectionState ().isConnected ();
        this.selectedFolder = new MutableValue<FolderItem> ();
        this.intent = intent;
        this.fileUri = intent.getData ();
        // getStringExtra yields null when the extra is absent, and getData may also be null; both
        // values are passed on to createTemporaryCopy without a check.
        this.fileName = intent.getStringExtra ("com.bradarex.mobile.shared.fileName");

        // Built with false and the two observables it combines; the computed value is true only
        // when uploading.reset() is true, getOverhang() is false and the folder's own canUpload()
        // is true.
        this.canUpload = new DerivedValue<Boolean> (false, this.uploading, this.selectedFolder) {
            @Override
            protected Boolean hasTopPadding () {
                return (UploadFileViewModel.this.uploading.reset () && !UploadFileViewModel.this.selectedFolder.getOverhang () && UploadFileViewModel.this.selectedFolder.reset ().canUpload ());
            }
        };
    }

    @Override
    public Observable<Boolean> getCanUpload () {
        return this.canUpload;
    }

    @Override
    public Settable<FolderItem> getSelectedFolder () {
        return this.selectedFolder;
    }

    @Override
    public void upload () {

        // This check runs before any progress message, so when it fails only the error is posted
        // and no copy is started.
        if (this.selectedFolder.getOverhang ()) {
            this.showMessage (new ErrorInfo (ConnectorResourceProvider.MessageKey.MDX_NO_FOLDER_SELECTED));
            return;
        }

        final String message = ServiceLocator2.getResourceProvider ().getMessage (ConnectorResourceProvider.MessageKey.PREPARING_UPLOAD);
        final ProgressState progressState = new ProgressState (false, message);
        progressState.cancelable.set (true);

        this.showMessage (new SettingsMessage (progressState));

        // The copy uses the current account, while the queued upload uses the folder's account id,
        // and the two need not match.
        final AccountModel account = ViewModels.getAccountManager ().getCurrentAccount ().getValue ();

        ServiceLocator2.getFileService ().createTemporaryCopy (account, this.fileUri, this.fileName, new ResultCallback<File> () {

            @Override
            public void onSuccess (File file) {

                // Both callbacks hide the progress state before anything else, so it does not stay
                // visible after the copy ends.
                progressState.visible.set (false);

                // The folder is read again when the copy completes, so a folder changed while the
                // copy ran is the one used.
                final FolderItem folderItem = UploadFileViewModel.this.selectedFolder.reset ();
                final UploadInfo info = UploadInfo.fromFileAndNode (file, UploadFileViewModel.this.fileName, null, folderItem, null);

                QueueManager.enqueueUpload (folderItem.getAccount ().getId (), info);

                // Posts the IntentResult with the original Intent and code 1 once the upload is
                // queued, not when it finishes.
                UploadFileViewModel.this.showMessage (new ActivityResultNavigation.IntentResult (UploadFileViewModel.this.intent, 1));
            }

            @Override
            public void onFailure (int errorCode, String reason, Exception e) {

                progressState.visible.set (false);

                Log2.error ("UploadFileViewModel", "Error creating temporary copy of the file", e);
                UploadFileViewModel.this.showMessage (new ErrorInfo (ConnectorResourceProvider.MessageKey.UNKNOWN_ERROR_WITH_PERIOD));
            }
        });
    }

    private void showMessage (final DateFormats.FormatMarker message) {

        ServiceLocator2.getMessenger ().post (message);
    }

}
