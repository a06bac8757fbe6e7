package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.browse.ZipFolderViewModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.file.TempFileForEditing;

/**
 * OpenFileService provides this through getAccountService. The declared argument type picks the
 * overload, and every result arrives through the callback.
 */
public interface TempFileRequester {

    void requestFile(FileViewContract contract, int mode, ResultCallback<TempFileForEditing> callback);
    void requestFile(RemoteFileViewModel file, int mode, ResultCallback<TempFileForEditing> callback);
    void requestFile(ZipFolderViewModel file, int mode, ResultCallback<TempFileForEditing> callback);

    default void downloadFile(FileViewContract contract, int mode, ResultCallback<TempFileForEditing> callback) {
        requestFile(contract, mode, callback);
    }

    /**
     * Records a finished download as the file's local copy, with its hash, in the local store.
     */
    default boolean updateDownloadedFile(String accountId, String streamUrl, String parentUrl, String localPath, String localHash) {
        return ServiceLocator2.getLocalStore().addFileInfo(accountId, streamUrl, parentUrl, localPath, localHash);
    }
}
