/*
 * Manages local copies of account files: temp and per-account folders, copying items to local
 * paths, cached and downloaded files, thumbnails, the editing flows (prepare, open, download for
 * editing, zip), imports from a Uri and upload descriptors. Asynchronous work reports through
 * ResultCallback; the path and copy helpers return directly, and the copy methods throw
 * EditException. LocalFileService provides it through getCacheService in ServiceLocator3. Its
 * defaults are other names that forward to getTempDirectory, createDownloadFile and
 * removeAccountFiles.
 */
package com.bradarex.mvvm.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.ZipFolderViewModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.file.TempFile;
import com.bradarex.mvvm.file.TempFileForDownloading;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.item.ItemViewModel;

import java.io.File;
import java.io.IOException;

public interface TempFileManager2 {

    /**
     * Each constant pairs a file-name prefix with an extension; for example, RECORDING pairs
     * "Recording_" with ".mp4", and VIDEO uses the same extension with a different prefix.
     */
    enum TempFileType {
        CAMERA("Cam_", ".jpg"),
        VIDEO("Vid_", ".mp4"),
        RECORDING("Recording_", ".mp4");

        public final String prefix;
        public final String extension;

        TempFileType(String prefix, String extension) {
            this.prefix = prefix;
            this.extension = extension;
        }

    }

    /**
     * Both getDecryptedFolder and getTempFolder route their checkSpace flag into this method's
     * second argument, so they reach this deprecated method.
     */
    @Deprecated
    File getTempDirectory(AccountModel account, boolean logExistence);
    String getLocalPath(AccountModel account, String localRecId);
    String copyFileToLocal(AccountModel account, String localRecId, boolean ifExists) throws TempFileForEditing.EditException;
    /**
     * OfflineAvailability.createLocalPath calls this, so an EditException raised here surfaces
     * from that default unchanged.
     */
    String copyItemToLocal(FileViewContract item, String localRecId, boolean ifExists) throws TempFileForEditing.EditException;
    boolean isMigrating();

    boolean cleanupFolders();
    void removeAccountFiles(AccountModel account, ResultCallback<Boolean> result);

    void loadThumbnail(FileViewContract remoteFileViewModel, ResultCallback<Bitmap> callback);
    boolean hasLocalFile(FileViewContract item);
    boolean deleteLocalFile(FileViewContract item);
    void prepareForEditing(FileViewContract remoteFileViewModel, int progressId, ResultCallback<TempFileForEditing> result);

    void refreshLocalCopy(FileViewContract item, String localPath);
    void autoMarkOffline(FileViewContract ovm, String clientLockId, ResultCallback<Boolean> result);
    void openForEditing(RemoteFileViewModel remoteFileViewModel, int progressId, ResultCallback<TempFileForEditing> result);

    void openZipForEditing(ZipFolderViewModel zipFolderViewModel, int progressId, ResultCallback<TempFileForEditing> result);

    boolean hasCachedFile(String serviceUri, String localRecId);
    boolean deleteCachedFile(String serviceUri, String localRecId);

    void migrateSyncItems();
    TempFileForEditing createEditingFile(AccountModel account, String localRecId, int progressId);

    void downloadForEditing(FileViewContract file, FileViewContract accountFolder, int progressId, ResultCallback<TempFileForEditing> result);

    TempFileForDownloading createDownloadFile(AccountModel account, String localRecId, int progressId, boolean append);
    /**
     * Told apart from the four-argument createTempFile default by its argument list; this overload
     * takes only a TempFileType.
     */
    TempFile createTempFile(TempFileType type);

    boolean updateAccountEncryption(AccountModel accountNew, boolean restart);

    /**
     * Opening can fail at once with IOException, while the UploadInfo arrives later through the
     * callback.
     */
    ParcelFileDescriptor openUploadDescriptor(String path, ItemViewModel parentItem, int additionalFlags, Handler handler, CancellationSignal cancellationSignal, ResultCallback<UploadInfo> callback) throws IOException;
    void importFromUri(AccountModel account, Uri sourceUri, String filename, ResultCallback<File> result);

    /**
     * Deletes the account's downloaded (encrypted) files, and its decrypted copies too when
     * alsoDecrypted is set.
     */
    boolean removeDownloads(AccountModel account, boolean alsoDecrypted);

    default File getDecryptedFolder(AccountModel account, boolean checkSpace) {
        return getTempDirectory(account, checkSpace);
    }

    default File getTempFolder(AccountModel account, boolean checkSpace) {
        return getTempDirectory(account, checkSpace);
    }

    default TempFileForDownloading createTempFile(AccountModel account, String localRecId, int progressId, boolean append) {
        return createDownloadFile(account, localRecId, progressId, append);
    }

    /**
     * Passes a null callback, so the outcome is not reported; removeAccountFiles has to accept
     * null here.
     */
    default void deleteFiles(AccountModel account) {
        removeAccountFiles(account, null);
    }
}
